/*
 * One shared instance in INSTANCE lets callers reuse a single stateless object as a Play Core task
 * completion handler.
 */
package app.home;

// Review task listener that takes no action.
public final class NoOpReviewListener implements com.google.android.play.core.tasks.OnCompleteListener {
   public static final NoOpReviewListener INSTANCE = new NoOpReviewListener();

   @Override
   public final void onComplete(com.google.android.play.core.tasks.Task task) {
      int orange = AccountFragment.ORANGE;
   }
}
