package com.caltavex.hiking.Feelings;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.caltavex.hiking.R;

import app.home.HomeTabsFragment;
import app.picker.ActivityFragment;
import app.picker.FeelingFragment;

/**
 * Picker of a feeling or an activity for a new post, opened by PostStory for result 1011. The two
 * tabs are FeelingFragment and ActivityFragment; a tap in either sets the result (code,
 * feelingString, feelingImageString, suffix) and closes this screen. Back returns no result.
 * PostStory sends the current choice (feelingString, feelingImageString, code) when it is
 * changed: its tab opens first and the choice is shown above the tabs.
 */
public class FeelingActivity extends AppCompatActivity {

    /** the "code" FeelingFragment sends; ActivityFragment sends 10112 */
    public static final int CODE_FEELING = 10111;
    public static final int CODE_ACTIVITY = 10112;

    public ViewPager viewPager;
    public TabLayout tabLayout;
    public TextView current;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feeling);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        current = findViewById(R.id.current);

        HomeTabsFragment.TabsPagerAdapter adapter = new HomeTabsFragment.TabsPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new FeelingFragment(), "Feelings");
        adapter.addFragment(new ActivityFragment(), "Activities");
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        String feelingString = getIntent().getStringExtra("feelingString");
        int code = getIntent().getIntExtra("code", CODE_FEELING);
        if (feelingString != null && !feelingString.isEmpty()) {
            current.setText(feelingString);
            current.setVisibility(View.VISIBLE);
        } else {
            current.setVisibility(View.GONE);
        }
        viewPager.setCurrentItem(code == CODE_ACTIVITY ? 1 : 0);
    }
}
