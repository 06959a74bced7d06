/*
 * Lists cashback and payout entries in a RecyclerView, one card per CashbackOrder. Binding picks
 * text and icons from the entry's status: true means a cashback credit, false a money transfer out
 * to Paytm or a bank. Cards alternate between two backgrounds, and tapping one opens
 * CashbackDetailsActivity with the entry's fields as extras.
 */
package app.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.caltavex.hiking.R;
import com.caltavex.hiking.activity.CashbackDetailsActivity;

import app.date.DateUtils;
import app.model.CashbackOrder;

import java.util.ArrayList;
import java.util.List;

public class CashbackAdapter extends RecyclerView.Adapter<CashbackAdapter.CashbackViewHolder> {

    public List<CashbackOrder> arrayList;
    public Context context;

    public CashbackAdapter(ArrayList<CashbackOrder> arrayList, Context context) {
        this.arrayList = arrayList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // The list must be non-null; its size is read directly.
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(CashbackViewHolder holder, final int position) {
        // Amounts get a rupee sign in front of the stored value, and the balance line comes from
        // the entry's total.
        holder.rupee.setText("₹" + arrayList.get(position).getCashback());
        holder.totalCashbacks.setText("Bal: ₹" + arrayList.get(position).getTotal());
        holder.date.setText(DateUtils.getTimeDateFull(arrayList.get(position).getTimestamp()));
        holder.transactionId.setText("Transaction ID: " + arrayList.get(position).getTransactionId());
        // A false status marks a debit: the remark is shown as the reference id, and the type
        // picks the logo, "Paytm" for the Paytm image and anything else, null included, for the
        // bank image.
        if (!arrayList.get(position).isStatus()) {
            holder.name.setText("Money Transfer, Reference ID: " + arrayList.get(position).getRemarks());
            holder.icon.setImageResource(R.drawable.debit);
            if ("Paytm".equals(arrayList.get(position).getType())) {
                holder.imageView.setImageResource(R.drawable.paytm);
            } else {
                holder.imageView.setImageResource(R.drawable.bank);
            }
        } else {
            holder.name.setText("Cashback for " + arrayList.get(position).getRemarks());
            holder.icon.setImageResource(R.drawable.credit);
            holder.imageView.setImageResource(R.drawable.cashback);
        }
        try {
            // Even positions get activitycard2 and odd ones activitycard1, except that a one-item
            // list uses activitycard1. With three entries, positions 0, 1 and 2 get card2, card1
            // and card2; a single entry at position 0 gets card1.
            if (arrayList.size() != 1) {
                if (position % 2 == 0) {
                    holder.cardBackground.setBackgroundResource(R.drawable.activitycard2);
                }

                if (position % 2 != 0) {
                    holder.cardBackground.setBackgroundResource(R.drawable.activitycard1);
                }
            } else {
                holder.cardBackground.setBackgroundResource(R.drawable.activitycard1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Values are read at click time through the position captured at bind.
                String transactionId = arrayList.get(position).getTransactionId();
                String orderId = arrayList.get(position).getOrderId();
                long timestamp = arrayList.get(position).getTimestamp();
                // The cashback amount goes as a String, and the timestamp is sent both raw and,
                // under "time", formatted by DateUtils.getTimeFull.
                String cashback = String.valueOf(arrayList.get(position).getCashback());
                boolean status = arrayList.get(position).isStatus();
                String remarks = arrayList.get(position).getRemarks();
                String type = arrayList.get(position).getType();

                Intent intent = new Intent(context, CashbackDetailsActivity.class);
                intent.putExtra("transactionId", transactionId);
                intent.putExtra("timestamp", timestamp);
                intent.putExtra("time", DateUtils.getTimeFull(timestamp));
                intent.putExtra("orderId", orderId);
                intent.putExtra("status", status);
                intent.putExtra("remarks", remarks);
                intent.putExtra("cashback", cashback);
                intent.putExtra("type", type);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public CashbackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_cashback, parent, false);
        return new CashbackViewHolder(v);
    }

    public class CashbackViewHolder extends RecyclerView.ViewHolder {

        public TextView rupee, name, date, noTrans, transactionId, totalCashbacks;
        public ImageView icon, imageView;
        public ConstraintLayout cardBackground;

        /**
         * Each view is looked up once here so onBindViewHolder avoids repeated findViewById calls.
         */
        public CashbackViewHolder(View itemView) {
            super(itemView);
            rupee = itemView.findViewById(R.id.price);
            name = itemView.findViewById(R.id.name);
            date = itemView.findViewById(R.id.date);
            noTrans = itemView.findViewById(R.id.noTrans);
            icon = itemView.findViewById(R.id.icon);
            imageView = itemView.findViewById(R.id.imageView);
            cardBackground = itemView.findViewById(R.id.cardBackground);
            transactionId = itemView.findViewById(R.id.transactionId);
            totalCashbacks = itemView.findViewById(R.id.totalCashbacks);
        }
    }
}
