/*
 * Shows products in a RecyclerView. Each row has a price prefixed with "@ ", a name split into two
 * lines at a "@@ " marker, and an image loaded by Glide. A row click is forwarded to the hosting
 * context through OnItemClickListener. Each row also has a favourite checkbox kept in step with
 * Favourite/Brands-Product/<uid>/Product and a ribbon badge. The badge comes first from
 * RibbonHighlight/AdminSide/Hideable, filtered by a locally stored "new_product" time and by
 * badges already stored on the device; if none is left, it comes from the Unhideable node, and the
 * ribbon is hidden if that is empty too. Every database callback compares a productId held in a
 * view tag with its own, so replies for recycled rows are dropped.
 */
package app.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caltavex.hiking.R;
import com.skydoves.androidribbon.ShimmerRibbonView;

import app.brands.FavouriteProduct;
import app.model.BadgeRecord;
import app.model.Product;
import app.storage.ProductStorage;
import app.storage.UserSessionPrefs;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.skydoves.androidribbon.RibbonView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {

    /**
     * May be null, in which case getItemCount reports zero rows.
     */
    public List<Product> arrayList;
    public Context context;
    public OnItemClickListener adapter;

    public ProductAdapter(ArrayList<Product> arrayList, Context context){
        this.arrayList=arrayList;
        this.context=context;
        // The context must implement OnItemClickListener; otherwise this cast throws
        // ClassCastException and the adapter is never built.
        adapter= (OnItemClickListener) context;
    }

    @NonNull
    @Override
    public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_layout2, parent, false);
        return new ProductViewHolder(view);
    }

    @Override
    public int getItemCount()
    {
        if(arrayList==null)
            return 0;
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ProductViewHolder holder,int pos)
    {

        // Any NullPointerException during binding is logged here, and the steps after the failing
        // one are skipped for that row, including the click handlers, the ribbon and the favourite
        // check.
        try {

            // The price is shown after "@ ", so 450 becomes "@ 450".
            holder.rupee.setText("@ " + arrayList.get(pos).getPrice());

            try {

                String name = arrayList.get(pos).getName();

               // A "@@ " marker in the name starts its second line
               if (name.contains("@@ ")) {

                    int indexFirstOccurrence = name.indexOf("@@ ");
                    int indexLastOccurrence = name.lastIndexOf("@@ ");

                    // The character just before the first marker is dropped, so the marker is
                    // expected after a space; at index 0 the first line is empty. For example,
                    // "Trail Shoe @@ Size 9" has the marker at 11 and becomes "Trail Shoe" then
                    // "Size 9" on the next line. Every later "@@ " is removed as well.
                    String first = name.substring(0, Math.max(indexFirstOccurrence-1, 0));
                    // The second part starts at the marker itself, so the replace below removes it
                    // together with any later markers.
                    String last = name.substring(indexFirstOccurrence, name.length());
                    String last1 = last.replace("@@ ","");
                    String finalName = first + "\n" + last1;

                    holder.name.setText(finalName);

                }else {
                   holder.name.setText(name);
               }

            } catch (NullPointerException e) {

                // Reached when the name is null and name.contains throws. The null name is passed
                // straight to setText.
                holder.name.setText(arrayList.get(pos).getName());

            }

            Glide.with(context).load(arrayList.get(pos).getImage()).into(holder.imageView);

            // The listener reads the product fields when the click happens, using the position
            // captured at bind time. It passes them in the interface's order: company id, name,
            // image URL, description, link, product id, price and status.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String weblink = arrayList.get(pos).getLink();
                    String name = arrayList.get(pos).getName();
                    String description = arrayList.get(pos).getDescription();
                    String brandId = arrayList.get(pos).getCompanyId();
                    String productId = arrayList.get(pos).getProductId();
                    String imageUrl = arrayList.get(pos).getImage();
                    long price = arrayList.get(pos).getPrice();
                    boolean status = arrayList.get(pos).isStatus();
                    adapter.onClickItem( brandId, name ,imageUrl, description, weblink, productId, price, status);

                }
            });


            // Both lookups below are asynchronous, and each tags its view with the productId first
            // so that a late reply for a recycled row is discarded.
            checkLabeTag(holder.ribbon_container, arrayList.get(pos).getProductId());

            checkFavourite(holder, arrayList, pos);

            // A CheckBox toggles before its click listener runs, so isChecked is the state the
            // user just chose. Checking adds a favourite and unchecking removes it.
            holder.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                        CheckBox checkBox= (CheckBox) view;
                        if(checkBox.isChecked())
                        {

                            // The same millisecond time is stored as the favourite's timestamp and
                            // becomes part of its id.
                            long time = System.currentTimeMillis();
                            addFavourite(arrayList.get(pos) , time);

                        }

                        else
                        {
                            removeFavourite(arrayList.get(pos));
                        }


                }
            });

        }  catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    public class ProductViewHolder extends RecyclerView.ViewHolder{
        public TextView rupee;
        public TextView name;
        public ImageView imageView;
        public ShimmerRibbonView ribbon_container;
        public CheckBox add;
        public ProductViewHolder(View itemView) {
            super(itemView);
            rupee =itemView.findViewById(R.id.price);
            name =itemView.findViewById(R.id.name);
            imageView = itemView.findViewById(R.id.captureImage);
            ribbon_container = itemView.findViewById(R.id.ribbon_container);
            add =itemView.findViewById(R.id.add);
        }

    }

    /**
     * Implemented by the hosting context and called with the clicked product's fields. The first
     * argument carries the company id.
     */
    public interface OnItemClickListener
    {
        void onClickItem(String userID, String img_name, String img_url, String description, String weblink, String productId, long price, boolean status);
    }

    /**
     * Writes one favourite record keyed by product id under the user's node, so adding the same
     * product again overwrites the earlier record instead of creating another. A timestamp of
     * 12345 gives the favourite id "FAVP-12345".
     */
    private void addFavourite(Product product, long timestamp){

        UserSessionPrefs prefs = new UserSessionPrefs(context);
        String uid = prefs.getUserDetails().get("uid");
        // Without a stored uid nothing is written and no toast appears.
        if (uid == null) {
            return;
        }

        String favouriteId = "FAVP-"+ timestamp;

        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("Favourite/Brands-Product");
        FavouriteProduct favouriteProduct = new FavouriteProduct();
        favouriteProduct.setCompanyId(product.getCompanyId());
        favouriteProduct.setProductId(product.getProductId());
        favouriteProduct.setTimestamp(timestamp);
        favouriteProduct.setFavouriteId(favouriteId);
        favouriteProduct.setStatus(true);
        favouriteProduct.setUid(uid);

        databaseReference.child(uid).child("Product").child(product.getProductId())
                .setValue(favouriteProduct)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                        // The toast appears only when task.isSuccessful() is true. Otherwise nothing is
                        // shown.
                        if(task.isSuccessful()){

                            Toast.makeText(context, context.getString(R.string.add_favourite), Toast.LENGTH_SHORT).show();

                        }

                    }
                });
    }

    /**
     * Deletes favourites by querying on the productId field rather than by key, so every record
     * under the user's node with that product id is removed.
     */
    private void removeFavourite(Product product){

        UserSessionPrefs prefs = new UserSessionPrefs(context);
        String uid = prefs.getUserDetails().get("uid");
        if (uid == null) {
            return;
        }

        FirebaseDatabase.getInstance().getReference().child("Favourite/Brands-Product")
                .child(uid)
                .child("Product")
                .orderByChild("productId")
                .equalTo(product.getProductId())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        if(dataSnapshot.exists()){

                            for (DataSnapshot ds1 : dataSnapshot.getChildren()){
                                ds1.getRef().removeValue();
                            }

                            // The toast is shown once, after the removals are issued but without
                            // waiting for them to finish.
                            Toast.makeText(context, context.getString(R.string.remove_favourite), Toast.LENGTH_SHORT).show();

                        }

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });

    }

    /**
     * Sets the checkbox to match whether the signed-in user has a favourite for the product at
     * pos.
     */
    private void checkFavourite(ProductViewHolder holder, List<Product> arrayLst, int pos){

        UserSessionPrefs prefs = new UserSessionPrefs(context);
        String uid = prefs.getUserDetails().get("uid");

        DatabaseReference productref = FirebaseDatabase.getInstance().getReference();
        String productId = arrayLst.get(pos).getProductId();
        // The tag is stored under the R.id.add key so that the callback can tell whether this
        // checkbox has since been rebound to another product.
        holder.add.setTag(R.id.add, productId);
        Query query = null;
        if(uid!=null) {
            query = productref.child("Favourite/Brands-Product").child(uid).child("Product");
            query = query.orderByChild("productId").equalTo(arrayLst.get(pos).getProductId());
        }

        // With no uid, no query runs and the checkbox keeps whatever state it already had.
        if (query != null) {
            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                    // Objects.equals tolerates a null productId or tag. A mismatch means the
                    // holder now shows another product.
                    if (!Objects.equals(productId, holder.add.getTag(R.id.add))) {
                        return;
                    }

                    if(dataSnapshot.exists()){
                        holder.add.setChecked(true);
                    }else {
                        holder.add.setChecked(false);
                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
    }

    /**
     * Chooses the ribbon from the hideable badges first. badgeArrayList is created fresh on each
     * call and collects only the badges that pass the filter below.
     */
    private void checkLabeTag(ShimmerRibbonView ribbon_container, String productId) {

        UserSessionPrefs prefs = new UserSessionPrefs(context);
        ArrayList<BadgeRecord> badgeArrayList = new ArrayList<>();
        // The tag is read by this callback and by checkLabelTagUnHideable to drop replies for rows
        // that have since been rebound.
        ribbon_container.setTag(R.id.ribbon_container, productId);
        FirebaseDatabase.getInstance().getReference().child("RibbonHighlight/AdminSide/Hideable")
                .orderByChild("productId").equalTo(productId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        if (!Objects.equals(productId, ribbon_container.getTag(R.id.ribbon_container))) {
                            return;
                        }

                        if(dataSnapshot.exists()) {

                            try {

                                for (DataSnapshot shot : dataSnapshot.getChildren()) {
                                    BadgeRecord users = shot.getValue(BadgeRecord.class);

                                    if (users != null) {
                                        HashMap<String, Long> map = prefs.getNewProductShow();
                                        // The stored value is unboxed into a long. A missing
                                        // "new_product" entry throws NullPointerException, which
                                        // the catch below swallows, so the ribbon is left as it
                                        // was.
                                        long new_product = map.get("new_product");
                                        // Only badges newer than the stored "new_product" time, and not already stored locally
                                        if(new_product < users.getTimestamp()) {

                                            ProductStorage productStorage = new ProductStorage();
                                            ArrayList<BadgeRecord> badgeRecords = productStorage.getProducts(context);
                                            if (badgeRecords != null) {
                                                // contains depends on BadgeRecord.equals to decide
                                                // whether this badge is already stored locally.
                                                boolean isBadge= badgeRecords.contains(users);
                                                // A badge already in a non-empty local list is
                                                // skipped. A null or empty local list lets every
                                                // newer badge through.
                                                if(badgeRecords.size()>0 && isBadge){

                                                }else {
                                                    badgeArrayList.add(users);
                                                }
                                            }else {
                                                badgeArrayList.add(users);
                                            }
                                        }
                                    }
                                }


                                // Only the first badge kept is shown. If none survives the filter,
                                // the permanent badges are checked instead.
                                if(badgeArrayList.size() > 0){

                                    // Lowercasing lets "HOT" or "Hot" match "hot". Any other badge
                                    // text gets the default colour but is still shown as written.
                                    String type = badgeArrayList.get(0).getBadge().toLowerCase();

                                    ribbon_container.setVisibility(View.VISIBLE);

                                    RibbonView ribbon = new RibbonView(context);

                                    String bg = "";
                                    switch (type){
                                        case "hot" :
                                            bg = "#F32727";
                                            break;
                                        case "new" :
                                            bg = "#FBC101";
                                            break;
                                        case "exclusive" :
                                            bg = "#F97C3C";
                                            break;
                                        case "trending" :
                                            bg = "#76BA1B";
                                            break;
                                        default :
                                            bg = "#00B4D8";
                                            break;
                                    }

                                    ribbon.setRibbonBackgroundColor(Color.parseColor(bg));
                                    ribbon.setText(badgeArrayList.get(0).getBadge());
                                    ribbon.setTextColor(Color.WHITE);
                                    ribbon.setTypeface(null, Typeface.BOLD);
                                    ribbon.setRibbonRadius(1.0f);
                                    ribbon.setTextSize(13f);
                                    // Turns the ribbon 45 degrees against the clock so that it
                                    // crosses the corner of the card.
                                    ribbon.setRibbonRotation(-45);
                                    ribbon_container.setRibbon(ribbon);


                                }else {

                                    checkLabelTagUnHideable(ribbon_container,productId);

                                }

                            } catch (NullPointerException | IndexOutOfBoundsException e) {
                            }

                        }else {

                            // No hideable badge exists for this product, so the unhideable node
                            // decides.
                            checkLabelTagUnHideable(ribbon_container,productId);

                        }

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });

    }

    /**
     * Shows a permanent badge for the product or hides the ribbon. Each matching record builds a
     * new ribbon that replaces the previous one, so with several matches the last non-null record
     * is the one shown.
     */
    private void checkLabelTagUnHideable(ShimmerRibbonView ribbon_container, String productId) {

        FirebaseDatabase.getInstance().getReference().child("RibbonHighlight/AdminSide/Unhideable")
                .orderByChild("productId").equalTo(productId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        // Same rebinding check as in checkLabeTag, using the same tag key.
                        if (!Objects.equals(productId, ribbon_container.getTag(R.id.ribbon_container))) {
                            return;
                        }

                        if(dataSnapshot.exists()) {

                            try {

                                for (DataSnapshot shot : dataSnapshot.getChildren()) {
                                    BadgeRecord users = shot.getValue(BadgeRecord.class);

                                    if (users != null) {

                                        RibbonView ribbon = new RibbonView(context);
                                        ribbon_container.setVisibility(View.VISIBLE);

                                        // A record with a null badge throws here; the catch below
                                        // ignores it, and any ribbon set by an earlier record
                                        // stays.
                                        String type = users.getBadge().toLowerCase();
                                        String bg = "";
                                        switch (type){
                                            case "hot" :
                                                bg = "#F32727";
                                                break;
                                            case "new" :
                                                bg = "#FBC101";
                                                break;
                                            case "exclusive" :
                                                bg = "#F97C3C";
                                                break;
                                            case "trending" :
                                                bg = "#76BA1B";
                                                break;
                                            default :
                                                bg = "#00B4D8";
                                                break;
                                        }

                                        ribbon.setRibbonBackgroundColor(Color.parseColor(bg));
                                        ribbon.setText(users.getBadge());
                                        ribbon.setTextColor(Color.WHITE);
                                        ribbon.setTextSize(13f);
                                        ribbon.setRibbonRadius(1.0f);
                                        ribbon.setTypeface(null, Typeface.BOLD);
                                        ribbon.setRibbonRotation(-45);
                                        ribbon_container.setRibbon(ribbon);

                                    }

                                }

                            }  catch (NullPointerException e) {
                            }

                        }else {

                            // The only place the ribbon is hidden: neither node has a badge for
                            // this product.
                            ribbon_container.setVisibility(View.GONE);

                        }

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
    }

}
