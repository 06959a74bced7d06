/*
 * Shows a company list that can be narrowed by name, and marks each row with a badge read from
 * Firebase Realtime Database. arrayList is what the rows display, and arrayListFiltered is the
 * full set that every search starts from. The Filter builds a new list from the full set and swaps
 * it into arrayList, and updateList copies the full set back. Each bind hides both badge views and
 * tags the ribbon with the company id. checkLabeTag then queries the Hideable node, and falls back
 * to checkLabelTagUnHideable for the Unhideable node. Text badges use a gradient from TextEffects,
 * while "exclusive" shows a drawable in an image view.
 */
package app.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caltavex.hiking.R;
import com.caltavex.hiking.activity.ShoppingListActivity;

import app.effects.TextEffects;
import app.model.BadgeRecord;
import app.model.Company;
import app.storage.ProductStorage;
import app.storage.UserSessionPrefs;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CompanySearchAdapter extends RecyclerView.Adapter<CompanySearchAdapter.CompanySearchViewHolder> {
    /**
     * The rows currently displayed. Until the first search result is published, this is the same
     * list object as arrayListFiltered.
     */
    public List<Company> arrayList;
    public Context context;
    /**
     * The full, unfiltered list that every search and updateList read from. The adapter only reads
     * it.
     */
    public List<Company> arrayListFiltered;

    /**
     * Both fields start as the caller's list object, so they refer to one shared list until
     * publishResults replaces arrayList.
     */
    public CompanySearchAdapter(ArrayList<Company> arrayList, Context context) {
        this.arrayList = arrayList;
        this.context = context;
        this.arrayListFiltered = arrayList;
    }

    @Override
    public CompanySearchViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Every row uses shoppinglist_layout. There is a single view type.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.shoppinglist_layout, viewGroup, false);
        return new CompanySearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final CompanySearchViewHolder holder, final int position) {
        try {
            // Reads from arrayList, so after a search the positions index into the filtered list,
            // not the full one.
            holder.CompanyName.setText(arrayList.get(position).getName());
            Glide.with(context).load(arrayList.get(position).getLogo()).into(holder.imageView);


            // The click reads the company at click time, using the position captured at bind time.
            // Unlike the bind, this handler has no try.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    String Name = arrayList.get(position).getName();
                    String logo = arrayList.get(position).getLogo();
                    final String companyId = arrayList.get(position).getCompanyId();
                    String description = arrayList.get(position).getDescription();


                    Intent intent = new Intent(context, ShoppingListActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an
                    // Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle b = new Bundle();
                    b.putString("CNAME", Name);
                    b.putString("IMAGE", logo);
                    b.putString("CompanyID", companyId);
                    b.putString("description", description);
                    intent.putExtras(b);

                    context.startActivity(intent);

                }


            });

            // Both badge views are hidden before the asynchronous lookup, so a recycled row does
            // not keep showing the previous company's badge while the reply is pending.
            holder.hotRibbon.setVisibility(View.GONE);
            holder.imageButton.setVisibility(View.GONE);
            // The tag must be set before the query starts. Both callbacks compare it with
            // Objects.equals, so equal string contents pass even when the instances differ.
            holder.hotRibbon.setTag(arrayList.get(position).getCompanyId());
            checkLabeTag(holder.hotRibbon, holder.imageButton, arrayList.get(position).getCompanyId());

        } catch (NullPointerException ne) {

            ne.printStackTrace();
        }

    }


    /**
     * Counts the displayed list, which shrinks to the matches while a search is active.
     */
    @Override
    public int getItemCount() {
        return arrayList.size();
    }


    /**
     * Android's Filter runs performFiltering on a worker thread and publishResults on the main
     * thread. The results list is therefore built fresh and swapped in only when it is published.
     */
    private Filter exampleFilter = new Filter() {
        @Override
        public FilterResults performFiltering(CharSequence charSequence) {

            List<Company> filteredList = new ArrayList<>();

            // A null or empty query matches everything and yields a copy of the full list.
            if (charSequence == null || charSequence.length() == 0) {
                filteredList.addAll(arrayListFiltered);
            } else {
                // The query is lower-cased and trimmed, and names are lower-cased before a
                // substring test. For example, "  Ab " becomes "ab", which matches "Cabin".
                String filterPattern = charSequence.toString().toLowerCase().trim();

                for (Company item : arrayListFiltered) {
                    if (item.getName().toLowerCase().contains(filterPattern)) {
                        filteredList.add(item);
                    }
                }
            }

            FilterResults results = new FilterResults();
            results.values = filteredList;

            return results;
        }

        @Override
        public void publishResults(CharSequence charSequence, FilterResults filterResults) {

            // Replaces the displayed list with the new result object. Later clear and addAll calls
            // in updateList then act on that result list, not on the full list.
            arrayList = (List) filterResults.values;
            notifyDataSetChanged();

        }
    };

    public Filter getFilter() {
        return exampleFilter;
    }

    /**
     * Restores every company to the display, for example when a search is cleared.
     */
    public void updateList() {


        if (arrayListFiltered != null) {
            // The full list is copied first because arrayList may still be the same object as
            // arrayListFiltered. Clearing it before copying would also empty the full list.
            List<Company> all = new ArrayList<>(arrayListFiltered);
            arrayList.clear();
            arrayList.addAll(all);
            notifyDataSetChanged();
        }
    }

    /**
     * Holds one row's name, logo and the two badge views, only one of which is shown at a time.
     */
    public class CompanySearchViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView, imageButton;
        public TextView CompanyName, hotRibbon;


        public CompanySearchViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.imageView);
            CompanyName = view.findViewById(R.id.companyName);
            hotRibbon = view.findViewById(R.id.ribban12);
            imageButton = view.findViewById(R.id.imageButton);

        }


    }

    /**
     * Finds the first Hideable badge for a company that is newer than the stored "new_product"
     * time and not in ProductStorage's list. It shows that badge on hotRibbon or imageButton. With
     * none, it hands off to checkLabelTagUnHideable.
     */
    private void checkLabeTag(final TextView hotRibbon, final ImageView imageButton, final String companyId) {

        final UserSessionPrefs session = new UserSessionPrefs(context);

        final ArrayList<BadgeRecord> badgeArrayList = new ArrayList<>();

        FirebaseDatabase.getInstance().getReference()
                .child("RibbonHighlight/AdminSide/Hideable")
                .orderByChild("companyId").equalTo(companyId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // If the row has since been bound to another company, the reply is dropped.
                if (!Objects.equals(companyId, hotRibbon.getTag())) {
                    return;
                }
                if (dataSnapshot.exists()) {

                    try {

                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                            BadgeRecord badgeRecord = postSnapshot.getValue(BadgeRecord.class);

                            if (badgeRecord != null) {

                                // The stored time is unboxed for the comparison. A missing value
                                // throws NullPointerException, which the catch swallows, leaving
                                // both badge views hidden as the bind left them.
                                Long newProduct = session.getNewProductShow().get("new_product");
                                // For example, with a stored 1000, a badge at 1500 is collected,
                                // while one at 1000 is not.
                                if (newProduct < badgeRecord.getTimestamp()) {

                                    ArrayList<BadgeRecord> badgeRecords = new ProductStorage().getProducts(context);
                                    // A badge is skipped only when the stored list is non-empty
                                    // and contains an equal record.
                                    if (badgeRecords == null || !(badgeRecords.size() > 0) || !(badgeRecords.contains(badgeRecord))) {
                                        badgeArrayList.add(badgeRecord);
                                    }
                                }
                            }
                        }
                        // Only the first collected record is shown.
                        if (badgeArrayList.size() > 0) {
                            String button_text = badgeArrayList.get(0).getBadge().toLowerCase();
                            imageButton.setVisibility(View.VISIBLE);

                            // The lower-cased name picks the presentation. "exclusive" shows the
                            // ic_exclusive drawable. The other names show hotRibbon with fixed
                            // text and a gradient, and exactly one of the two views is left
                            // visible.
                            switch (button_text) {
                                case "new":
                                    imageButton.setVisibility(View.GONE);
                                    hotRibbon.setVisibility(View.VISIBLE);
                                    hotRibbon.setText("NEW!");
                                    TextEffects.setGradients(hotRibbon);
                                    break;
                                case "hot":
                                    imageButton.setVisibility(View.GONE);
                                    hotRibbon.setVisibility(View.VISIBLE);
                                    hotRibbon.setText("HOT!");
                                    TextEffects.setGradientsReddish(hotRibbon);
                                    break;
                                case "exclusive":
                                    hotRibbon.setVisibility(View.GONE);
                                    imageButton.setVisibility(View.VISIBLE);
                                    imageButton.setBackgroundResource(R.drawable.ic_exclusive);
                                    break;
                                case "trending":
                                    imageButton.setVisibility(View.GONE);
                                    hotRibbon.setVisibility(View.VISIBLE);
                                    hotRibbon.setText("Trending!");
                                    TextEffects.setGradientsTrending(hotRibbon);
                                    break;
                                default:
                                    imageButton.setVisibility(View.GONE);
                                    hotRibbon.setVisibility(View.VISIBLE);
                                    // Unknown badge names are shown in their original case with
                                    // "!" appended. For example, "Sale" becomes "Sale!".
                                    hotRibbon.setText(badgeArrayList.get(0).getBadge() + "!");
                                    TextEffects.setGradientsDefault(hotRibbon);
                                    break;

                            }

                        } else {

                            // Both views stay hidden from the bind unless the Unhideable lookup
                            // finds a badge.
                            checkLabelTagUnHideable(hotRibbon, imageButton, companyId);
                        }


                    } catch (NullPointerException | IndexOutOfBoundsException ne) {

                    }
                } else {

                    checkLabelTagUnHideable(hotRibbon, imageButton, companyId);
                }
            }


            // On a failed read, the row keeps the hidden badge views set during bind.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }


    /**
     * Shows any Unhideable badge for the company, with no timestamp or stored-list check. Each
     * record overwrites the two views, so the last record in the reply decides what stays visible.
     */
    private void checkLabelTagUnHideable(final TextView hotRibbon, final ImageView imageButton, final String companyId) {


        FirebaseDatabase.getInstance().getReference().child("RibbonHighlight/AdminSide/Unhideable").orderByChild("companyId").equalTo(companyId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (!Objects.equals(companyId, hotRibbon.getTag())) {
                    return;
                }

                if (dataSnapshot.exists()) {

                    try {

                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {

                            BadgeRecord badgeRecord = postSnapshot.getValue(BadgeRecord.class);
                            if (badgeRecord != null) {
                                // This line is immediately overridden by every branch of the
                                // switch below.
                                imageButton.setVisibility(View.VISIBLE);
                                String button_text = badgeRecord.getBadge().toLowerCase();


                                switch (button_text) {
                                    case "new":
                                        imageButton.setVisibility(View.GONE);
                                        hotRibbon.setVisibility(View.VISIBLE);
                                        hotRibbon.setText("NEW!");
                                        TextEffects.setGradients(hotRibbon);
                                        break;
                                    case "hot":
                                        imageButton.setVisibility(View.GONE);
                                        hotRibbon.setVisibility(View.VISIBLE);
                                        hotRibbon.setText("HOT!");
                                        TextEffects.setGradientsReddish(hotRibbon);
                                        break;
                                    case "exclusive":
                                        hotRibbon.setVisibility(View.GONE);
                                        imageButton.setVisibility(View.VISIBLE);
                                        imageButton.setBackgroundResource(R.drawable.ic_exclusive);
                                        break;
                                    case "trending":
                                        imageButton.setVisibility(View.GONE);
                                        hotRibbon.setVisibility(View.VISIBLE);
                                        hotRibbon.setText("Trending!");
                                        TextEffects.setGradientsTrending(hotRibbon);
                                        break;
                                    default:
                                        imageButton.setVisibility(View.GONE);
                                        hotRibbon.setVisibility(View.VISIBLE);
                                        hotRibbon.setText(badgeRecord.getBadge() + "!");
                                        TextEffects.setGradientsDefault(hotRibbon);
                                        break;

                                }

                            }
                        }

                    } catch (NullPointerException nve) {

                    }

                } else {

                    // No Unhideable record means no badge, so both views are hidden again.
                    hotRibbon.setVisibility(View.GONE);
                    imageButton.setVisibility(View.GONE);

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
}
