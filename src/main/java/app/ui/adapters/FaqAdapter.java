/*
 * Lists FAQ questions; each answer stays hidden until its question is tapped and hides again on
 * the next tap. On expanding, the raw answer is styled in two passes. setHead1 bolds the text
 * between the first "$#" and "#$" and removes both markers. setHeadSteps then bolds "Step n:"
 * labels, which onBindViewHolder counts beforehand. Both passes start from the raw answer string
 * and each sets the view's text, so when step labels exist the step styling is what stays on
 * screen.
 */
package app.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caltavex.hiking.R;

import app.model.FaqItem;
import app.model.TextRange;

import java.util.ArrayList;
import java.util.List;

public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.FaqViewHolder> {
    public List<FaqItem> arrayList;
    public Context context;

    public FaqAdapter(Context context, ArrayList<FaqItem> arrayList){
        this.arrayList=arrayList;
        this.context=context;
    }


    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Bolds start..end, then deletes both markers; the builder shrinks the span as text inside it
     * is removed. Example "a$#Hi#$b": start 1 and end 5 put bold over "$#Hi". Removing 1..3 leaves
     * "aHi#$b" with bold over "Hi". The text has moved left by 2, so the closing marker now sits
     * at end-2..end, and removing 3..5 gives "aHib".
     */
    private void setColorInText(TextView textView, String text, int start, int end) {

        SpannableStringBuilder builder=new SpannableStringBuilder(text);
        builder.setSpan(new android.text.style.StyleSpan(Typeface.BOLD),start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.replace(start,start+2,"");
        builder.replace(end-2,end,"");
        textView.setText(builder);

    }

    private void setHead1(TextView textView, String text){

        String header_1="$#";
        String header_2="#$";

        int start_h1=text.indexOf(header_1);
        int end_h1=text.indexOf(header_2);


        // no complete pair of bold markers, or the closing marker does not follow the opening one
        if (start_h1==-1 || end_h1==-1 || end_h1<start_h1+2){
            // For example "$#$" finds "#$" at 1, which is less than 0+2, so it lands here and is
            // shown unstyled.
            textView.setText(text);
        }
        else
        {
            // Only the first pair is handled.
            setColorInText(textView,text,start_h1,end_h1);
        }

    }

    /**
     * Bolds the labels "Step 1:" through "Step i:", each at its first occurrence only. Labels from
     * 10 up are 8 characters long, so only "Step 10" without the colon is covered. Only numbers 1
     * to i are looked up: if the answer holds just "Step 2:" and "Step 3:", i is 2 and only "Step
     * 2:" is bolded.
     */
    private void setHeadSteps(TextView textView, String text,int i){

        ArrayList<TextRange> arrayList=new ArrayList<>();


        // each "Step n:" label is made bold over its first 7 characters
        for (int j = 1; j <=i; j++) {
            String step="Step "+j+":";
            int start=text.indexOf(step);
            int end=start+7;
            if (start==-1 || end==-1)
            {
                // A missing label shows the plain text for now, but any labels that were found
                // replace it through setHeadStepsColor below.
                textView.setText(text);
            }else
            {
                TextRange textRange=new TextRange(start,end);
                arrayList.add(textRange);
            }
        }

        if (arrayList.size()>0)
            setHeadStepsColor(textView,text,arrayList);

    }

    private void setHeadStepsColor(TextView textView, String text,ArrayList<TextRange> arrayList){

        SpannableStringBuilder builder=new SpannableStringBuilder(text);

        for (int i = 0; i <arrayList.size(); i++) {
            builder.setSpan(new android.text.style.StyleSpan(Typeface.BOLD),arrayList.get(i).getStart(),arrayList.get(i).getEnd(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(builder);

    }

    @Override
    public void onBindViewHolder(final FaqViewHolder holder, int position) {
        final FaqItem custom = arrayList.get(position);

        holder.q1.setText(custom.getQuestion());
        // Collapsed on every bind, because the holder may come from a row whose answer was
        // expanded; the answer text itself is set only on expanding.
        holder.a1.setVisibility(View.GONE);

        holder.q1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.a1.getVisibility()!=View.VISIBLE){
                    holder.a1.setVisibility(View.VISIBLE);

                    setHead1(holder.a1,custom.getAnswer());
                    int count=0;
                    // Counts which of the labels "Step 1:" to "Step 30:" occur; labels numbered
                    // past 30 are never counted.
                    for (int i = 1; i <=30; i++) {
                        String temp_step="Step "+i+":";
                        if (custom.getAnswer().contains(temp_step))
                            count++;
                    }
                    if (count>0)
                        setHeadSteps(holder.a1,custom.getAnswer(),count);

                } else holder.a1.setVisibility(View.GONE);

            }
        });


    }

    @Override
    public FaqViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_faq,parent,false);
        return new FaqViewHolder(view);
    }

    public class FaqViewHolder extends RecyclerView.ViewHolder{

        public TextView q1,a1;
        public RecyclerView recyclerView;

        public FaqViewHolder(View itemView) {
            super(itemView);

            q1=itemView.findViewById(R.id.q1);
            a1=itemView.findViewById(R.id.a1);
            recyclerView=itemView.findViewById(R.id.recyclerView);
        }
    }

}
