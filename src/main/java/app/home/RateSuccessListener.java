/*
 * Handles a successful in-app review flow by doing nothing; the fragment it stores is never read.
 */
package app.home;

import com.google.android.play.core.tasks.OnSuccessListener;

public class RateSuccessListener implements OnSuccessListener<Void> {

    public final AccountFragment fragment;

    public RateSuccessListener(AccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Void aVoid) {
    }
}
