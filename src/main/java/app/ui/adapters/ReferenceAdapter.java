/*
 * Lists reference categories, and under each one shows the terms read from Firebase Realtime
 * Database at REFERENCE/terms whose referenceid matches the category id. isQAExist tags the row
 * with the category id, clears old terms, queries once, sorts the replies by position and passes
 * them to setQA. setQA adds one TextView per term, bolding a span marked by "$#" and "#$". Term
 * views carry a fixed tag, so removeTerms deletes only those and leaves the row's other children
 * in place.
 */
package app.ui.adapters;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caltavex.hiking.R;

import app.model.ReferenceCategory;
import app.model.ReferenceTerms;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ReferenceAdapter extends RecyclerView.Adapter<ReferenceAdapter.ReferenceViewHolder> {
    public Context context;
    /**
     * Root path passed to getReference. The terms are read from its "terms" child.
     */
    public String REFERENCE;
    public List<ReferenceCategory> arrayList;
    /**
     * Marks the TextViews this adapter adds, so they can be told apart from the layout's own
     * children.
     */
    private static final String TERM_TAG = "term";

    public ReferenceAdapter(Context context, ArrayList<ReferenceCategory> arrayList,String str) {
        this.arrayList = arrayList;
        this.context = context;
        this.REFERENCE = str;
    }


    @NonNull
    @Override
    public ReferenceAdapter.ReferenceViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_refer, viewGroup, false);

        return new ReferenceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ReferenceViewHolder holder, int position) {

        ReferenceCategory referenceCategory = arrayList.get(position);
        holder.category.setText(referenceCategory.getCategory());
        // Terms are loaded asynchronously into the row's LinearLayout after the category title is
        // set.
        isQAExist(referenceCategory.getId(), holder.layout);


    }

    /**
     * Loads and shows the terms for one category. The row's old terms are removed at once, so a
     * recycled row does not show another category's terms while the query is pending.
     */
    private void isQAExist(final String reference_id, final LinearLayout layout) {

        final ArrayList<ReferenceTerms> faqqaArrayList = new ArrayList<>();
        faqqaArrayList.clear();
        // The category id is stored on the layout so the callback can tell whether the row has
        // been rebound.
        layout.setTag(reference_id);
        removeTerms(layout);
        FirebaseDatabase.getInstance().getReference(REFERENCE)
                .child("terms")
                .orderByChild("referenceid")
                .equalTo(reference_id)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // The comparison uses != against the same reference_id reference that was
                        // stored as the tag, so only a reply for the current binding is used.
                        if (layout.getTag() != reference_id) {
                            return;
                        }
                        // With no matching terms nothing is added, and the row shows only its
                        // category title.
                        if (dataSnapshot.exists()) {
                            for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {

                                ReferenceTerms faqqa = postSnapshot.getValue(ReferenceTerms.class);
                                faqqaArrayList.add(faqqa);

                            }
                            // Terms are ordered by comparing their position strings
                            // alphabetically, ignoring case, not by any numeric value.
                            Collections.sort(faqqaArrayList, new Comparator<ReferenceTerms>() {
                                @Override
                                public int compare(ReferenceTerms referenceTerms, ReferenceTerms t1) {
                                    return referenceTerms.getPosition().compareToIgnoreCase(t1.getPosition());
                                }
                            });
                            setQA(faqqaArrayList, layout);
                        }

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });


    }

    /**
     * Removes existing term views again before adding, because another reply may have filled the
     * layout since isQAExist cleared it.
     */
    private void setQA(ArrayList<ReferenceTerms> referenceTermsArrayList, LinearLayout layout) {

        removeTerms(layout);
        for (int i = 0; i < referenceTermsArrayList.size(); i++) {

            TextView question = new TextView(context);
            String terms = referenceTermsArrayList.get(i).getTerms();
            int pos1 = terms.indexOf("$#");
            int pos2 = terms.indexOf("#$");

            // Bolding needs both markers. If either is missing, or the closing marker does not
            // follow the opening one, the term is shown as plain text, with any marker left
            // visible. Only the first "$#" and the first "#$" are looked at.
            if ((pos1 == -1 && pos2 == -1) || (pos1 == -1) || (pos2 == -1) || (pos2 < pos1 + 2)) {
                question.setText(referenceTermsArrayList.get(i).getTerms());
            } else {
                SpannableStringBuilder spannableStringBuilder = setColorInText(terms, pos1, pos2);
                question.setText(spannableStringBuilder);
            }
            // setPadding takes pixels: 20 on the left, 10 on the right and bottom, and none on
            // top.
            question.setPadding(20, 0, 10, 10);
            question.setTag(TERM_TAG);

            layout.addView(question);

        }

    }


    /**
     * Walks the children from last to first, so removing one does not shift the indices still to
     * be visited.
     */
    private void removeTerms(LinearLayout layout) {
        for (int i = layout.getChildCount() - 1; i >= 0; i--) {
            if (TERM_TAG.equals(layout.getChildAt(i).getTag())) {
                layout.removeViewAt(i);
            }
        }
    }

    // Makes the text between the "$#" and "#$" markers bold and removes both markers.
    private SpannableStringBuilder setColorInText(String text, int startPos, int endPos) {

        // For example, with "a$#bold#$c", startPos is 1 and endPos is 7. The bold span first
        // covers "$#bold". Deleting the opening marker gives "abold#$c", and the span moves to
        // "bold". The closing marker now sits at 5 to 7, which is endPos minus 2 to endPos, and
        // removing it leaves "aboldc" with "bold" in bold.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        StyleSpan b = new StyleSpan(android.graphics.Typeface.BOLD);
        spannableStringBuilder.setSpan(b, startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        // The opening marker must be removed first. The closing marker's indices on the next line
        // assume the text has already shifted left by two.
        spannableStringBuilder.replace(startPos, startPos + 2, "");
        spannableStringBuilder.replace(endPos - 2, endPos, "");
        return spannableStringBuilder;
    }


    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ReferenceViewHolder extends RecyclerView.ViewHolder {

        public TextView category;
        public LinearLayout layout;


        public ReferenceViewHolder(@NonNull View itemView) {
            super(itemView);

            category = itemView.findViewById(R.id.category);
            layout = itemView.findViewById(R.id.layout);


        }
    }
}
