package app.home;

import e.g.b.e.a.i.OnSuccessListener;

/**
 * Success adds nothing here; the toasts come from the failure and completion listeners.
 */
public class RateSuccessListener implements OnSuccessListener<Void> {

    public final AccountFragment fragment;

    public RateSuccessListener(AccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Void aVoid) {
    }
}
