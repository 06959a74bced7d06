/*
 * Pages through a list of image Uris, loading each with Glide into an inflated slide and reporting
 * taps to the hosting Context. The constructor casts that Context to ImageClickListener, so a
 * Context that does not implement it throws ClassCastException at construction. instantiateItem
 * adds the slide to the container and returns that same view as the page key. isViewFromObject
 * matches by identity, and destroyItem removes the view.
 */
package app.ui.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.caltavex.hiking.R;

import java.util.ArrayList;
import java.util.Objects;

public class ImagePagerAdapter extends PagerAdapter {

    public Context context;
    public ArrayList<Uri> images;
    public ImageClickListener adapter;
    public LayoutInflater mLayoutInflater;

    public ImagePagerAdapter(Context context, ArrayList<Uri> images) {
        this.context = context;
        this.images = images;
        adapter = (ImageClickListener) context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public boolean isViewFromObject(@NonNull final View view, @NonNull final Object object) {
        return view == ((LinearLayout) object);
    }

    @Override
    public int getCount() {
        return images.size();

    }

    @Override
    public void destroyItem(@NonNull final ViewGroup container, final int position, @NonNull final Object object) {
        container.removeView((LinearLayout) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull final ViewGroup container, final int position) {
        View itemView = mLayoutInflater.inflate(R.layout.layout_slide_image, container, false);
        ImageView imageView = itemView.findViewById(R.id.imageViewMain);
        Glide.with(context)
                .load(images.get(position)).into(imageView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The host receives the whole list and the tapped index, not just the single Uri.
                adapter.viewImage(images, position);

            }
        });
        Objects.requireNonNull(container).addView(itemView);


        return itemView;

    }

    /**
     * Must be implemented by the Context passed to the constructor.
     */
    public interface ImageClickListener {
        void viewImage(ArrayList<Uri> images, int position);
    }
}
