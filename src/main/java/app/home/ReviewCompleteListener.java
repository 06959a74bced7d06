package app.home;

import com.google.android.play.core.review.ReviewInfo;

import e.g.b.e.a.i.q;

import java.util.Objects;
import java.util.concurrent.Executor;

// Starts the review flow once the review info request has succeeded.
public final class ReviewCompleteListener implements e.g.b.e.a.i.a {
   public final AccountFragment dialog;

   @Override
   public final void onComplete(e.g.b.e.a.i.d_2 task) {
      AccountFragment fragment = this.dialog;
      Objects.requireNonNull(fragment);
      if (task.e()) {
         ReviewInfo reviewInfo = (ReviewInfo)task.d();
         e.g.b.e.a.i.d_2 flowTask = ((e.g.b.e.a.g.d_2)fragment.manager).a(fragment.getActivity(), reviewInfo);
         RateSuccessListener successListener = new RateSuccessListener(fragment);
         Executor executor = e.g.b.e.a.i.e_2.a;
         ((q)flowTask).c(executor, successListener);
         ((q)flowTask).b(executor, new RateFailureListener(fragment));
         ((q)flowTask).a(new RateCompleteListener(fragment));
      }

   }

   public ReviewCompleteListener(AccountFragment fragment) {
      this.dialog = fragment;
   }
}
