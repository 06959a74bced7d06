/*
 * Shows companies as logo tiles followed by one trailing "see all" tile, and decorates each
 * company tile with a badge ribbon read from Firebase Realtime Database. onBindViewHolder loads
 * the logo and sets the click handler, then calls checkLabeTag to query the Hideable badge node.
 * When no badge there qualifies, checkLabelTagUnHideable queries the Unhideable node instead. Both
 * replies arrive asynchronously, so the ribbon view's tag records which company it was last bound
 * to, and a reply for any other company is dropped. A Hideable badge qualifies only if it is newer
 * than the session's "new_product" time and is not among the records ProductStorage returns.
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

import com.caltavex.hiking.R;
import com.caltavex.hiking.activity.ShoppingListActivity;
import com.skydoves.androidribbon.RibbonView;
import com.skydoves.androidribbon.ShimmerRibbonView;

import app.home.ShoppingFragment;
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

public class CompanyListAdapter extends RecyclerView.Adapter<CompanyListAdapter.CompanyListViewHolder> {
    public Context context;
    /**
     * Company rows shown in order. The adapter keeps the caller's list object itself, so changes
     * made to it by the caller show here after a notify call.
     */
    public List<Company> arrayList;

    public CompanyListAdapter(ArrayList<Company> arrayList, Context context) {
        this.arrayList = arrayList;
        this.context = context;
    }

    /**
     * View types are layout resource ids, so onCreateViewHolder can inflate the value directly.
     * With 3 companies, positions 0 to 2 get layout_top_companies, and position 3 (the extra slot
     * counted by getItemCount) gets layout_see_all.
     */
    @Override
    public int getItemViewType(int position) {

        if (position == arrayList.size()) {
            return R.layout.layout_see_all;
        } else {
            return R.layout.layout_top_companies;
        }

    }

    /**
     * Any view type other than layout_top_companies gets the see-all layout. Both layouts use the
     * same holder class.
     */
    public CompanyListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view;


        if (i == R.layout.layout_top_companies) {

            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_top_companies, viewGroup, false);

        } else {

            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_see_all, viewGroup, false);
        }

        return new CompanyListViewHolder(view);

    }


    @Override
    public void onBindViewHolder(@NonNull CompanyListViewHolder holder, final int position) {
        // The whole bind runs inside a try, so a failure while binding one row is printed and that
        // row is left partly bound.
        try {

            // Only positions below the list size hold a company. The position equal to the size is
            // the see-all tile.
            if (position != arrayList.size()) {
                Glide.with(context).load(arrayList.get(position).getLogo()).into(holder.imageView);

                // The listener captures the bind-time position and reads the company only when the
                // tile is clicked.
                holder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {


                        try {

                            String Name = arrayList.get(position).getName();
                            String logo = arrayList.get(position).getLogo();
                            final String companyId = arrayList.get(position).getCompanyId();
                            String description = arrayList.get(position).getDescription();


                            Intent intent = new Intent(context, ShoppingListActivity.class);
                            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the stored
                            // context is not an Activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Name, logo, id and description go to ShoppingListActivity as string
                            // extras under the keys CNAME, IMAGE, CompanyID and description.
                            Bundle b = new Bundle();
                            b.putString("CNAME", Name);
                            b.putString("IMAGE", logo);
                            b.putString("CompanyID", companyId);
                            b.putString("description", description);
                            intent.putExtras(b);

                            context.startActivity(intent);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }


                });

                // Starts the asynchronous badge lookup. The ribbon keeps whatever state it already
                // had until a reply for this company arrives.
                checkLabeTag(holder.ribbon_container, arrayList.get(position).getCompanyId());

            } else {


                holder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        try {

                            // The cast needs the tile's context to be a FragmentActivity. Any
                            // other context throws, and the catch below prints the exception.
                            FragmentManager fragmentManager = ((FragmentActivity) view.getContext()).getSupportFragmentManager();
                            Fragment fragment = null;
                            fragment = new ShoppingFragment();
                            FragmentTransaction ftransaction = fragmentManager.beginTransaction();
                            // Replaces whatever is in R.id.layout_fragment with a new
                            // ShoppingFragment. No back-stack entry is added, so the Back button
                            // does not bring the previous fragment back.
                            ftransaction.replace(R.id.layout_fragment, fragment, null);
                            ftransaction.commit();
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }


                });

            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With an empty company list the count is 1, and only the see-all tile is shown.
     */
    @Override
    public int getItemCount() {
        // One extra item for the "see all" entry at the end
        return arrayList.size() + 1;
    }

    /**
     * Holds the views of one tile. The same class serves both layouts.
     */
    public class CompanyListViewHolder extends RecyclerView.ViewHolder {

        public TextView CompanyName;
        public ImageView imageView;
        public ShimmerRibbonView ribbon_container;

        public CompanyListViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imageView);
            ribbon_container = itemView.findViewById(R.id.ribbon_container);
        }
    }


    /**
     * Looks up Hideable badges for one company and shows the first qualifying one as a rotated
     * ribbon. If none qualifies, it hides the ribbon and hands off to checkLabelTagUnHideable. The
     * query is read once, and its reply is handled on the callback.
     */
    private void checkLabeTag(final ShimmerRibbonView ribbon_container, final String companyId) {

        final UserSessionPrefs session = new UserSessionPrefs(context);
        // Marks the ribbon with the company it now belongs to. Callbacks compare against this tag
        // to ignore replies that arrive after the view has been rebound.
        ribbon_container.setTag(companyId);

        // Filled only from this one reply. Its first entry decides the badge.
        final ArrayList<BadgeRecord> badgeArrayList = new ArrayList<>();

        // orderByChild plus equalTo returns only the children whose companyId equals this id.
        // addListenerForSingleValueEvent delivers one result and then stops listening.
        FirebaseDatabase.getInstance().getReference()
                .child("RibbonHighlight/AdminSide/Hideable")
                .orderByChild("companyId").equalTo(companyId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The tag is compared with != against the same companyId reference that was stored
                // at the tag step, so the reply is used only while the view still holds that exact
                // id.
                if (ribbon_container.getTag() != companyId) {
                    return;
                }
                // A missing or empty result falls through to the Unhideable lookup in the else
                // branch.
                if (dataSnapshot.exists()) {

                    try {

                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                            BadgeRecord badgeRecord = postSnapshot.getValue(BadgeRecord.class);

                            if (badgeRecord != null) {

                                // The stored "new_product" time is unboxed from Long for the
                                // comparison below. A missing entry throws NullPointerException,
                                // which the catch swallows, and the ribbon is then left unchanged.
                                Long newProduct = session.getNewProductShow().get("new_product");
                                // Only badges newer than the stored time count. For example, with
                                // a stored 1000, a badge timestamped 1500 is kept, while one at
                                // 1000 or 900 is skipped.
                                if (newProduct < badgeRecord.getTimestamp()) {

                                    ArrayList<BadgeRecord> badgeRecords = new ProductStorage().getProducts(context);
                                    // A badge is kept when there is no stored list, the stored
                                    // list is empty, or it is not in that list. contains relies on
                                    // BadgeRecord's equals.
                                    if (badgeRecords == null || !(badgeRecords.size() > 0) || !(badgeRecords.contains(badgeRecord))) {
                                        badgeArrayList.add(badgeRecord);
                                    }
                                }
                            }
                        }
                        // The first kept record in the order the query returned wins. Any later
                        // records are ignored here.
                        if (badgeArrayList.size() > 0) {
                            // Lower-casing makes "HOT" and "hot" pick the same colour, while the
                            // ribbon text set later keeps the record's own casing.
                            String button_text = badgeArrayList.get(0).getBadge().toLowerCase();
                            ribbon_container.setVisibility(View.VISIBLE);
                            RibbonView imageButton = new RibbonView(context);


                            String color = "";
                            // Four known badge names each get a fixed colour. Any other name,
                            // including an empty one, falls to the default colour.
                            switch (button_text) {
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
                                default:
                                    color = "#00B4D8";
                                    break;
                            }
                            // Every branch sets a literal "#RRGGBB" string, so parseColor always
                            // receives a valid value here.
                            imageButton.setRibbonBackgroundColor(Color.parseColor(color));
                            imageButton.setText(badgeArrayList.get(0).getBadge());
                            imageButton.setTextColor(Color.WHITE);
                            imageButton.setTypeface(null, Typeface.BOLD);
                            imageButton.setRibbonRadius(1f);
                            imageButton.setTextSize(11f);
                            // The ribbon is drawn at minus 45 degrees, with white bold text at
                            // size 11.
                            imageButton.setRibbonRotation(-45);
                            ribbon_container.setRibbon(imageButton);


                        } else {

                            // The ribbon is hidden first. checkLabelTagUnHideable shows it again
                            // only if an Unhideable badge exists for this company.
                            ribbon_container.setVisibility(View.GONE);
                            checkLabelTagUnHideable(ribbon_container, companyId);
                        }


                    } catch (NullPointerException | IndexOutOfBoundsException ne) {

                    }
                } else {

                    ribbon_container.setVisibility(View.GONE);
                    checkLabelTagUnHideable(ribbon_container, companyId);
                }
            }



            // A failed or cancelled read changes nothing, so the ribbon keeps its previous state.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }


    /**
     * Shows an Unhideable badge for the company, with no timestamp or stored-list check. Each
     * record in the reply replaces the ribbon, so the last one wins: records "new" then "hot"
     * leave a red "hot" ribbon.
     */
    private void checkLabelTagUnHideable(final ShimmerRibbonView ribbon_container, final String companyId) {


        FirebaseDatabase.getInstance().getReference().child("RibbonHighlight/AdminSide/Unhideable").orderByChild("companyId").equalTo(companyId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // Uses the same reference check against the tag set in checkLabeTag, so replies
                // for a rebound view are ignored.
                if (ribbon_container.getTag() != companyId) {
                    return;
                }
                if (dataSnapshot.exists()) {

                    try {

                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {

                            BadgeRecord badgeRecord = postSnapshot.getValue(BadgeRecord.class);
                            if (badgeRecord != null) {

                                // A fresh RibbonView is built for each record, and setRibbon below
                                // replaces the previous one.
                                RibbonView imageButton = new RibbonView(context);
                                ribbon_container.setVisibility(View.VISIBLE);
                                // A record whose badge is null throws NullPointerException here.
                                // The catch ends the loop, leaving any ribbon already set in
                                // place.
                                String button_text = badgeRecord.getBadge().toLowerCase();
                                String color = "";
                                switch (button_text) {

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
                                    default:
                                        color = "#00B4D8";
                                        break;

                                }

                                imageButton.setRibbonBackgroundColor(Color.parseColor(color));
                                imageButton.setText(badgeRecord.getBadge());
                                imageButton.setTextColor(Color.WHITE);
                                imageButton.setTextSize(11f);
                                imageButton.setRibbonRadius(1f);
                                imageButton.setTypeface(null, Typeface.BOLD);
                                imageButton.setRibbonRotation(-45);
                                ribbon_container.setRibbon(imageButton);

                            }
                        }

                    } catch (NullPointerException nve) {

                    }

                } else {

                    // With no Unhideable record either, the company tile shows no ribbon.
                    ribbon_container.setVisibility(View.GONE);

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }


}
