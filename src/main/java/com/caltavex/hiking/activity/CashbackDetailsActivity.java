/*
 * Shows one cashback or transfer history entry built from intent extras. Types "bank", "vpa" and
 * "Paytm" are payouts: they get a debit layout and then fetch payout details through two chained
 * single Realtime Database reads. The first read finds MoneyTransferRequest entries with the
 * entry's transaction id, and each match starts a second read of that user's BankDetails entries
 * with the matching bankId. Any other type is shown as credited cashback with its order id and no
 * lookup. The progress bar shown before the lookup is hidden when a read finds nothing or is
 * cancelled, or when the second read handles an entry.
 */
package com.caltavex.hiking.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.caltavex.hiking.R;

import app.date.DateUtils;
import app.model.BankTransaction;
import app.model.PaymentAccount;

import java.util.Iterator;

public class CashbackDetailsActivity extends AppCompatActivity {

    public TextView TransactionId, Date, OrderID, Remarks, Usedfor, Rupee;
    public ImageView imageView, imageView2, Icon;
    public TextView bankDetails;
    public ProgressBar progressBar;

    /**
     * Values copied from the extras; on payout types remarks holds the transfer reference rather
     * than a note.
     */
    public String transactionId, time, orderId, remarks, cashback, type;
    public long timestamp;
    public boolean status;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashback_details);

        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        // The default action bar title is hidden so the custom toolbar_title view carries the
        // heading.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TransactionId = findViewById(R.id.transactionId);
        OrderID = findViewById(R.id.orderId);
        Remarks = findViewById(R.id.remarks);
        Usedfor = findViewById(R.id.usedfor);
        Rupee = findViewById(R.id.rupee);
        imageView = findViewById(R.id.imageView);
        Date = findViewById(R.id.date);
        Icon = findViewById(R.id.icon);
        imageView2 = findViewById(R.id.imageView2);
        bankDetails = findViewById(R.id.bankDetails);
        progressBar = findViewById(R.id.progressBar);

        Bundle bundle = getIntent().getExtras();

        // Views are filled only when extras exist; otherwise they keep their layout defaults and
        // no lookup starts.
        if (bundle != null) {
            transactionId = bundle.getString("transactionId");
            // getLong and getBoolean return 0 and false when the key is missing.
            timestamp = bundle.getLong("timestamp");
            time = bundle.getString("time");
            status = bundle.getBoolean("status");
            orderId = bundle.getString("orderId");
            remarks = bundle.getString("remarks");
            cashback = bundle.getString("cashback");
            type = bundle.getString("type");

            Date.setText(DateUtils.getTimeDateFull(timestamp));
            TransactionId.setText(transactionId);
            Rupee.setText("\u20b9 " + cashback);
            imageView2.setImageResource(R.drawable.icon_logo);

            toolbar_title.setText("CASHBACK HISTORY");

            // Matching is case-sensitive: "bank" and "vpa" must be lowercase and "Paytm"
            // capitalised, so a type of "paytm" falls to the cashback branch.
            if ("bank".equals(type) || "vpa".equals(type)) {
                Remarks.setText("Money transfer successful");
                OrderID.setText("Reference ID: " + remarks);
                Icon.setImageResource(R.drawable.debit);
                imageView.setImageResource(R.drawable.bank);
            } else if ("Paytm".equals(type)) {
                Remarks.setText("Paytm transfer successful");
                OrderID.setText("Reference ID: " + remarks);
                Icon.setImageResource(R.drawable.debit);
                imageView.setImageResource(R.drawable.paytm);
            } else {
                Remarks.setText(remarks);
                OrderID.setText("Order Id: " + orderId);
                imageView.setImageResource(R.drawable.cashback);
                Icon.setImageResource(R.drawable.credit);
                // Returning here skips the database lookup for plain cashback entries.
                return;
            }

            // INVISIBLE keeps the details area's space in the layout while the spinner shows,
            // unlike GONE.
            bankDetails.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);

            getBankDetails(transactionId);
        }
    }

    /**
     * First lookup stage; it reads once every transfer request whose transactionId equals the
     * given id and starts the second stage for each match, so several matches issue several reads
     * that each write to bankDetails.
     */
    private void getBankDetails(String transactionId) {

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference mDatabaseReference = database.getReference();

        mDatabaseReference.child("MoneyTransferRequest")
                .orderByChild("transactionId")
                .equalTo(transactionId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            // Made visible now but still empty; the spinner stays until the second
                            // stage handles an entry.
                            bankDetails.setVisibility(View.VISIBLE);

                            try {
                                Iterable<DataSnapshot> iterable = dataSnapshot.getChildren();
                                Iterator<DataSnapshot> iterator = iterable.iterator();
                                while (iterator.hasNext()) {
                                    DataSnapshot dataSnapshot1 = iterator.next();
                                    BankTransaction model = dataSnapshot1.getValue(BankTransaction.class);

                                    String bankId = model.getBankId();
                                    String uid = model.getUid();

                                    getBankDetails(bankId, uid);
                                }
                            } catch (NullPointerException ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            // With no request found, GONE hides both views and collapses their
                            // space.
                            bankDetails.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                        }
                    }

                    // On a cancelled read the spinner is hidden and a message is shown.
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(CashbackDetailsActivity.this, "Could not load details", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Second lookup stage; it reads BankDetails/<uid> entries whose bankId matches and formats the
     * text according to each entry's payment method.
     */
    private void getBankDetails(String bankId, String uid) {

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference mDatabaseReference = database.getReference();

        mDatabaseReference.child("BankDetails").child(uid)
                .orderByChild("bankId")
                .equalTo(bankId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            Iterable<DataSnapshot> iterable = dataSnapshot.getChildren();
                            Iterator<DataSnapshot> iterator = iterable.iterator();
                            while (iterator.hasNext()) {
                                DataSnapshot dataSnapshot1 = iterator.next();
                                PaymentAccount model = dataSnapshot1.getValue(PaymentAccount.class);
                                try {
                                    // The spinner is hidden before formatting, so it disappears
                                    // even when a null payment method then throws and is caught.
                                    progressBar.setVisibility(View.GONE);
                                    // "bank" shows name, account number and IFSC code; "vpa" shows
                                    // the VPA; any other method, such as a Paytm entry, leaves
                                    // bankDetails unchanged.
                                    if (model.getPayment_method().equals("bank")) {
                                        String text = "Account Details:" +
                                                "\nAccount Name: " + model.getAname() +
                                                "\nAccount No: " + model.getAccount_no() +
                                                "\nIFSC Code: " + model.getIfsc_code();
                                        bankDetails.setText(text);
                                    } else if (model.getPayment_method().equals("vpa")) {
                                        String text = "Account Details:" +
                                                "\nVPA: " + model.getVpa();
                                        bankDetails.setText(text);
                                    }
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // On this path the spinner is hidden as well.
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(CashbackDetailsActivity.this, "No details found", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(CashbackDetailsActivity.this, "Could not load details", Toast.LENGTH_SHORT).show();
                    }
                });
    }

}
