/*
 * Toasts "failure" on the fragment's activity when the in-app review flow fails; startInAppReview
 * registers it on the main-thread executor.
 */
package app.home;

import android.widget.Toast;

import com.google.android.play.core.tasks.OnFailureListener;

public class RateFailureListener implements OnFailureListener {

    public final AccountFragment fragment;

    public RateFailureListener(AccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(Exception e) {
       Toast.makeText(fragment.getActivity(),"failure",Toast.LENGTH_SHORT).show();
    }
}
