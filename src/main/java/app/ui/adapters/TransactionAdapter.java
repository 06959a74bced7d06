/*
 * Binds coin redemption records to list rows, showing the amount, balance, remarks, formatted
 * timestamp and order id for each one. When status is false, the row shows a wallet image and a
 * credit icon. When status is true, the row shows a debit icon and fetches the product image from
 * the Firebase "ProductDetail/Product" node, which Glide then loads. The product id is stored as a
 * tag on the image view so that a lookup that finishes after the row has been recycled is ignored.
 * Row backgrounds alternate by position, and tapping a row opens TnCdetailsActivity with the
 * record's fields as extras.
 */
package app.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.caltavex.hiking.R;
import com.caltavex.hiking.activity.TnCdetailsActivity;

import app.date.DateUtils;
import app.model.CoinRedemption;
import app.model.Product;

import java.util.ArrayList;
import java.util.List;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.TransactionViewHolder> {


    /**
     * Used both to build the Glide request manager and to start the detail activity, so it must be
     * able to start activities.
     */
    public Context context;

    /**
     * Holds the caller's list itself rather than a copy; getItemCount and every bind read it
     * directly.
     */
    public List<CoinRedemption> arrayList;

    public TransactionAdapter(ArrayList<CoinRedemption> arrayList, Context context) {
        this.arrayList = arrayList;
        this.context = context;

    }

    @NonNull
    @Override
    public TransactionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_transaction, parent, false);
        return new TransactionViewHolder(view);
    }

    /**
     * Reads the whole Product node once, walks two levels of children (groups, then products) and
     * compares each product's id with productId. The scan does not stop at the first match, so
     * every matching product with a non-empty image starts a Glide load into the same view.
     */
    private void showImage(String productId, ImageView imageView) {
        FirebaseDatabase.getInstance().getReference().child("ProductDetail").child("Product").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The row may have been rebound to another item while the lookup was running.
                if (!productId.equals(imageView.getTag(R.id.imageView))) {
                    return;
                }
                if (dataSnapshot.exists()) {
                    for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                        for (DataSnapshot dataSnapshot2 : dataSnapshot1.getChildren()) {
                            Product product = dataSnapshot2.getValue(Product.class);
                            if (product.getProductId().equals(productId)) {
                                try {
                                    if (product.getImage() != null && !product.getImage().equals("")) {

                                        // The logo is both placeholder and error image, so it
                                        // shows while the image loads and stays if the load fails.
                                        RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.icon_logo).error(R.drawable.icon_logo);

                                        RequestManager requestManager = Glide.with(context);

                                        requestManager.setDefaultRequestOptions(requestOptions);

                                        requestManager.load(product.getImage()).into(imageView);
                                    }
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                }

                            }

                        }
                    }
                } else {
                    // The logo is set only when exists() is false. If exists() is true but no product
                    // matches, the view keeps whatever it showed before.
                    imageView.setImageResource(R.drawable.icon_logo);
                }
            }

            // If the read is cancelled nothing is done, so the image view keeps what it already
            // shows.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull final TransactionViewHolder holder, final int position) {

        try {
            // Concatenating with an empty string turns the long coin count into text for setText.
            holder.rupee.setText(arrayList.get(position).getCoins() + "");
            holder.totalHiCoins.setText("Bal: " + arrayList.get(position).getTotalHiCoins());
            holder.name.setText(arrayList.get(position).getRemarks());

            holder.date.setText(DateUtils.getTimeDateFull(arrayList.get(position).getTimestamp()));

            holder.transactionId.setText("Order id: " + arrayList.get(position).getOrderId());

            // A false status is drawn as a credit and a true status as a debit.
            if (!arrayList.get(position).isStatus()) {
                holder.icon.setImageResource(R.drawable.credit);
                // Clearing the tag makes any lookup still pending from an earlier binding of this
                // view fail the tag check and leave the wallet image alone.
                holder.imageView.setTag(R.id.imageView, null);
                holder.imageView.setImageResource(R.drawable.wallet);
            } else {
                if (arrayList.get(position).getProductId() != null) {
                    // The tag must be set before showImage runs, because the callback compares it
                    // with the id it was given.
                    holder.imageView.setTag(R.id.imageView, arrayList.get(position).getProductId());
                    showImage(arrayList.get(position).getProductId(), holder.imageView);
                } else {
                    holder.imageView.setTag(R.id.imageView, null);
                    (holder.imageView).setImageResource(R.drawable.icon_logo);
                }
                holder.icon.setImageResource(0);
                holder.icon.setImageResource(R.drawable.debit);

            }
        } catch (NullPointerException e) {
            // After a null field the method returns early, so the background and click listener
            // steps below are skipped for this binding.
            e.printStackTrace();
            return;
        }

        try {
            // A one-item list always gets activitycard1. Otherwise even positions get
            // activitycard2 and odd ones get activitycard1, so positions 0, 1, 2 show card2,
            // card1, card2.
            if (arrayList.size() == 1) {
                holder.cardBackground.setBackgroundResource(R.drawable.activitycard1);
            } else {
                if (position % 2 == 0) {
                    holder.cardBackground.setBackgroundResource(R.drawable.activitycard2);
                }
                if (position % 2 != 0) {

                    holder.cardBackground.setBackgroundResource(R.drawable.activitycard1);
                }
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();

            } catch (NullPointerException ex) {
                ex.printStackTrace();
                return;
            }
        }


        try {
            (holder.itemView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String orderId = arrayList.get(position).getOrderId();
                    String productId = arrayList.get(position).getProductId();
                    String uid = arrayList.get(position).getUid();

                    long coins = arrayList.get(position).getCoins();
                    boolean status = arrayList.get(position).isStatus();
                    String remarks = arrayList.get(position).getRemarks();
                    String redeemDate = arrayList.get(position).getRedeemDate();

                    int type = arrayList.get(position).getType();
                    long timestamp = arrayList.get(position).getTimestamp();

                    // Each field is passed as a separate extra under its own key, and the detail
                    // screen reads it by that key.
                    Intent intent = new Intent(context, TnCdetailsActivity.class);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("productId", productId);
                    intent.putExtra("uid", uid);

                    intent.putExtra("coins", coins);
                    intent.putExtra("status", status);
                    intent.putExtra("remarks", remarks);
                    intent.putExtra("redeemDate", redeemDate);
                    intent.putExtra("timestamp", timestamp);
                    intent.putExtra("type", type);

                    context.startActivity(intent);
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Looks up each child view once, when the holder is created, so that binds only set contents.
     */
    public class TransactionViewHolder extends RecyclerView.ViewHolder {

        public TextView rupee, name, date, noTrans;


        public ImageView icon, imageView;
        public ConstraintLayout cardBackground;

        public TextView transactionId, totalHiCoins;

        public TransactionViewHolder(@NonNull View view) {
            super(view);

            rupee = view.findViewById(R.id.price);

            name = view.findViewById(R.id.name);

            date = view.findViewById(R.id.date);

            noTrans = view.findViewById(R.id.noTrans);

            icon = view.findViewById(R.id.icon);

            imageView = view.findViewById(R.id.imageView);

            cardBackground = view.findViewById(R.id.cardBackground);

            transactionId = view.findViewById(R.id.transactionId);
            totalHiCoins = view.findViewById(R.id.totalHiCoins);
        }
    }
}
