/*
 * Turns a list of ads into pager pages. The ViewPager asks getCount for the number of pages, calls
 * instantiateItem to build and attach an ImageView for a position, and calls destroyItem to detach
 * it. isViewFromObject matches each page to the key that instantiateItem returned.
 */
package app.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * One page per ad, showing the ad's image. Taps are left to the pager, which knows the current
 * page.
 */
public class AdsPagerAdapter extends PagerAdapter {

    public Context context;
    /**
     * Read again on every getCount and instantiateItem call, so a caller that changes this list
     * must call notifyDataSetChanged.
     */
    public ArrayList<AdsItem> adsList;

    public AdsPagerAdapter(Context context, ArrayList<AdsItem> adsList) {
        this.context = context;
        this.adsList = adsList;
    }

    @Override
    public int getCount() {
        return adsList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page view itself is the key, so an identity check is enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // FIT_XY stretches the picture to fill the page and ignores its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        Glide.with(context).load(adsList.get(position).getImageUri()).into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // object is the ImageView returned by instantiateItem, so the cast holds.
        container.removeView((View) object);
    }
}
