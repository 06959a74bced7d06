/*
 * Shows a list of products as favourite rows, each with a price, a name that can split onto two
 * lines, an image, a checkbox that starts checked and an optional ribbon badge. Binding a row
 * wires a tap to the listener's onClickItem, and wires the checkbox to adding or deleting the
 * user's entry under Favourite/Brands-Product/<uid>/Product in Firebase Realtime Database, with
 * the uid read from UserSessionPrefs. Removing an entry also drops the row from the shared list
 * and asks the listener to refresh when the list empties or the row can't be found. Ribbons come
 * from two chained queries: hideable badges first, filtered by the last new-product time and by
 * ProductStorage's records, then unhideable badges as a fallback. A product id stored as a tag on
 * the ribbon container lets late query results for a recycled row be dropped.
 * setOnItemClickListner has to be called before rows are tapped or unchecked, because the listener
 * is called directly.
 */
package app.brands;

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

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.caltavex.hiking.R;
import com.skydoves.androidribbon.RibbonView;
import com.skydoves.androidribbon.ShimmerRibbonView;

import app.model.BadgeRecord;
import app.model.Product;
import app.storage.ProductStorage;
import app.storage.UserSessionPrefs;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * The list is kept by reference, not copied, so rows removed in removeFavourite also disappear
 * from the caller's list.
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {

    /**
     * Set by setOnItemClickListner. Row taps call onClickItem, and emptied lists or failed index
     * lookups call getRefresh.
     */
    public OnProductClickListener adapter;
    public List<Product> arrayList;
    public Context context;
    /**
     * A self-reference that removeFavourite's database callback uses to post its item-removed and
     * range-changed notifications.
     */
    public ProductAdapter dataAdapter;


    /**
     * The list may be null, in which case getItemCount reports zero rows until a list is supplied.
     */
    public ProductAdapter(ArrayList<Product> arrayList , Context context) {
        this.arrayList = arrayList;
        this.context = context;

        dataAdapter = this;
    }

    @NonNull
    @Override
    public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is passed
        // only so the layout params are resolved.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_layout2 , parent , false);
        return new ProductViewHolder(view);
    }

    @Override
    public int getItemCount() {
        if(arrayList == null){
            return 0;
        }
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ProductViewHolder holder, int position) {

        try{
            // The price follows an "@ " prefix, so a price of 1200 reads "@ 1200".
            holder.rupee.setText("@ "+arrayList.get(position).getPrice());
            try {
                String p = arrayList.get(position).getName();
                // a name may carry a second line after the "@@ " marker
                if (p.contains("@@ ")) {
                    int firstIndex = p.indexOf("@@ ");
                    int lastIndex = p.lastIndexOf("@@ ");

                    // The character just before the marker is dropped along with it. For "Tent 2P
                    // @@ Blue" the marker sits at index 8, so str1 is "Tent 2P" and the row reads
                    // "Tent 2P" over "Blue". A name that starts with the marker has an empty first
                    // line.
                    String str1 = p.substring(0, Math.max(firstIndex - 1, 0));

                    String str2 = p.substring(firstIndex, p.length());
                    // str2 starts at the first marker, and replace strips every "@@ ", so later
                    // markers merge into the second line. For "A @@ B @@ C", str1 is "A" and the
                    // row reads "A" over "B C".
                    holder.name.setText(str1 + "\n" + str2.replace("@@ ", ""));
                } else {
                    holder.name.setText(p);
                }
            }catch (NullPointerException ignore){
                // Reached when getName() returns null, because contains then throws. The row text
                // is set from that same value.
                holder.name.setText(arrayList.get(position).getName());
            }


            // Glide loads the image asynchronously into the row's ImageView and ties the request
            // to the adapter's context.
            Glide.with(context)
                    .load(arrayList.get(position).getImage())
                    .into(holder.imageView);

            // The lambda captures the bind-time position and reads the product at that index only
            // when the row is tapped. It relies on rebinding (see removeFavourite) to keep that
            // index current.
            holder.itemView.setOnClickListener(view -> {

                String link = arrayList.get(position).getLink();
                String name = arrayList.get(position).getName();
                String description = arrayList.get(position).getDescription();
                String uidCp = arrayList.get(position).getCompanyId();
                String pId = arrayList.get(position).getProductId();
                String image = arrayList.get(position).getImage();
                long price = arrayList.get(position).getPrice();
                boolean status = arrayList.get(position).isStatus();
                // The values are passed in the interface's parameter order: company id, name,
                // image, description, link, product id, price, status.
                adapter.onClickItem(uidCp,name,image,description,link,pId,price,status);
            });

            String id = arrayList.get(position).getProductId();
            // A ribbon lookup starts on every bind. Its results arrive later and are matched
            // against the container's tag.
            checkLabeTag(holder.ribbon_container,id);
            // Rows always start checked. Unchecking one removes the favourite and then the row
            // itself. A recycled row's listener still holds its old position, so it goes first.
            holder.add.setOnCheckedChangeListener(null);
            holder.add.setChecked(true);
            // Checking the box writes the favourite again with the current time. Unchecking it
            // deletes the entry and the row.
            holder.add.setOnCheckedChangeListener((buttonView, isChecked) -> {
                try {

                    if (isChecked) {
                        // Milliseconds since the epoch. This value becomes both the stored
                        // timestamp and the suffix of the favourite id.
                        long sctime = System.currentTimeMillis();
                        addFavourite(arrayList.get(position), sctime);
                    } else {
                        removeFavourite(arrayList.get(position), position);

                    }
                }catch (IndexOutOfBoundsException | NullPointerException e){
                    // The list may have shrunk since bind, so position can point past its end.
                    // Asking the host to refresh is the recovery.
                    adapter.getRefresh();
                }
            });

        }catch (NullPointerException exception){
            // Any other NullPointerException during binding is only printed, and the row stays as
            // far as it got.
            exception.printStackTrace();
        }
    }

    /**
     * Looks up the row's views once per inflated layout, so rebinding a recycled row reuses them.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder{
        public ImageView imageView;
        public TextView name,rupee;
        public ShimmerRibbonView ribbon_container;
        public CheckBox add;
        public ProductViewHolder(@NonNull View itemView) {
            super(itemView);
            rupee = itemView.findViewById(R.id.price);
            name = itemView.findViewById(R.id.name);
            imageView = itemView.findViewById(R.id.captureImage);
            ribbon_container = itemView.findViewById(R.id.ribbon_container);
            add = itemView.findViewById(R.id.add);
        }
    }
    private void checkFavourite(ProductViewHolder holder, List<Product> productArray, int position){

        UserSessionPrefs sessionPrefs = new UserSessionPrefs(context);
        HashMap<String,String> user= sessionPrefs.getUserDetails();

        String userUid = user.get("uid");

        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
        Query query = null;
        if (userUid != null) {
            query = databaseReference.child("Favourite/Brands-Product")
                    .child(userUid).child("Product").orderByChild("productId").equalTo(productArray.get(position).getProductId());
        }
        if (query != null) {
            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NotNull   DataSnapshot snapshot) {


                    if (snapshot.exists()) {
                        holder.add.setChecked(true);
                    }else {
                        holder.add.setChecked(false);
                    }
                }

                @Override
                public void onCancelled(@NotNull   DatabaseError error) {

                }
            });
        }

    }



    //add to favourite
    private void addFavourite(Product productDetails, long currentTime) {


        // The user id comes from the stored session. Without a uid nothing is written and no toast
        // appears.
        UserSessionPrefs sessionPrefs = new UserSessionPrefs(context);
        HashMap<String,String> user= sessionPrefs.getUserDetails();

        String userUid = user.get("uid");
        if (userUid == null) {
            return;
        }
        // Built from the time, so a time of 12345 gives the id "FAVP-12345".
        String favouritePId = "FAVP-"+currentTime;

        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("Favourite/Brands-Product");

        FavouriteProduct favourite = new FavouriteProduct();
        favourite.setCompanyId(productDetails.getCompanyId());
        favourite.setProductId(productDetails.getProductId());
        favourite.setTimestamp(currentTime);
        favourite.setFavouriteId(favouritePId);
        favourite.setStatus(true);
        favourite.setUid(userUid);

        // The entry is keyed by productId, so adding the same product again overwrites the entry
        // instead of adding a second one. The toast shows only on success, and a failure passes
        // silently.
        databaseReference.child(userUid).child("Product").child(productDetails.getProductId()).setValue(favourite).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    Toast.makeText(context, context.getString(R.string.add_favourite), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    //remove from favourite
    private void removeFavourite(Product productDetails, int position) {


        UserSessionPrefs sessionPrefs = new UserSessionPrefs(context);
        HashMap<String,String> user= sessionPrefs.getUserDetails();

        String userUid = user.get("uid");
        if (userUid == null) {
            return;
        }

        // Matches on the productId child field rather than the key, so the loop below handles
        // every entry carrying that product id.
        FirebaseDatabase.getInstance().getReference().child("Favourite/Brands-Product").child(userUid).child("Product").orderByChild("productId").equalTo(productDetails.getProductId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NotNull   DataSnapshot snapshot) {
                if (snapshot.exists()) {


                    for (DataSnapshot ds : snapshot.getChildren()) {

                        // The delete is started without waiting for it to finish. The local row is
                        // removed straight after, whatever the outcome.
                        ds.getRef().removeValue();

                        try {

                            // The row is found again by its product: an earlier removal may have
                            // shifted it since it was unchecked.
                            int at = arrayList.indexOf(productDetails);
                            // When the product is no longer in the list, for example on a second
                            // matching entry, indexOf returns -1. remove(-1) then throws
                            // IndexOutOfBoundsException, and the catch asks for a refresh.
                            arrayList.remove(at);
                            dataAdapter.notifyItemRemoved(at);
                            // Rebinds every row from the removed index onward, so their click and
                            // checkbox lambdas capture the shifted positions.
                            dataAdapter.notifyItemRangeChanged(at, arrayList.size());

                            if(arrayList.size() == 0){
                                // The last row is gone, so the host is asked to refresh.
                                adapter.getRefresh();
                            }

                            Toast.makeText(context, context.getString(R.string.remove_favourite), Toast.LENGTH_SHORT).show();
                        }catch (IndexOutOfBoundsException | NullPointerException e){

                            adapter.getRefresh();
                        }


                    }
                    }
                }

            @Override
            public void onCancelled(@NotNull   DatabaseError error) {

            }
        });


    }
    /**
     * Tags the container with the product id first, then looks for a hideable badge for that
     * product. Results that still qualify are drawn here, and otherwise the lookup falls through
     * to checkLabelTagUnHideable.
     */
    private void checkLabeTag(ShimmerRibbonView ribbon_container, String productId) {


        // Read inside the callback to get the time of the last shown new product.
        UserSessionPrefs sessionPrefs = new UserSessionPrefs(context);

        ArrayList<BadgeRecord> products = new ArrayList<>();

        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("RibbonHighlight/AdminSide/Hideable");
        // The tag key is the container's own view id. A recycled container gets a new product id
        // here, so callbacks still pending for its old product no longer match it.
        ribbon_container.setTag(R.id.ribbon_container, productId);

        databaseReference.orderByChild("productId").equalTo(productId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NotNull   DataSnapshot snapshot) {

                // A stale result for a container that now shows another product is ignored.
                if (!Objects.equals(productId, ribbon_container.getTag(R.id.ribbon_container))) {
                    return;
                }

                if (snapshot.exists()) {

                    try{
                        for (DataSnapshot data: snapshot.getChildren()) {

                            BadgeRecord ribbonList = data.getValue(BadgeRecord.class);

                            if(ribbonList != null) {

                                    // only badges newer than the last shown product that are not stored yet
                                    if(sessionPrefs.getNewProductShow().get("new_product") < ribbonList.getTimestamp()){
                                        ProductStorage productStorage = new ProductStorage();
                                        List<BadgeRecord> recordList = productStorage.getProducts(context);
                                        // A null or empty stored list accepts every badge newer
                                        // than the last shown time. Otherwise the badge must not
                                        // already be in the list, which is judged by BadgeRecord
                                        // equality.
                                        if(recordList !=null && recordList.size() > 0){
                                            if (!recordList.contains(ribbonList)) {
                                                products.add(ribbonList);

                                            }
                                        }
                                        else {
                                            products.add(ribbonList);

                                        }

                                    }

                            }



                        }


                        if(products.size() > 0) {

                            // Only the first qualifying badge is drawn. Lowercasing lets "NEW" and
                            // "New" both match "new".
                            String label_text = products.get(0).getBadge().toLowerCase();

                            RibbonView builder;
                            ribbon_container.setVisibility(View.VISIBLE);
                            builder = new RibbonView(context);

                            // The badge text is mapped in two steps: text to an index from 0 to 3,
                            // then index to a colour. Text that doesn't match stays at -1 and
                            // keeps the default. For example, "Hot" becomes "hot", then 1, then
                            // "#F32727", while "Limited" keeps "#00B4D8".
                            int color = -1;

                            switch (label_text) {
                                case "new":
                                    color = 0;
                                    break;
                                case "hot":
                                    color = 1;
                                    break;
                                case "exclusive":
                                    color = 2;
                                    break;
                                case "trending":
                                    color = 3;
                                    break;
                                default:
                                    break;
                            }

                            int bgColor = Color.parseColor( "#00B4D8");

                            switch (color) {
                                case 0:
                                    bgColor = Color.parseColor("#FBC101");
                                    break;
                                case 1:
                                    bgColor = Color.parseColor("#F32727");
                                    break;
                                case 2:
                                    bgColor = Color.parseColor("#F97C3C");
                                    break;
                                case 3:
                                    bgColor = Color.parseColor("#76BA1B");
                                    break;
                                default:
                                    break;
                            }

                            builder.setRibbonBackgroundColor(bgColor);
                            // The badge is shown with its stored casing, not the lowercased text
                            // used for matching.
                            builder.setText(products.get(0).getBadge());
                            builder.setTextColor(Color.WHITE);
                            builder.setTypeface(null, Typeface.BOLD);

                            //ribbon's radius setting
                            builder.setRibbonRadius(1.f);

                            //text size setting
                            builder.setTextSize(13);
                            //rotates the ribbon's drawable resource 45 degree.
                            builder.setRibbonRotation(-45);
                            //attach the ribbon to the container
                            ribbon_container.setRibbon(builder);
                        }else {
                            // Hideable badges exist but none qualify, so the unhideable badges are
                            // tried.
                            checkLabelTagUnHideable(ribbon_container,productId);
                        }

                    }catch (NullPointerException | IndexOutOfBoundsException e){
                    }

                } else {
                    // No hideable badge exists for this product.
                    checkLabelTagUnHideable(ribbon_container,productId);
                }
            }

            @Override
            public void onCancelled(@NotNull   DatabaseError error) {

            }
        });

    }
    /**
     * Shows an unhideable badge for the product without the time or storage filters, and hides the
     * container when there is none. It is reached only from checkLabeTag, which has already set
     * the tag checked here.
     */
    private void checkLabelTagUnHideable(ShimmerRibbonView ribbon_container, String productId) {



        DatabaseReference databaseReference =
                FirebaseDatabase.getInstance().getReference().child("RibbonHighlight/AdminSide/Unhideable");



        databaseReference.orderByChild("productId").equalTo(productId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NotNull   DataSnapshot snapshot) {

                // The same staleness check as in checkLabeTag, against the tag set there.
                if (!Objects.equals(productId, ribbon_container.getTag(R.id.ribbon_container))) {
                    return;
                }

                if (snapshot.exists()) {

                    RibbonView builder;


                    try{
                        // Each non-null match builds and attaches its own ribbon, in the order the
                        // query returns them.
                        for (DataSnapshot data: snapshot.getChildren()) {

                            BadgeRecord ribbonList = data.getValue(BadgeRecord.class);

                            if(ribbonList != null) {

                                builder = new RibbonView(context);

                                ribbon_container.setVisibility(View.VISIBLE);

                                // Lowercased so the colour mapping ignores case. The shown text
                                // keeps its original casing.
                                String label_text = ribbonList.getBadge().toLowerCase();

                                int color = -1;

                                switch (label_text) {
                                    case "new":
                                        color = 0;
                                        break;
                                    case "hot":
                                        color = 1;
                                        break;
                                    case "exclusive":
                                        color = 2;
                                        break;
                                    case "trending":
                                        color = 3;
                                        break;
                                    default:
                                        break;
                                }

                                int bgColor = Color.parseColor( "#00B4D8");

                                switch (color) {
                                    case 0:
                                        bgColor = Color.parseColor("#FBC101");
                                        break;
                                    case 1:
                                        bgColor = Color.parseColor("#F32727");
                                        break;
                                    case 2:
                                        bgColor = Color.parseColor("#F97C3C");
                                        break;
                                    case 3:
                                        bgColor = Color.parseColor("#76BA1B");
                                        break;
                                    default:
                                        break;
                                }

                                builder.setRibbonBackgroundColor(bgColor);

                                builder.setText(ribbonList.getBadge());
                                builder.setTextColor(Color.WHITE);
                                //text size setting
                                builder.setTextSize(13);
                                //ribbon's radius setting
                                builder.setRibbonRadius(1.f);
                                //apply font style
                                builder.setTypeface(null, Typeface.BOLD);

                                //rotates the ribbon's drawable resource 45 degree.
                                builder.setRibbonRotation(-45);
                                //attach the ribbon to the container
                                ribbon_container.setRibbon(builder);


                            }

                        }

                    }catch (NullPointerException ignore){

                    }

                } else {
                    // Only this path hides a container. A recycled row keeps its previous ribbon
                    // until one of the two queries finishes.
                    ribbon_container.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(@NotNull   DatabaseError error) {

            }
        });

    }

    /**
     * Implemented by the host screen. getRefresh is used for recovery and after the list empties,
     * and onClickItem receives a tapped row's product fields.
     */
    public interface OnProductClickListener {

        void getRefresh();
        void onClickItem(String uidCp, String name, String image, String description, String link, String pId, long price, boolean status);
    }
    /**
     * Must be called before any row is tapped or unchecked, since the callbacks call the listener
     * directly.
     */
    public void setOnItemClickListner(OnProductClickListener onProductClickListener){
        this.adapter = onProductClickListener;
    }
}
