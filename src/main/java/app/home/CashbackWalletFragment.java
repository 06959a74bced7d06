/*
 * Shows the user's cashback balance and a list of their cashback transactions. On creation it
 * shows the amount cached in the session prefs and loads the transactions once. While the fragment
 * is resumed, a handler re-reads the wallet balance every second, updates the text and caches the
 * new value. The runnable field links the self-reposting poll to the removals in onPause, onStop
 * and onDestroy.
 */
package app.home;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caltavex.hiking.R;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.DatabaseError;

import app.model.CashbackOrder;
import app.storage.UserSessionPrefs;
import app.ui.adapters.CashbackAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 */
public class CashbackWalletFragment extends Fragment {

    public CashbackWalletFragment() {
        // Required empty public constructor
    }

    public View view;
    public UserSessionPrefs session;
    public String uid, accountId;
    public long coins,cashback;
    public String date;
    public TextView money,textView,none;
    public Handler handler = new Handler();
    /**
     * This is the polling interval in milliseconds. It is used both for the first delay and for
     * each repeat.
     */
    public int delay = 1000; //Delay for 1 second.  One second = 1000 milliseconds.
    public Runnable runnable;
    public LinearLayoutManager layoutManager;
    public RecyclerView recyclerView;
    public CashbackAdapter dataAdapter;
    public ArrayList<CashbackOrder> arrayList ;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_cashback_fragment, container, false);

        // session instance
        session = new UserSessionPrefs(getActivity());

        Calendar mcurrentDate = Calendar.getInstance();
        // The month is written without zero-padding and the day with it.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-M-dd", Locale.getDefault());
        date = df.format(mcurrentDate.getTime());

        money = view.findViewById(R.id.money);
        textView = view.findViewById(R.id.textView);
        none = view.findViewById(R.id.none);
        recyclerView = view.findViewById(R.id.recyclerView);

        arrayList = new ArrayList<>();

        HashMap<String, String> user = session.getUserDetails();
        uid = user.get("uid");
        accountId = user.get("accountID");

        HashMap<String, Long> cashbackDetails = session.getCashBackDetails();
        // The cached value is shown before any network read. It must be present, because unboxing
        // a null Long throws.
        cashback = cashbackDetails.get("cashback");
        money.setText("₹"+cashback);

        recycler1();


        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(runnable); //stop handler when fragment is destroyed
    }


    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(runnable); //stop handler when fragment not visible
    }

    @Override
    public void onResume() {
        super.onResume();

        // The runnable is stored in the field as it is posted, so run() can re-post it and the
        // lifecycle removals cancel it. The first read happens one second after resume. A new
        // chain starts on each resume, and the old one was already removed on pause.
        handler.postDelayed(runnable = new Runnable() {
            @Override
            public void run() {
                getCashbackWalletData();
                handler.postDelayed(runnable, delay);
            }
        }, delay);
    }

    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacks(runnable); //stop handler when fragment not visible
    }

    /*
     * getCashbackWalletData - get cashback amount
     * */
    private void getCashbackWalletData() {
        // Each poll is a one-time read of CashbackWallet/uid, so no listener stays attached
        // between polls.
        FirebaseDatabase.getInstance().getReference().child("CashbackWallet").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    // get cashback amount from the cashback wallet
                    if (dataSnapshot.exists()) {
                        // If the cashback child is missing, unboxing throws a
                        // NullPointerException, which is caught below, and the previous amount
                        // stays on screen.
                        long cashback = dataSnapshot.child("cashback").getValue(long.class);
                        money.setText("₹"+cashback);
                        // Caching the value means the next onCreateView starts from the latest
                        // polled amount.
                        session.createCashbackSession(cashback);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    public void recycler1(){
        // The whole transaction node is read in ascending timestamp order and filtered by uid on
        // the device.
        FirebaseDatabase.getInstance().getReference().child("CashbackTransactionDetails").orderByChild("timestamp").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    if (dataSnapshot.exists()) {
                        for (DataSnapshot eventSnapshot : dataSnapshot.getChildren()) {
                            CashbackOrder order;
                            try {
                                // A child that fails to convert is skipped, and the rest of the
                                // loop goes on.
                                order = eventSnapshot.getValue(CashbackOrder.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                                continue;
                            }
                            // The first matching order shows the header and hides the empty
                            // message. If the node exists but nothing matches, both keep their
                            // inflated visibility.
                            if (order != null && order.getUid() != null && order.getUid().equals(uid)) {
                                textView.setVisibility(View.VISIBLE);
                                arrayList.add(order);
                                none.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // When the node does not exist at all, the list is hidden and only the
                        // empty message shows.
                        recyclerView.setVisibility(View.GONE);
                        textView.setVisibility(View.GONE);
                        none.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Setup runs after the try, so an adapter is attached even when no orders matched
                // or reading failed.
                recyclerView.setHasFixedSize(true);
                layoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(layoutManager);
                // Reverse layout combined with stacking from the end starts the list at the top
                // with the last loaded item, so the highest timestamp comes first.
                layoutManager.setReverseLayout(true);
                layoutManager.setStackFromEnd(true);

                recyclerView.setItemAnimator(new DefaultItemAnimator());
                dataAdapter = new CashbackAdapter(arrayList, getActivity());
                recyclerView.setAdapter(dataAdapter);
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

    }
}
