package com.caltavex.hiking.Favourite;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.caltavex.hiking.R;

import app.brands.BrandsFragment;
import app.brands.FavouriteFragment;
import app.home.HomeTabsFragment;

/**
 * The user's favourites, opened from the Shopping tab: favourite brands (BrandsFragment) and
 * favourite products (FavouriteFragment) in two tabs. Each fragment loads its own list from
 * Favourite/Brands-Product/<uid> when it resumes.
 */
public class FavouriteActivity extends AppCompatActivity {

    public ViewPager viewPager;
    public TabLayout tabLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);

        HomeTabsFragment.TabsPagerAdapter adapter = new HomeTabsFragment.TabsPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new BrandsFragment(), "Brands");
        // No category filter: every favourite product is shown.
        adapter.addFragment(new FavouriteFragment(null), "Products");
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }
}
