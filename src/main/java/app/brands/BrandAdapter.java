/*
 * Shows a user's favourite brands as rows with a logo, a name, a favourite checkbox and a badge
 * icon, and keeps the favourite records in Firebase in step with that checkbox. Each bind fills
 * the row and starts a badge lookup that reads the hideable badge records first and falls back to
 * the unhideable ones. It also wires the checkbox so that checking writes a favourite record,
 * while unchecking deletes it and drops the row from the shared list. Row clicks and refresh
 * requests go to the OnItemClickListener given to setOnItemClickListner, which must be set before
 * the user can tap or uncheck a row.
 */
package app.brands;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.caltavex.hiking.R;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import app.model.BadgeRecord;
import app.model.Company;
import app.storage.ProductStorage;
import app.storage.UserSessionPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BrandAdapter extends RecyclerView.Adapter<BrandAdapter.BrandViewHolder> {

    public Context context;
    /**
     * The rows shown, held by reference. removeFavourite deletes from this list in place, so the
     * list the caller passed in shrinks too.
     */
    public List<Company> arrayList;
    /**
     * Receives row clicks and refresh requests. It must be set before any tap or uncheck, because
     * removeFavourite and the checkbox handler call it directly.
     */
    public OnItemClickListener adapter;
    /**
     * Holds this adapter so that the database callbacks in removeFavourite can send change
     * notifications.
     */
    public BrandAdapter dataAdapter;

    public BrandAdapter(ArrayList<Company> arrayList, Context context) {
        this.arrayList = arrayList;
        this.context = context;
        dataAdapter = this;

    }


    /**
     * Writes a favourite record for the signed-in user at
     * Favourite/Brands-Product/uid/Brands/companyId. The company id is the key, so checking the
     * same brand again overwrites the earlier record. The favourite id is the prefix followed by
     * the timestamp: for example, timestamp 1234 gives FAVB-1234. The uid comes from the session
     * prefs. A toast appears only when the write succeeds; a failed write shows nothing.
     */
    private void addFavourite(final Company company, final long timestamp) {
        UserSessionPrefs session = new UserSessionPrefs(context);
        HashMap<String, String> details = session.getUserDetails();
        final String uid = details.get("uid");
        final String favouriteId = "FAVB-" + timestamp;
        final DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("Favourite/Brands-Product");
        final FavouriteBrand favouriteBrands = new FavouriteBrand();
        favouriteBrands.setCompanyId(company.getCompanyId());
        favouriteBrands.setTimestamp(timestamp);
        favouriteBrands.setFavouriteId(favouriteId);
        // Status true marks the record as active, and BrandsFragment lists only records whose
        // status is true.
        favouriteBrands.setStatus(true);
        favouriteBrands.setUid(uid);
        databaseReference.child(uid).child("Brands").child(company.getCompanyId()).setValue(favouriteBrands).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    Toast.makeText(context, context.getString(R.string.add_favourite), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sets the row's checkbox from the database. It queries the user's brand favourites for the
     * company at the given position, checks the box if any match exists and clears it otherwise.
     * With no uid in the session no query is made and the box is left as it is; a cancelled read
     * also leaves it unchanged.
     */
    private void checkFavourite(final BrandViewHolder itemViewHolder, List<Company> arrayList, final int position) {
        UserSessionPrefs session = new UserSessionPrefs(context);
        HashMap<String, String> user = session.getUserDetails();
        final String uid = user.get("uid");
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
        Query query = null;
        if (uid != null) {
            query = databaseReference.child("Favourite/Brands-Product").child(uid).child("Brands").orderByChild("companyId").equalTo(arrayList.get(position).getCompanyId());
        }

        if (query != null) {
            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        itemViewHolder.add.setChecked(true);
                    } else {
                        itemViewHolder.add.setChecked(false);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }

    }

    /**
     * Deletes the user's favourite records that match the company, then removes the row at
     * position from the list and notifies the RecyclerView. The position is the one captured when
     * the row was bound, not looked up again when the database answers. Nothing happens when no
     * record matches or the read is cancelled.
     */
    private void removeFavourite(Company company, final int position) {
        UserSessionPrefs session = new UserSessionPrefs(context);
        HashMap<String, String> detail = session.getUserDetails();
        String uid = detail.get("uid");
        Query query = FirebaseDatabase.getInstance().getReference().child("Favourite/Brands-Product").child(uid).child("Brands").orderByChild("companyId").equalTo(company.getCompanyId());
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // Each matching child is deleted through its own reference. The row removal
                    // and the toast below run inside this loop, once per child.
                    for (DataSnapshot shot : dataSnapshot.getChildren()) {
                        shot.getRef().removeValue();
                        try {
                            arrayList.remove(position);
                            dataAdapter.notifyItemRemoved(position);
                            // Marks the rows from position onward as changed, so they rebind and
                            // their handlers capture updated positions.
                            dataAdapter.notifyItemRangeChanged(position, arrayList.size());
                            // An empty list hands control back to the listener, which in
                            // BrandsFragment reloads the favourites and shows the empty view.
                            if (arrayList.size() == 0) {
                                adapter.getRefresh();
                            }
                        } catch (IndexOutOfBoundsException | NullPointerException e) {
                            // An invalid index or a missing reference falls back to a full reload
                            // through the listener.
                            adapter.getRefresh();
                        }
                        Toast.makeText(context, context.getString(R.string.remove_favourite), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Picks the badge icon for a company row. It reads the hideable badge records for the company
     * and keeps those that are newer than the session's new_product value and not already in the
     * locally stored product list. The first kept record decides the icon. If the query finds
     * nothing, or nothing is kept, it defers to checkLabelTagUnHideable.
     */
    private void checkLabeTag(final ImageView imageButton, final String companyId) {
        final UserSessionPrefs session = new UserSessionPrefs(context);
        // Collects the hideable badges still to be shown. This local name shadows the adapter's
        // row list.
        final ArrayList<BadgeRecord> arrayList = new ArrayList<>();
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("RibbonHighlight/AdminSide/Hideable");
        Query query = databaseReference.orderByChild("companyId").equalTo(companyId);
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    try {
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            BadgeRecord record = snapshot.getValue(BadgeRecord.class);
                            if (record != null) {
                                // A badge counts only if it is newer than this stored value. With
                                // a stored 100, a record with timestamp 150 is kept and one with
                                // 90 is skipped.
                                long new_upload = (long) session.getNewProductShow().get("new_product");
                                if (new_upload < record.getTimestamp()) {
                                    ProductStorage storage = new ProductStorage();
                                    ArrayList<BadgeRecord> id = storage.getProducts(context);
                                    // Badges already in the locally stored list are skipped. The
                                    // match uses the list's contains, so it depends on how
                                    // BadgeRecord defines equality.
                                    if (id != null && id.size() > 0 && id.contains(record)) {

                                    } else {
                                        arrayList.add(record);
                                    }
                                }
                            }
                        }

                        if (arrayList.size() > 0) {
                            // Only the first kept badge is used. Its text is lowercased, so HOT
                            // and hot both map to the hot icon.
                            String label = arrayList.get(0).getBadge().toLowerCase();
                            imageButton.setVisibility(View.VISIBLE);
                            switch (label) {
                                case "new":
                                    imageButton.setBackgroundResource(R.drawable.ic_new);
                                    break;
                                case "hot":
                                    imageButton.setBackgroundResource(R.drawable.ic_hot);
                                    break;
                                case "exclusive":
                                    imageButton.setBackgroundResource(R.drawable.ic_exclusive);
                                    break;
                                case "trending":
                                    imageButton.setBackgroundResource(R.drawable.ic_trending);
                                    break;
                                // Any label outside the four known ones shows the exclusive icon.
                                default:
                                    imageButton.setBackgroundResource(R.drawable.ic_exclusive);
                                    break;
                            }

                        } else {
                            checkLabelTagUnHideable(imageButton, companyId);
                        }
                    } catch (NullPointerException | IndexOutOfBoundsException e) {

                    }
                } else {
                    checkLabelTagUnHideable(imageButton, companyId);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

    }

    /**
     * Fallback badge lookup over the unhideable records for the company, with no timestamp or
     * local-list filter. Every record with a value sets the icon in turn, so when several match,
     * the last child read decides it. No match hides the icon.
     */
    private void checkLabelTagUnHideable(final ImageView imageButton, String companyId) {

        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("RibbonHighlight/AdminSide/Unhideable");
        Query query = databaseReference.orderByChild("companyId").equalTo(companyId);
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    try {
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            BadgeRecord record = snapshot.getValue(BadgeRecord.class);
                            if (record != null) {
                                imageButton.setVisibility(View.VISIBLE);
                                String label = record.getBadge().toLowerCase();
                                switch (label) {
                                    case "new":
                                        imageButton.setBackgroundResource(R.drawable.ic_new);
                                        break;
                                    case "hot":
                                        imageButton.setBackgroundResource(R.drawable.ic_hot);
                                        break;
                                    case "exclusive":
                                        imageButton.setBackgroundResource(R.drawable.ic_exclusive);
                                        break;
                                    case "trending":
                                        imageButton.setBackgroundResource(R.drawable.ic_trending);
                                        break;
                                    default:
                                        imageButton.setBackgroundResource(R.drawable.ic_exclusive);
                                        break;
                                }
                            }
                        }

                    } catch (NullPointerException e) {

                    }
                } else {
                    imageButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }


    @Override
    public BrandViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates the row without attaching it, because RecyclerView adds it to the parent
        // itself.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_favourite_brands, viewGroup, false);
        return new BrandViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final BrandViewHolder itemViewHolder, final int i) {
        try {
            itemViewHolder.CompanyName.setText(arrayList.get(i).getName());
            // Glide loads the logo asynchronously into the row's image view.
            Glide.with(context).load(arrayList.get(i).getLogo()).into(itemViewHolder.imageView);
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String comName = arrayList.get(i).getName();
                    String comImage = arrayList.get(i).getLogo();
                    String companyId = arrayList.get(i).getCompanyId();
                    String description = arrayList.get(i).getDescription();
                    // Forwards the row's company fields to the listener, which in BrandsFragment
                    // checks availability before opening the product list.
                    adapter.onClickItem(companyId, comName, comImage,description);
                }
            });
            // The old listener is removed first because a recycled holder still carries the
            // handler of its previous row. Setting the box while that handler is attached would
            // add or remove the previous row's favourite.
            itemViewHolder.add.setOnCheckedChangeListener(null);
            // Every row starts checked because this list shows favourites. The box is not read
            // back from the database here.
            itemViewHolder.add.setChecked(true);
            checkLabeTag(itemViewHolder.imageButton, arrayList.get(i).getCompanyId());
            itemViewHolder.add.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        if (isChecked) {
                            // Checking the box again stores a new favourite stamped with the
                            // current time in milliseconds.
                            long uploadId = System.currentTimeMillis();
                            addFavourite(arrayList.get(i), uploadId);
                        } else {
                            removeFavourite(arrayList.get(i), i);
                        }
                    } catch (IndexOutOfBoundsException | NullPointerException e) {
                        adapter.getRefresh();
                    }
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // Counts the live list, which shrinks as favourites are removed.
        return arrayList.size();
    }

    /**
     * Holds the row's views: imageButton shows the badge and add is the favourite checkbox.
     */
    public class BrandViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView CompanyName;
        public CheckBox add;
        public ImageView imageButton;

        public BrandViewHolder(View v) {
            super(v);
            imageView = v.findViewById(R.id.imageView);
            CompanyName = v.findViewById(R.id.companyName);
            imageButton = v.findViewById(R.id.imageButton);
            add = v.findViewById(R.id.add);
        }


    }

    /**
     * Implemented by the host. onClickItem receives the tapped company's id, name, logo and
     * description. getRefresh is called when the list empties or a row update fails, so the host
     * can reload.
     */
    public interface OnItemClickListener {
        void onClickItem(String companyId, String name, String logo, String desc);

        void getRefresh();
    }

    public void setOnItemClickListner(OnItemClickListener listner) {
        this.adapter = listner;
    }

}
