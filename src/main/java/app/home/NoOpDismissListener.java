/*
 * One shared instance in INSTANCE lets callers reuse a single stateless object as a dialog dismiss
 * handler.
 */
package app.home;

import android.content.DialogInterface;

// Dialog dismiss listener that takes no action.
public final class NoOpDismissListener implements DialogInterface.OnDismissListener {
   public static final NoOpDismissListener INSTANCE = new NoOpDismissListener();

   @Override
   public final void onDismiss(DialogInterface dialog) {
      int orange = AccountFragment.ORANGE;
   }
}
