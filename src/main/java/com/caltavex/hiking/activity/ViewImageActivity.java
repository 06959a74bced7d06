/*
 * Shows a swipeable pager over the image Uris passed in the "uri" extra, opening at the index
 * given by the "position" extra. PhotoPagerAdapter supplies the pages; onCreate adds one dot
 * ImageView per page to SliderDots, lights the first, and a page-change listener relights the dot
 * of the selected page. The adapter's click callback, viewImage, does nothing here.
 */
package com.caltavex.hiking.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.caltavex.hiking.R;

import app.ui.adapters.PhotoPagerAdapter;

import java.util.ArrayList;

public class ViewImageActivity extends AppCompatActivity implements PhotoPagerAdapter.PhotoClickListener {
    public MyViewPager viewPager;
    public LinearLayout SliderDots;
    public PhotoPagerAdapter mViewPagerAdapter;
    public ArrayList<Uri> uriArrayList;
    /**
     * Index of the page to open, from the "position" extra, defaulting to 0.
     */
    public int position;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);
        uriArrayList=new ArrayList<>();
        viewPager = findViewById(R.id.viewPager);
        SliderDots = findViewById(R.id.SliderDots);
        try {
            position=getIntent().getIntExtra("position",0);
            uriArrayList=getIntent().getParcelableArrayListExtra("uri");
            mViewPagerAdapter = new PhotoPagerAdapter(this,uriArrayList);
            viewPager.setAdapter(mViewPagerAdapter);

            int dotscount;
            try {
                dotscount = mViewPagerAdapter.getCount();
                // A single image needs no indicator, so the dot row is removed from the layout.
                if(dotscount==1){
                    SliderDots.setVisibility(View.GONE);
                }
                final ImageView[] dots = new ImageView[dotscount];
                for (int i = 0; i < dotscount; i++) {
                    dots[i] = new ImageView(this);
                    dots[i].setImageDrawable(getDrawable(R.drawable.rectangle_off));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                            (LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);

                    dots[i].setLayoutParams(params);
                    SliderDots.addView(dots[i], params);
                }
                // Guard against an empty array when the adapter reports no pages.
                if (dotscount > 0) {
                    dots[0].setImageDrawable(getDrawable(R.drawable.rectangle_on));
                }

                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }
                    @Override
                    public void onPageSelected(int position) {
                        try {
                            // The listener's own position parameter hides the field. All dots go
                            // off, then the selected one goes on; with three pages and page 2
                            // selected, dots 0 and 1 are off and dot 2 is on.
                            for (int i = 0; i < dotscount; i++) {
                                dots[i].setImageDrawable(getDrawable(R.drawable.rectangle_off));}
                            dots[position].setImageDrawable(getDrawable(R.drawable.rectangle_on));
                        } catch (IllegalArgumentException e) {e.printStackTrace();}
                    }
                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
                // Opens at the image that was tapped; the listener above moves the lit dot there.
                viewPager.setCurrentItem(position);
            }catch (NullPointerException |IllegalArgumentException e){e.printStackTrace();}
        }catch (NullPointerException |IllegalArgumentException e){e.printStackTrace();}
    }

    /**
     * Required by PhotoPagerAdapter.PhotoClickListener; a tapped image causes no action on this
     * screen.
     */
    @Override
    public void viewImage(ImageView imageView) {

    }
}
