/*
 * Hosts two tabs, HiCoin and Cashback, and a rotating ads banner. It also marks the bottom
 * navigation item and picks the notification icon from the session's stored flag. The tabs are
 * created first, at the position given by the "whichActivity" argument. Ads are then requested,
 * and when they arrive a Timer advances the banner on the UI thread at the first ad's duration.
 * The timer is cancelled when an ad is clicked or the view is destroyed.
 */
package app.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.caltavex.hiking.AdsActivities.ClickableViewPager;
import com.caltavex.hiking.R;
import com.caltavex.hiking.activity.NotifiActivity;

import app.storage.UserSessionPrefs;

import app.ads.AdsApi;
import app.ads.AdsCallback;
import app.ads.AdsItem;
import app.ads.AdsPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A simple {@link Fragment} subclass.
 */
public class HomeTabsFragment extends Fragment {

    public HomeTabsFragment() {
        // Required empty public constructor
    }

    public UserSessionPrefs session;
    public String uid, accountId;
    public ClickableViewPager viewPagerView;
    public View view , adsLayout;
    public Timer timerAds;
    public boolean notifyIcon;
    public ImageView notificationBtn;

    /**
     * This is the rotation interval in milliseconds. It is used when the first ad gives no usable
     * duration.
     */
    public long adsDelay = 5000;
    public int currentIndexOfAds = 0;
    /**
     * This is the tab to open: 0 is HiCoin and 1 is Cashback. It stays 0 when no arguments are
     * given.
     */
    public int position = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_activity_cashback_fragment, container, false);

        // get position from arguments
        try {
            if (getArguments()!=null) {
                position = getArguments().getInt("whichActivity");
            }
        } catch (NullPointerException e) {
            position = 0;
        }

        // The host activity's layout must contain this bottom navigation view, or the calls below
        // throw.
        BottomNavigationView navigationView = getActivity().findViewById(R.id.navigation);

        MenuItem homeItem = navigationView.getMenu().findItem(R.id.navigation_activity);
        homeItem.setChecked(true);

        Toolbar toolbar = view.findViewById(R.id.toolbar);

        notificationBtn = toolbar.findViewById(R.id.notification);

        session = new UserSessionPrefs(getActivity());
        HashMap<String, String> user = session.getUserDetails();
        uid = user.get("uid");
        accountId = user.get("accountID");

        notifyIcon = (boolean)session.getNotify().get("currentDuration");
        if (notifyIcon) {
            notificationBtn.setImageResource(R.drawable.notification_unread);
        } else {
            notificationBtn.setImageResource(R.drawable.notification);
        }

        notificationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), NotifiActivity.class);
                startActivity(intent);
            }
        });

        // Tabs are set up before the ads, which are fetched only after viewPagerView is found,
        // because the callback uses that view.
        initViewPager(position);

        adsLayout = view.findViewById(R.id.layout);
        viewPagerView = adsLayout.findViewById(R.id.viewPager);
        getAdsActivity();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cancelling the timer stops scheduled posts to a pager whose view is being torn down.
        if (timerAds != null) {
            timerAds.cancel();
            timerAds = null;
        }
        super.onDestroyView();
    }

    /*
     * getAdsActivity - load the ads for this screen
     * */
    private void getAdsActivity() {
        AdsApi ads = new AdsApi();
        ads.getAdsActivity("CODE-1003", new AdsCallback() {
            @Override
            public void onCallback(final ArrayList<AdsItem> adsList) {
                try {
                    // An empty list hides the banner. So does any RuntimeException, including one
                    // from a null list.
                    if (adsList.size() > 0) {
                        viewPagerView.setVisibility(View.VISIBLE);
                        setViewPager(adsList);
                    } else {
                        viewPagerView.setVisibility(View.GONE);
                    }
                } catch (RuntimeException e) {
                    viewPagerView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initViewPager(int position) {
        ViewPager viewPager = view.findViewById(R.id.viewPage);
        TabLayout tabLayout = view.findViewById(R.id.tabLayout);


        // The child fragment manager ties the tab fragments to this fragment's lifecycle.
        TabsPagerAdapter adapter = new TabsPagerAdapter(getChildFragmentManager());
        // The order of the calls sets the tab indexes, which matter for position.
        adapter.addFragment(new WalletFragment(), "HiCoin");
        adapter.addFragment(new CashbackWalletFragment(), "Cashback");

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(position);
    }

    private void setViewPager(final ArrayList<AdsItem> adsList) {

        AdsPagerAdapter adapter = new AdsPagerAdapter(getActivity(), adsList);
        viewPagerView.setAdapter(adapter);

        try {
            timerAds = new Timer();
        } catch (NullPointerException e) {

        }
        try {
            // The interval comes from the first ad. An empty list throws here, and the interval
            // falls back to 5000.
            adsDelay = adsList.get(0).getDuration();
        }catch (RuntimeException e)
        {
            adsDelay = 5000;
        }


        // A click stops the rotation, then opens the ad at the current page with its id, activity
        // code and the click time.
        viewPagerView.setOnViewPagerClickListener(new ClickableViewPager.OnViewPagerClickListener() {
            @Override
            public void onViewPagerClick(ViewPager v) {
                try {
                    int position = v.getCurrentItem();
                    try {
                        // cancel the ads timer.
                        if (timerAds != null) {
                            timerAds.cancel();
                            timerAds = null;
                        }
                    }catch (RuntimeException e) {

                    }
                    if (adsList != null) {
                        long timeMillis = System.currentTimeMillis();
                        AdsApi ads = new AdsApi();
                        ads.intentUrl(getActivity(), adsList.get(position).getUrl(), adsList.get(position).getAdsId(), adsList.get(position).getActivityCode(),timeMillis);
                    }
                }catch (RuntimeException e)
                {

                }
            }
        });

        // Timer tasks run on a background thread, so the page change is posted to the view's
        // thread. The first rotation comes after 4000 ms, then one every adsDelay.
        timerAds.schedule(new TimerTask() {
            @Override
            public void run() {
                viewPagerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // This wraps after the last ad. With 3 ads, the index goes 0→1→2, and at 2
                        // the check 2+2 > 3 resets it to 0.
                        if (currentIndexOfAds + 2 > adsList.size())
                            currentIndexOfAds = 0;
                        else
                            currentIndexOfAds++;
                        viewPagerView.setCurrentItem(currentIndexOfAds);
                    }
                });

            }
        }, 4000, adsDelay);

    }


    /**
     * Fragments and titles are parallel lists of equal length, kept in step by addFragment, and a
     * page position indexes both.
     */
    public static class TabsPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> fragments = new ArrayList<>();

        private ArrayList<String> titles = new ArrayList<>();

        public TabsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * Call this before the adapter is attached, because nothing here notifies the pager of
         * additions.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            // This returns the instance created up front. FragmentPagerAdapter calls it only when
            // its manager has no fragment for that position.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
