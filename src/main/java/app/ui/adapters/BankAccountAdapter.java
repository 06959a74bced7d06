/*
 * Shows saved payment accounts through a spinner-style ArrayAdapter, drawing both the closed view
 * and the drop-down rows with the same initView. Each row lays out its fields by payment_method
 * ("bank", "Paytm", the "Select Account" placeholder, or VPA for anything else) and offers a menu.
 * Its delete removes the row from the adapter, then marks the matching Firebase entry under
 * BankDetails/uid with status false. The signed-in uid comes from UserSessionPrefs each time a row
 * is bound.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.caltavex.hiking.R;

import app.model.PaymentAccount;
import app.storage.UserSessionPrefs;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import java.util.ArrayList;
import java.util.HashMap;

public class BankAccountAdapter extends ArrayAdapter<PaymentAccount> {

    public BankAccountAdapter(Context context, ArrayList<PaymentAccount> inputValues) {
        // Passing 0 as the resource id works here because initView inflates layout_list_bank
        // itself instead of letting ArrayAdapter create views.
        super(context, 0, inputValues);
    }

    private View initView(final int position, View convertView, ViewGroup parent) {
        final PaymentAccount subjectData = getItem(position);

        // Recycled views are reused as they are, so each branch below sets the visibility of every
        // field it depends on.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_list_bank, null);
        }
            final UserSessionPrefs sessionPrefs = new UserSessionPrefs(getContext());
            HashMap<String, String> user = sessionPrefs.getUserDetails();
            // The uid is read when the row is bound, and captured by the menu listener for the
            // later delete.
            final String uid = user.get("uid");

            final TextView payment_method = convertView.findViewById(R.id.payment_method);
            final TextView name = convertView.findViewById(R.id.aname);
            final TextView accountNo = convertView.findViewById(R.id.account);
            final TextView paytmName = convertView.findViewById(R.id.paytmName);
            final TextView paytmNo = convertView.findViewById(R.id.paytmNumber);
            final TextView vpa = convertView.findViewById(R.id.vpa);
            final TextView ifsc = convertView.findViewById(R.id.ifsccode);
            final TextView hint = convertView.findViewById(R.id.hint);
            final ImageButton menuBtn = convertView.findViewById(R.id.menuBtn);

            menuBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupMenu(subjectData, subjectData.getPayment_method(), subjectData.getAccount_no(), subjectData.getPaytmNumber(), subjectData.getVpa(), menuBtn, uid);
                }
            });
            // A bank row shows name, account number and IFSC; the Paytm views are hidden after the
            // chain.
            if (subjectData.getPayment_method().equals("bank")) {
                payment_method.setText("Bank Account");
                name.setText("Account Name: " + subjectData.getAname());
                accountNo.setText("Account number: " + subjectData.getAccount_no());
                ifsc.setText("IFSC Code: " + subjectData.getIfsc_code());
                name.setVisibility(View.VISIBLE);
                accountNo.setVisibility(View.VISIBLE);
                ifsc.setVisibility(View.VISIBLE);
                menuBtn.setVisibility(View.VISIBLE);
                vpa.setVisibility(View.GONE);
                hint.setVisibility(View.GONE);
            } else if (subjectData.getPayment_method().equals("Paytm")) {
                payment_method.setText("Paytm");
                paytmName.setText("Paytm Name: " + subjectData.getPaytmName());
                paytmNo.setText("Paytm number: " + subjectData.getPaytmNumber());
                paytmName.setVisibility(View.VISIBLE);
                paytmNo.setVisibility(View.VISIBLE);
                name.setVisibility(View.GONE);
                accountNo.setVisibility(View.GONE);
                ifsc.setVisibility(View.GONE);
                vpa.setVisibility(View.GONE);
                hint.setVisibility(View.GONE);
                menuBtn.setVisibility(View.VISIBLE);
                return convertView;
            } else if (subjectData.getPayment_method().equals("Select Account")) {
                payment_method.setText("Select Account");
                ifsc.setVisibility(View.GONE);
                name.setVisibility(View.GONE);
                accountNo.setVisibility(View.GONE);
                vpa.setText("");
                vpa.setVisibility(View.VISIBLE);
                hint.setVisibility(View.VISIBLE);
                menuBtn.setVisibility(View.GONE);
            } else {
                payment_method.setText("VPA");
                ifsc.setVisibility(View.GONE);
                name.setVisibility(View.GONE);
                menuBtn.setVisibility(View.VISIBLE);
                accountNo.setVisibility(View.GONE);
                hint.setVisibility(View.GONE);
                vpa.setVisibility(View.VISIBLE);
                vpa.setText("VPA: " + subjectData.getVpa());
            }
            paytmName.setVisibility(View.GONE);
            paytmNo.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * Shows a one-item delete menu anchored on the row's button; the values needed to find the
     * stored entry are passed in and captured, so the listener still has them after the row is
     * rebound.
     */
    private void popupMenu(final PaymentAccount account, final String payment_method, final String accountNo, final String paytmNo, final String vpa, ImageButton menuBtn, final String uid) {
        final PopupMenu popup = new PopupMenu(getContext(), menuBtn);
        //inflating menu from xml resource
        popup.getMenuInflater().inflate(R.menu.pop_menu_delete_account, popup.getMenu());
        //adding click listener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.delete:
                        popup.dismiss();
                        // The row leaves the adapter at once, before the database update, so the
                        // list shrinks even if the remote query finds no match.
                        remove(account);
                        delete(payment_method, accountNo, paytmNo, vpa, uid);
                        break;
                }
                return true;
            }
        });
        //displaying the popup
        popup.show();
    }

    /**
     * Marks rather than removes: each stored entry under BankDetails/uid whose key field equals
     * the given value gets its status child set to false. The key field follows the method:
     * account_no for "bank", paytmNumber for "Paytm", vpa for anything else. For example, deleting
     * a bank account numbered "1234" queries orderByChild("account_no").equalTo("1234") and sets
     * status false on every match.
     */
    private void delete(String payment_method, String accountNo, String paytmNo, String vpa, String uid) {
        Query acRef = FirebaseDatabase.getInstance().getReference("BankDetails").child(uid);
        // match the stored entry by the field that belongs to the payment method
        (payment_method.equals("bank") ? acRef.orderByChild("account_no").equalTo(accountNo)
                : payment_method.equals("Paytm") ? acRef.orderByChild("paytmNumber").equalTo(paytmNo)
                : acRef.orderByChild("vpa").equalTo(vpa)).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // No match leaves the database untouched; with duplicates, every matching entry is
                // marked and the adapter is refreshed once per entry.
                if (dataSnapshot.exists()) {
                    Iterable<DataSnapshot> children = dataSnapshot.getChildren();
                    for (DataSnapshot child : children) {
                        child.child("status").getRef().setValue(false);
                        notifyDataSetChanged();
                    }
                }
            }

            // A cancelled query is ignored, so the local removal stands while the stored entry
            // keeps its status.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * getView and getDropDownView share initView, so the selected item and the drop-down rows look
     * the same.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return initView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return initView(position, convertView, parent);
    }
}
