/*
 * Shows the user's coin balance and transaction history. The balance first comes from coins cached
 * in the session and is then replaced by the value in matching EarnedCoins records. The history is
 * read once from TransactionDetails under the user's uid and shown newest first. Both reads are
 * single-value Firebase queries started from onCreateView, and each callback writes into views
 * that are found before its read is issued.
 */
package app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caltavex.hiking.R;

import androidx.recyclerview.widget.DefaultItemAnimator;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import app.model.CoinRedemption;
import app.model.CoinsRecord;
import app.storage.UserSessionPrefs;
import app.ui.adapters.TransactionAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class WalletFragment extends Fragment {
    public TextView wallet;
    public UserSessionPrefs session;
    public long coins;
    public View view;
    public String uid,date;
    public RecyclerView recyclerView;
    public TextView textView,none;
    public LinearLayoutManager layoutManager;
    public TransactionAdapter dataAdapter;
    public ArrayList<CoinRedemption> arrayList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_activity,container,false);
        session=new UserSessionPrefs(getActivity());

        HashMap<String, String> userDetails = session.getUserDetails();
        uid = userDetails.get("uid");

        HashMap<String, Long> userCoins = session.getCoinsDetails();
        // The session's earnedcoins value is shown at once, so a balance is visible before
        // getCoinsData's read returns.
        coins = userCoins.get("earnedcoins");

        wallet=view.findViewById(R.id.wallet);
        textView=view.findViewById(R.id.textView);
        none=view.findViewById(R.id.none);
        wallet.setText(""+coins);

        // This runs before recyclerView and arrayList are set; its callback writes only to wallet,
        // which is already assigned.
        getCoinsData();

        recyclerView=view.findViewById(R.id.recyclerView);
        arrayList = new ArrayList<>();

        final Calendar c = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-dd", Locale.getDefault());
        date =format.format(c.getTime());

        recycler1();
        return view;
    }

    /**
     * The query matches EarnedCoins children whose uid field equals uid. Each match overwrites
     * coins and the label, so with several matches the last child in the snapshot decides. The uid
     * check inside the loop repeats the query's filter.
     */
    private void getCoinsData() {
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
        Query query = databaseReference.child("EarnedCoins").orderByChild("uid").equalTo(uid);
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        // map the child's raw value to the model class
                        CoinsRecord coinsRecord = ds.getValue(CoinsRecord.class);
                        if(coinsRecord!=null)
                        {
                            if(coinsRecord.getUid().equals(uid))
                            {
                                coins = coinsRecord.getCoins();
                                wallet.setText(""+coins);    
                            }
                        }
                        
                    }
                } 
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Children arrive in ascending timestamp order and are appended in that order. reverseLayout
     * with stackFromEnd then draws the last, newest entry at the top. The adapter is installed
     * after every callback, even when the node is missing or parsing throws.
     */
    public void recycler1()
    {
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
        Query query = databaseReference.child("TransactionDetails")
                .child(uid)
                .orderByChild("timestamp");

        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    if (dataSnapshot.exists()) {
                        textView.setVisibility(View.VISIBLE);
                        for (DataSnapshot ds : dataSnapshot.getChildren()) {
                            CoinRedemption coinRedemption = ds.getValue(CoinRedemption.class);
                              arrayList.add(coinRedemption);
                        }
                        } else {
                        // When the user has no transactions, the list and its heading are hidden
                        // and the none label is shown.
                        recyclerView.setVisibility(View.GONE);
                        textView.setVisibility(View.GONE);
                        none.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                recyclerView.setHasFixedSize(true);
                layoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(layoutManager);
                layoutManager.setReverseLayout(true);
                layoutManager.setStackFromEnd(true);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                dataAdapter = new TransactionAdapter(arrayList,getActivity());
                recyclerView.setAdapter(dataAdapter);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }
}
