/*
 * Lists products as cards plus one extra "see all" tile at the end. Each card shows price, a name
 * that may be split over two lines, the product image, a company logo looked up in CompanyName,
 * and an optional ribbon badge. The ribbon comes from two Firebase reads run in turn: checkLabeTag
 * reads the Hideable node and, when it finds no badge to draw, checkLabelTagUnHideable reads the
 * Unhideable node. Each callback compares a view tag with the id it started for, so results
 * arriving after a holder is rebound are dropped.
 */
package app.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.caltavex.hiking.R;
import com.caltavex.hiking.activity.ShoppingListActivity;
import com.skydoves.androidribbon.RibbonView;
import com.skydoves.androidribbon.ShimmerRibbonView;

import app.home.ShoppingFragment;
import app.model.BadgeRecord;
import app.model.Company;
import app.model.Product;
import app.storage.ProductStorage;
import app.storage.UserSessionPrefs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class TopProductAdapter extends RecyclerView.Adapter<TopProductAdapter.ProductViewHolder> {

    /**
     * The last adapter position equals arrayList.size() and is the see-all tile, not an element of
     * this list.
     */
    public List<Product> arrayList;
    public Context context;


    public TopProductAdapter(ArrayList<Product> arrayList, Context context) {
        this.arrayList = arrayList;
        this.context = context;

    }

    /**
     * Hides the ribbon and tags the container with productId before querying, so a rebound holder
     * starts blank and stale callbacks can be told apart. A record qualifies only if its timestamp
     * is later than the user's stored "new_product" value and, when ProductStorage returns a
     * non-empty list, that list does not already contain it. With a null or empty stored list,
     * every newer record qualifies. Only the first qualifying record is drawn.
     */
    private void checkLabeTag(ShimmerRibbonView ribbon_container, String productId) {
        UserSessionPrefs userSessionPrefs = new UserSessionPrefs(context);
        ribbon_container.setTag(R.id.ribbon_container, productId);
        ribbon_container.setVisibility(View.GONE);
        ArrayList<BadgeRecord> badgeArrayList = new ArrayList<>();

        FirebaseDatabase.getInstance()
                .getReference().child("RibbonHighlight/AdminSide/Hideable").orderByChild("productId").equalTo(productId).addListenerForSingleValueEvent
                (new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Drops a result for a holder that is now bound to a different product.
                        if (!Objects.equals(productId, ribbon_container.getTag(R.id.ribbon_container))) return;
                        if (dataSnapshot.exists()) {
                            // A NullPointerException or IndexOutOfBoundsException anywhere in this
                            // block is swallowed, and the callback ends without falling back to
                            // the unhideable query.
                            try {
                                Iterator<DataSnapshot> iterator =
                                        dataSnapshot.getChildren().iterator();
                                while (iterator.hasNext()) {
                                    DataSnapshot snapshot = iterator.next();
                                    BadgeRecord badgeRecord =
                                            snapshot.getValue(BadgeRecord.class);
                                    if (badgeRecord != null) {
                                        if (userSessionPrefs.getNewProductShow().get("new_product") < badgeRecord.getTimestamp()) {
                                            ProductStorage storage = new ProductStorage();
                                            ArrayList<BadgeRecord> arrayList = storage.getProducts(context);
                                            if (arrayList != null && arrayList.size() > 0) {
                                                if (!arrayList.contains(badgeRecord)) {
                                                    badgeArrayList.add(badgeRecord);
                                                }
                                            } else {
                                                badgeArrayList.add(badgeRecord);
                                            }


                                        }
                                    }
                                }


                                // The colour is picked from the lower-cased badge, while the
                                // ribbon shows the text as stored. For example, "Hot" becomes
                                // "hot", is coloured #F32727 and is labelled "Hot". Any other word
                                // keeps the default #00B4D8.
                                if (badgeArrayList.size() > 0) {
                                    String badge = badgeArrayList.get(0).getBadge().toLowerCase();
                                    ribbon_container.setVisibility(View.VISIBLE);
                                    RibbonView ribbon = new RibbonView(context);
                                    String color = "#00B4D8";
                                    switch (badge) {
                                        case "new":
                                            color = "#FBC101";
                                            break;
                                        case "hot":
                                            color = "#F32727";
                                            break;
                                        case "exclusive":
                                            color = "#F97C3C";
                                            break;
                                        case "trending":
                                            color = "#76BA1B";
                                            break;

                                    }
                                    ribbon.setRibbonBackgroundColor(Color.parseColor(color));
                                    ribbon.setText(badgeArrayList.get(0).getBadge());
                                    ribbon.setTextColor(Color.WHITE);
                                    ribbon.setTypeface(null, Typeface.BOLD);
                                    ribbon.setRibbonRadius(1f);
                                    ribbon.setTextSize(11f);
                                    ribbon.setRibbonRotation(-45);
                                    ribbon.setRibbonRadius(1f);
                                    ribbon_container.setRibbon(ribbon);
                                } else {
                                    // No qualifying record, including when every match is older or
                                    // already stored, falls through to the unhideable badges.
                                    checkLabelTagUnHideable(ribbon_container, productId);
                                }

                            } catch (NullPointerException | IndexOutOfBoundsException exception) {

                            }
                        } else {
                            // Nothing hideable exists for this product, so the unhideable node
                            // decides.
                            checkLabelTagUnHideable(ribbon_container, productId);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });


    }

    /**
     * Second stage of the ribbon lookup, reached only from checkLabeTag's callback, so the
     * container is still hidden and tagged. Records here skip the timestamp and stored-list
     * checks. When several records match, each one builds and sets its own ribbon, and the last
     * one set stays.
     */
    private void checkLabelTagUnHideable(ShimmerRibbonView ribbon_container, String productId) {
        FirebaseDatabase.getInstance()
                .getReference().child("RibbonHighlight/AdminSide/Unhideable").
                orderByChild("productId").equalTo(productId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Same stale-holder check as the first stage. The tag is not reset here, so it
                // still carries the id set by checkLabeTag.
                if (!Objects.equals(productId, ribbon_container.getTag(R.id.ribbon_container))) return;
                if (dataSnapshot.exists()) {
                    try {
                        Iterator<DataSnapshot> iterator =
                                dataSnapshot.getChildren().iterator();
                        while (iterator.hasNext()) {
                            DataSnapshot item = iterator.next();
                            BadgeRecord badge = item.getValue(BadgeRecord.class);
                            if (badge != null) {
                                RibbonView ribbon = new RibbonView(context);
                                ribbon_container.setVisibility(View.VISIBLE);

                                String color = "#00B4D8";
                                // Uses the same colour table as checkLabeTag. A null badge string
                                // throws NullPointerException here, which is caught below.
                                switch (badge.getBadge().toLowerCase()) {
                                    case "new":
                                        color = "#FBC101";
                                        break;
                                    case "hot":
                                        color = "#F32727";
                                        break;
                                    case "exclusive":
                                        color = "#F97C3C";
                                        break;
                                    case "trending":
                                        color = "#76BA1B";
                                        break;
                                }
                                ribbon.setRibbonBackgroundColor(Color.parseColor(color));
                                ribbon.setText(badge.getBadge());
                                ribbon.setTextColor(Color.WHITE);
                                ribbon.setTextSize(11f);
                                ribbon.setRibbonRadius(1f);
                                ribbon.setTypeface(null, Typeface.BOLD);
                                ribbon.setRibbonRotation(-45);
                                ribbon_container.setRibbon(ribbon);


                            }
                        }
                    } catch (NullPointerException e) {
                        //Do Nothing

                    }
                } else {
                    // No unhideable badge either, so the ribbon stays hidden.
                    ribbon_container.setVisibility(View.GONE);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @NonNull
    @Override
    public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate;
        // viewType is a layout resource id from getItemViewType, so it names the layout to
        // inflate. Any other value gets the see-all layout.
        if (viewType == R.layout.layout_top_product) {
            inflate = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.layout_top_product, parent, false);
        } else {
            inflate = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.layout_see_all, parent, false);
        }


        // Both layouts use ProductViewHolder. The see-all branch of onBindViewHolder touches only
        // itemView.
        return new ProductViewHolder(inflate);
    }

    /**
     * Tags the logo view with companyId and loads the logo of each CompanyName entry whose
     * companyId matches; with several matches, the last load stays. The tag check sits inside the
     * exists branch, so it runs only when something matched.
     */
    private void getCompanyImage(ImageView imageView, String companyId) {
        imageView.setTag(R.id.imageView, companyId);
        FirebaseDatabase.getInstance().getReference()
                .child("CompanyName").orderByChild("companyId").equalTo(companyId).
                addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            if (!Objects.equals(companyId, imageView.getTag(R.id.imageView))) return;
                            Iterator<DataSnapshot> iterator = dataSnapshot.getChildren().
                                    iterator();
                            while (iterator.hasNext()) {
                                DataSnapshot snapshot = iterator.next();
                                Company company = snapshot.getValue(Company.class);
                                // A load that fails with IllegalArgumentException is printed, and
                                // the loop moves on to the next entry.
                                try {
                                    Glide.with(context).load(company.getLogo())
                                            .into(imageView);
                                } catch (IllegalArgumentException exception) {
                                    exception.printStackTrace();
                                }

                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    @Override
    public void onBindViewHolder(@NonNull TopProductAdapter.ProductViewHolder holder, int position) {
        // Any NullPointerException escaping the binding below is printed, which can leave the
        // holder only partly bound.
        try {
            // Every position below arrayList.size() is a product. Position == size is the see-all
            // tile added by getItemCount.
            if (position != arrayList.size()) {
                // The price is shown after an "@ " prefix, so 499 becomes "@ 499".
                holder.rupee.setText("@ " + arrayList.get(position).getPrice());
                try {
                    String replace = arrayList.get(position).getName();
                    // A "@@ " marker splits the name over two lines. The character just before the
                    // marker is dropped, and every marker is removed from the rest. Example:
                    // "Trail Boots @@ Size 9" gives i = 12, first line "Trail Boots", second line
                    // "Size 9". A name that starts with the marker has an empty first line.
                    if (replace.contains("@@ ")) {
                        int i = replace.indexOf("@@ ");
                        int j = replace.lastIndexOf("@@ ");
                        String s = replace.substring(0, Math.max(i - 1, 0));
                        String s1 = replace.substring(i, replace.length());
                        String replace1 = s1.replace("@@ ", "");
                        holder.name.setText(s + "\n" + replace1);
                    } else {
                        holder.name.setText(replace);
                    }

                } catch (NullPointerException e) {
                    // A null name makes contains throw, and this catch then sets the name as it
                    // is.
                    holder.name.setText(arrayList.get(position).getName());
                }

                // Logo and ribbon are fetched asynchronously. Their view tags guard against this
                // holder being rebound before the results arrive.
                getCompanyImage(holder.companyImage, arrayList.get(position).getCompanyId());
                Glide.with(context).load(arrayList.get(position).
                        getImage()).into(holder.imageView);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The id is read at click time, from the position captured at bind time.
                        String companyId = arrayList.get(position).getCompanyId();
                        Intent intent = new Intent(context, ShoppingListActivity.class);
                        // Lets startActivity work when context is not an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Bundle bundle = new Bundle();
                        bundle.putInt("REFERENCE", 101);
                        bundle.putString("CompanyID", companyId);
                        intent.putExtras(bundle);
                        context.startActivity(intent);

                    }
                });
                checkLabeTag(holder.ribbon_container, arrayList.get(position).
                        getProductId());
            } else {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {
                            // The cast assumes the tile sits in a FragmentActivity. A
                            // ClassCastException, like any other failure here, is printed by the
                            // catch below and nothing changes.
                            FragmentManager fragmentManager = ((FragmentActivity) view.getContext()).
                                    getSupportFragmentManager();

                            Fragment editClinicProvider = new ShoppingFragment();
                            FragmentTransaction
                                    transaction = fragmentManager.beginTransaction();
                            // Replaces whatever fragment is in layout_fragment with a new
                            // ShoppingFragment, without adding it to the back stack.
                            transaction.replace(R.id.layout_fragment, editClinicProvider, null);
                            transaction.commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                });
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }


    @Override
    public int getItemViewType(int position) {

        // Layout ids double as view types, and onCreateViewHolder relies on this to pick the
        // layout.
        return position == arrayList.size() ? R.layout.layout_see_all : R.layout.layout_top_product;
    }

    @Override
    public int getItemCount() {
        // Adds one position for the see-all tile. A null list gives no rows at all, not even the
        // tile.
        return arrayList == null ? 0 : arrayList.size() + 1;
    }

    /**
     * Serves both layouts. findViewById leaves a field null when the inflated layout has no view
     * with that id.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {
        public TextView rupee, name;
        public ImageView imageView, companyImage;
        public ShimmerRibbonView ribbon_container;
        public ProductViewHolder(@NonNull View itemView) {
            super(itemView);
            rupee = itemView.findViewById(R.id.price);
            name = itemView.findViewById(R.id.name);
            imageView = itemView.findViewById(R.id.captureImage);
            companyImage = itemView.findViewById(R.id.imageView);
            ribbon_container = itemView.findViewById(R.id.ribbon_container);

        }
    }
}
