package app.home;

import android.content.DialogInterface;

// Dialog button listener that sends the user to the store page.
public final class RedirectToStoreListener implements DialogInterface.OnClickListener {
   public final AccountFragment dialog;

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
      this.dialog.redirectToPlayStore();
   }

   public RedirectToStoreListener(AccountFragment fragment) {
      this.dialog = fragment;
   }
}
