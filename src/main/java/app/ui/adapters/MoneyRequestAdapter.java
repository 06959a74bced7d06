/*
 * Binds money-request rows for a RecyclerView from a list of BankTransaction records. Each row
 * shows the amount after a rupee sign, the remarks, the full date and time from the timestamp, and
 * the request ID, on a background that alternates by position. After the text is set,
 * getBankDetails runs a one-shot Firebase query under BankDetails/<uid> for the account whose
 * bankId matches the record, then sets a Paytm or generic bank icon. That reply arrives later and
 * holders are reused, so the icon view's tag holds the record the holder was last bound to, and
 * replies for any other record are dropped.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.caltavex.hiking.R;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import app.date.DateUtils;
import app.model.BankTransaction;
import app.model.PaymentAccount;

import java.util.ArrayList;
import java.util.List;

public class MoneyRequestAdapter extends RecyclerView.Adapter<MoneyRequestAdapter.RequestViewHolder> {

    /**
     * The constructor keeps the caller's list itself rather than a copy, so changes to that list
     * show up here after the adapter is notified. A null list makes getItemCount throw.
     */
    public List<BankTransaction> arrayList;
    public Context context;

    public MoneyRequestAdapter(ArrayList<BankTransaction> arrayList, Context context) {
        this.arrayList=arrayList;
        this.context=context;
    }

    @Override
    public RequestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_money_request, parent, false);
        return new RequestViewHolder(view);
    }

    @Override
    public int getItemCount()
    {
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(RequestViewHolder holder, int pos)
    {

        holder.rupee.setText("\u20B9"+arrayList.get(pos).getAmount());
        holder.name.setText(arrayList.get(pos).getRemarks());
        holder.date.setText(DateUtils.getTimeDateFull(arrayList.get(pos).getTimestamp()));
        holder.requestid.setText("Request ID: "+arrayList.get(pos).getRequest_id());

        try {
            // Even positions use activitycard1 and odd positions use activitycard2, so rows 0, 2
            // and 4 share one card and rows 1 and 3 share the other.
            if(pos%2==0) {
                holder.cardBackground.setBackgroundResource(R.drawable.activitycard1);
            } else {
                holder.cardBackground.setBackgroundResource(R.drawable.activitycard2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs last, so the text is already on screen while the icon waits for the database reply.
        getBankDetails(arrayList.get(pos), holder);

    }

    public class RequestViewHolder extends RecyclerView.ViewHolder{
        public TextView rupee;
        public TextView name;
        public TextView date;
        public TextView noTrans;
        public TextView requestid;
        public ImageView icon;
        public ImageView imageView;
        public ConstraintLayout cardBackground;

        public RequestViewHolder(View itemView) {
            super(itemView);
            rupee =itemView.findViewById(R.id.price);
            name =itemView.findViewById(R.id.name);
            date =itemView.findViewById(R.id.date);
            icon =itemView.findViewById(R.id.icon);
            noTrans =itemView.findViewById(R.id.noTrans);
            imageView =  itemView.findViewById(R.id.imageView);
            cardBackground =  itemView.findViewById(R.id.cardBackground);
            requestid =  itemView.findViewById(R.id.requestid);
        }

    }

    /**
     * Looks up the payment method of the account used by a transaction and sets the row's icon
     * from it. It returns at once, and the work happens in the listener.
     */
    private void getBankDetails(BankTransaction bankRecord, RequestViewHolder holder){

        // The tag must be set before the query starts so that the callback can check whether this
        // holder still shows the same record.
        holder.imageView.setTag(bankRecord);


        FirebaseDatabase.getInstance().getReference()
                .child("BankDetails")
                .child(bankRecord.getUid())
                .orderByChild("bankId")
                .equalTo(bankRecord.getBankId())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // Compares references. Once the holder is rebound to another record, the
                        // tag is a different object and this late reply is ignored.
                        if (holder.imageView.getTag() != bankRecord) {
                            return;
                        }
                        if(dataSnapshot.exists()){

                            // Each matching account sets the icon in turn, so with several matches
                            // the last child decides.
                            for (DataSnapshot shot : dataSnapshot.getChildren()){
                                PaymentAccount users = shot.getValue(PaymentAccount.class);

                                if (users != null) {

                                    // The match is exact and case-sensitive. "paytm" or a null
                                    // method gets the bank icon.
                                    if("Paytm".equals(users.getPayment_method())){

                                        holder.imageView.setImageResource(R.drawable.paytm);

                                    }else {

                                        holder.imageView.setImageResource(R.drawable.bank);

                                    }

                                }

                            }

                        }else {

                            holder.imageView.setImageResource(R.drawable.bank);

                        }

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        // On error the bank icon is the fallback, but only if the holder still
                        // shows this record.
                        if (holder.imageView.getTag() == bankRecord) {
                            holder.imageView.setImageResource(R.drawable.bank);
                        }
                    }
                });



    }

}
