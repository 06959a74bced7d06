/*
 * Shows each TermsItem value as a row of text and bolds one marked section. setQA looks for a "$#"
 * start marker and a "#$" end marker, and setColorInText applies bold to the text between them and
 * removes both markers.
 */
package app.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caltavex.hiking.R;

import app.model.TermsItem;

import java.util.ArrayList;
import java.util.List;

public class QaAdapter extends RecyclerView.Adapter <QaAdapter.CategoryHolder>{

    public List<TermsItem> arrayList;
    public Context context;

    public QaAdapter(Context context, ArrayList<TermsItem> arrayList){
        this.arrayList=arrayList;
        this.context=context;
    }

    @Override
    public QaAdapter.CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_product_terms_instructions, parent, false);
        return new QaAdapter.CategoryHolder(view);
    }

    @Override
    public void onBindViewHolder(QaAdapter.CategoryHolder holder, int position) {
        // Only the item's value string is bound; setQA decides between styled and plain text.
        TermsItem cardItem = arrayList.get(position);
        String name = cardItem.getValue();
        setQA(name,holder.category);
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class CategoryHolder extends RecyclerView.ViewHolder {

        public TextView category;

        public CategoryHolder(View itemView) {
            super(itemView);
            category = itemView.findViewById(R.id.category);
        }
    }

    // Bolds the text between the "$#" and "#$" markers and removes the markers
    private SpannableStringBuilder setColorInText(String stringOp, int start, int end) {
        // The bold span is set before the markers are cut, and SpannableStringBuilder.replace
        // shrinks the span with the text. For "a$#bc#$d" (start 1, end 5), cutting [1,3) gives
        // "abc#$d" with "bc" bold, and cutting [3,5) then gives "abcd".
        SpannableStringBuilder cs = new SpannableStringBuilder(stringOp);
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);

        cs.setSpan(boldSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Removing the start marker first shifts the end marker left by 2, so it is cut at end-2
        // to end.
        cs.replace(start, start + 2, "");
        cs.replace(end - 2, end, "");
        return cs;
    }

    private void setQA(String text,TextView category){
        int start = text.indexOf("$#");
        int stop =  text.indexOf("#$");
        // Bolding needs both markers, with the end marker starting at least 2 characters after the
        // start marker so they do not overlap; "$#$" (start 0, stop 1) is shown as plain text with
        // the markers left in. Only the first pair of markers is handled.
        if (start != -1 || stop != -1) {
            if (start != -1 && stop >= start + 2) {
                SpannableStringBuilder cs = setColorInText(text, start, stop);
                category.setText(cs);
            }else {
                category.setText(text);
            }
        }else {
            category.setText(text);
        }

        // The padding is set in raw pixels on every bind.
        category.setPadding(20,0,10,10);
    }

}
