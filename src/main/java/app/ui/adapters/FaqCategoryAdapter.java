/*
 * Lists FAQ categories and loads each bound row's questions and answers from the Firebase Realtime
 * Database into that row's nested RecyclerView. onBindViewHolder starts the shimmer loading view
 * and calls isQAExist. isQAExist runs a one-time query on FAQ/question-answer for children whose
 * referenceid equals the category id. Its callback drops replies meant for an earlier bind of the
 * same recycled holder. Otherwise it either sorts the items by their position string and attaches
 * a new FaqAdapter, or hides the list when nothing matched. On every path past that check, the
 * loading view is hidden.
 */
package app.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.FaqCategory;
import app.model.FaqItem;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.caltavex.hiking.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FaqCategoryAdapter extends RecyclerView.Adapter<FaqCategoryAdapter.CategoryViewHolder> {
    public List<FaqCategory> arrayList;
    public Context context;

    public FaqCategoryAdapter(Context context, ArrayList<FaqCategory> arrayList){
        this.arrayList=arrayList;
        this.context=context;
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    private void setQA(ArrayList<FaqItem> arrayList,LinearLayout linearLayout){
        for (int i = 0; i < arrayList.size(); i++) {
            TextView textView_q = new TextView(context);
            textView_q.setText((i + 1) + ". " + arrayList.get(i).getQuestion());
            textView_q.setPadding(20,10,10,10);
            textView_q.setTypeface(null, Typeface.BOLD);
            linearLayout.addView(textView_q);
            TextView textView_a = new TextView(context);
            textView_a.setText(arrayList.get(i).getAnswer());
            textView_a.setPadding(20,0,10,10);
            textView_a.setTypeface(null, Typeface.NORMAL);
            linearLayout.addView(textView_a);
        }
    }
    /**
     * The tag records which category this holder is loading; the callbacks run later on the main
     * thread and may arrive after the holder has been rebound to another row.
     */
    private void isQAExist(final String referenceId,final RecyclerView recyclerView, final ShimmerFrameLayout loadingView){
        recyclerView.setTag(referenceId);

        final ArrayList<FaqItem> faqqaArrayList=new ArrayList<>();
        faqqaArrayList.clear();

        FirebaseDatabase.getInstance().getReference("FAQ")
                .child("question-answer").orderByChild("referenceid").equalTo(referenceId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // A reference comparison: the tag holds the exact String instance passed
                        // by the latest bind. A reply carrying a different instance returns
                        // without touching views that now show another category.
                        if (recyclerView.getTag() != referenceId) {
                            return;
                        }
                        if (dataSnapshot.exists()) {
                            recyclerView.setVisibility(View.VISIBLE);



                            for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                                // getValue fills a FaqItem from the child's fields by name.
                                FaqItem faqItem = dataSnapshot1.getValue(FaqItem.class);
                                faqqaArrayList.add(faqItem);
                            }

                            Collections.sort(faqqaArrayList, new Comparator<FaqItem>() {
                                @Override
                                public int compare(FaqItem answer, FaqItem message) {
                                    // Positions are compared as text, not as numbers, so "10"
                                    // sorts before "2"; numeric order holds only when positions
                                    // have equal width, such as "02" and "10".
                                    return answer.getPosition().compareToIgnoreCase(message.getPosition());
                                }
                            });
                            // The loading view is hidden here, after the items are in place.
                            loadingView.stopShimmer();
                            loadingView.setVisibility(View.GONE);
                            recyclerView.setHasFixedSize(true);

                            // A fresh layout manager and FaqAdapter are made for each reply,
                            // replacing whatever an earlier bind set on this holder's list.
                            recyclerView.setLayoutManager(new LinearLayoutManager(context));
                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                            FaqAdapter notificationsAdapter = new FaqAdapter(context, faqqaArrayList);
                            recyclerView.setAdapter(notificationsAdapter);
                        }
                        else
                        {
                            // No matching items: the nested list is hidden, so the row shows only
                            // its category title.
                            recyclerView.setVisibility(View.GONE);
                            loadingView.stopShimmer();
                            loadingView.setVisibility(View.GONE);
                        }
                    }


                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // On a cancelled query only the loading view is hidden; the nested list
                        // keeps whatever visibility it had.
                        if (recyclerView.getTag() != referenceId) {
                            return;
                        }
                        loadingView.stopShimmer();
                        loadingView.setVisibility(View.GONE);
                    }
                });
    }


    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {

        FaqCategory custom = arrayList.get(position);

        holder.category.setText(custom.getCategory());

        // The loading view is shown before each query and stays up until the result callback
        // for the current category runs.
        holder.loadingView.setVisibility(View.VISIBLE);
        holder.loadingView.startShimmer();

        // Runs a new query on every bind, including when a row scrolls back into view; nothing is
        // cached between binds.
        isQAExist(custom.getId(),holder.recyclerView,holder.loadingView);

        holder.category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



            }
        });

    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view= LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_faq_category_adapter,parent,false);
        return new CategoryViewHolder(view);
    }

    /**
     * Holds the category title, the nested list for its questions and answers, and the shimmer
     * shown while they load.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder{

        public TextView category;
        public RecyclerView recyclerView;
        public ShimmerFrameLayout loadingView;

        public CategoryViewHolder(View itemView) {
            super(itemView);

            category=itemView.findViewById(R.id.category);
            recyclerView=itemView.findViewById(R.id.recyclerView);
            loadingView=itemView.findViewById(R.id.loadingView);
        }
    }

}
