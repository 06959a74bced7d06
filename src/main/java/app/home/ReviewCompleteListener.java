/*
 * Handles the result of the review info request for an AccountFragment. When the request succeeds,
 * it launches the review flow through the fragment's manager and hangs success, failure and
 * completion listeners on the returned task. When the request fails, it does nothing.
 */
package app.home;

import com.google.android.play.core.review.ReviewInfo;

import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.google.android.play.core.tasks.TaskExecutors;

import java.util.Objects;
import java.util.concurrent.Executor;

// Starts the review flow once the review info request has succeeded.
public final class ReviewCompleteListener implements OnCompleteListener {
   public final AccountFragment dialog;

   @Override
   public final void onComplete(Task task) {
      AccountFragment fragment = this.dialog;
      // A null fragment passed to the constructor makes this throw a NullPointerException.
      Objects.requireNonNull(fragment);
      if (task.isSuccessful()) {
         ReviewInfo reviewInfo = (ReviewInfo)task.getResult();
         Task<Void> flowTask = fragment.manager.launchReviewFlow(fragment.getActivity(), reviewInfo);
         RateSuccessListener successListener = new RateSuccessListener(fragment);
         Executor executor = TaskExecutors.MAIN_THREAD;
         // The success and failure listeners run on the main thread, while the completion listener
         // uses the task's default executor.
         flowTask.addOnSuccessListener(executor, successListener);
         flowTask.addOnFailureListener(executor, new RateFailureListener(fragment));
         flowTask.addOnCompleteListener(new RateCompleteListener(fragment));
      }

   }

   public ReviewCompleteListener(AccountFragment fragment) {
      this.dialog = fragment;
   }
}
