/*
 * Binds a list of SettingStep entries to rows that show a caption, with its leading part in bold,
 * and an image decoded from the app's assets. onBindViewHolder reads each step's text and picture
 * name, and only the final row reveals an enable button. The list object is held as given, so its
 * contents at bind time decide what is shown.
 */
package app.hiking.settings;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caltavex.hiking.R;

import app.model.SettingStep;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SettingsImageAdapter extends RecyclerView.Adapter<SettingsImageAdapter.SettingViewHolder> {

    public Context context;
    public List<SettingStep> arrayList;

    public SettingsImageAdapter(ArrayList<SettingStep> arrayList, Context ctx) {
        this.arrayList = arrayList;
        context = ctx;
    }

    public class SettingViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public ImageView imageView;
        public Button enable;

        public SettingViewHolder(@NonNull View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.textView);
            imageView = itemView.findViewById(R.id.imageView);
            enable = itemView.findViewById(R.id.enable);
        }
    }

    /**
     * Wraps the whole text and applies a bold StyleSpan to the characters from start up to, but
     * not including, end.
     */
    private void setColorInText(TextView textView, String text, int start, int end) {
        Spannable str;
        str = new SpannableStringBuilder(text);
        str.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(str);
    }

    // Shows the part before the first ':' in bold
    private void setHead1(TextView textView, String text) {
        // For "Step 2: Tap", indexOf returns 6, so "Step 2" is bold and the colon and the rest
        // stay plain; text with no colon is shown unstyled.
        int end = text.indexOf(":");
        if (end == -1) {
            textView.setText(text);
        } else {
            setColorInText(textView, text, 0, end);
        }
    }

    @NonNull
    @Override
    public SettingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_dialog_box3_adapter, parent, false);
        return new SettingViewHolder(view);
    }

    public Bitmap getBitmapFromAssets(String nameOfPic) {
        AssetManager assetManager = context.getAssets();
        Bitmap bitmap = null;
        try {
            // The ".jpg" suffix is added here, so step picture names are asset paths without an
            // extension; a missing file is logged and the method returns null.
            InputStream istr = assetManager.open(nameOfPic + ".jpg");
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;

    }

    @Override
    public void onBindViewHolder(@NonNull SettingViewHolder holder, int position) {
        setHead1(holder.textView, arrayList.get(position).getText());
        // A null bitmap from a missing asset leaves the ImageView without an image.
        holder.imageView.setImageBitmap(getBitmapFromAssets(arrayList.get(position).getPicName()));

        // Example: with four steps, only position 3 satisfies 3 + 1 == 4.
        if (position + 1 == arrayList.size()) {
            holder.enable.setVisibility(View.VISIBLE);

            holder.enable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context, "clicked", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // Every other row must hide the button because holders are recycled, and a holder
            // previously bound as the last row would still show it.
            holder.enable.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

}
