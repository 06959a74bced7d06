package app.home;

// Review task listener that takes no action.
public final class NoOpReviewListener implements e.g.b.e.a.i.a {
   public static final NoOpReviewListener INSTANCE = new NoOpReviewListener();

   @Override
   public final void onComplete(e.g.b.e.a.i.d_2 task) {
      int orange = AccountFragment.ORANGE;
   }
}
