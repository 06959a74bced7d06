/*
 * Pages through image Uris in zoomable PhotoView slides, loading each Uri with Glide. The
 * constructor casts the Context to PhotoClickListener, so construction fails with
 * ClassCastException for a Context that does not implement it. instantiateItem adds each inflated
 * slide to the pager and returns it as the page key. isViewFromObject compares by identity, and
 * destroyItem removes that same view.
 */
package app.ui.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.caltavex.hiking.R;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoPagerAdapter extends PagerAdapter {

    public Context context;
    private LayoutInflater layoutInflater;
    public PhotoViewAttacher photoViewAttacher;
    public ArrayList<Uri> images;
    public PhotoClickListener adapter;
    public LayoutInflater mLayoutInflater;


    public PhotoPagerAdapter(Context context, ArrayList<Uri> images) {
        this.context = context;
        this.images = images;
        adapter = (PhotoClickListener) context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public boolean isViewFromObject(@NonNull final View view, @NonNull final Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return images.size();

    }

    @Override
    public void destroyItem(@NonNull final ViewGroup container, final int position, @NonNull final Object object) {
        // The cast requires the root view of layout_slide_image_view to be a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull final ViewGroup container, final int position) {
        View view =  mLayoutInflater.inflate(R.layout.layout_slide_image_view, container, false);
        ImageView imageView=view.findViewById(R.id.imageViewMain);
        PhotoView photoView=view.findViewById(R.id.photo_view);
        Glide.with(context).load(images.get(position)).into(photoView);
        // The cast assumes this adapter is attached only to a ViewPager; any other container
        // throws ClassCastException.
        ViewPager viewPager = (ViewPager) container;
        viewPager.addView(view);
        return view;


    }

    public interface PhotoClickListener {
        void viewImage(ImageView imageView);
    }

}
