/*
 * One shared instance in INSTANCE lets callers reuse a single stateless object as a dialog button
 * handler.
 */
package app.home;

import android.content.DialogInterface;

// Dialog button listener that takes no action.
public final class NoOpClickListener implements DialogInterface.OnClickListener {
   public static final NoOpClickListener INSTANCE = new NoOpClickListener();

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      int orange = AccountFragment.ORANGE;
   }
}
