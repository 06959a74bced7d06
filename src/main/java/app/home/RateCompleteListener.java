package app.home;

import android.widget.Toast;

import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

/**
 * Toasts the outcome of the in-app review flow on the fragment's activity: "rated" when task.isSuccessful()
 * is true, "error" otherwise.
 */
public class RateCompleteListener implements OnCompleteListener<Void> {

    public final AccountFragment fragment;

    public RateCompleteListener(AccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            // The flow has finished. The API does not indicate whether the user
            // reviewed or not, or even whether the review dialog was shown.
           Toast.makeText(fragment.getActivity(),"rated",Toast.LENGTH_SHORT).show();
        }else {
           Toast.makeText(fragment.getActivity(),"error",Toast.LENGTH_SHORT).show();
        }
    }
}
