/*
 * Builds the shopping tab. It marks the shopping item in the host activity's bottom navigation,
 * sets the toolbar icons from session data, and fills three areas from one-off Firebase Realtime
 * Database reads and an ads API. onCreateView wires the taps that open other activities and starts
 * the ad pager. onResume re-reads the active categories, the active companies and the user's
 * favourite state each time the tab returns. The ad pager is advanced by a java.util.Timer whose
 * task posts page changes to the UI thread; that timer is shared by setViewPager, the pager's
 * click listener and onDestroyView.
 */
package app.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.caltavex.hiking.AdsActivities.ClickableViewPager;
import com.caltavex.hiking.Favourite.FavouriteActivity;
import com.caltavex.hiking.R;
import com.caltavex.hiking.activity.FilterActivity;
import com.caltavex.hiking.activity.NotifiActivity;
import com.caltavex.hiking.activity.ShoppingActivity;

import androidx.recyclerview.widget.DefaultItemAnimator;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import app.ads.AdsApi;
import app.ads.AdsCallback;
import app.ads.AdsItem;
import app.ads.AdsPagerAdapter;
import app.model.Company;
import app.model.CategoryItem;
import app.storage.UserSessionPrefs;
import app.ui.adapters.CategoryAdapter2;
import app.ui.adapters.CompanySearchAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ShoppingFragment extends Fragment {
    public UserSessionPrefs session;
    public CardView cardview;
    public LinearLayoutManager layoutManager;
    public RecyclerView recyclerView,categoryRecyclerView;
    public FloatingActionButton filterBtn;
    public CompanySearchAdapter dataAdapter;
    public ArrayList<Company> arrayList;
    public String date;
    public View view;
    public ImageButton favourite;
    public CategoryAdapter2 adapter;
    public ArrayList<String> categoryIdList = new ArrayList<>();
    public HashMap<String, String> imageMap = new HashMap<>();
    public View adsLayout;
    public ClickableViewPager viewPagerView;
    /**
     * Auto-advance period in milliseconds: the first ad's duration, or 5000 when reading it
     * throws.
     */
    public long adsDelay;
    /**
     * The one timer that drives ad rotation. setViewPager replaces it, and both an ad tap and
     * onDestroyView cancel and clear it.
     */
    public Timer timerAds;
    /**
     * Page that rotation last moved to. It is not reset when setViewPager installs a new list.
     */
    public int currentIndexOfAds = 0;
    public ImageView notificationBtn;
    public boolean notifyIcon;
    public String uid;

    public ShoppingFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_shopping,container,false);
        //Bottom Navigation
        BottomNavigationView navigation = getActivity().findViewById(R.id.navigation);
        Menu menu = navigation.getMenu();
        MenuItem menuItem = menu.findItem(R.id.navigation_shopping);
        menuItem.setChecked(true);

        session=new UserSessionPrefs(getActivity());
        Toolbar toolbar = view.findViewById(R.id.toolbar);

        notificationBtn = toolbar.findViewById(R.id.notification);
        favourite = toolbar.findViewById(R.id.favourite);
        // The unread or plain notification icon is chosen from the session value stored under
        // currentDuration, read once per view creation.
        notifyIcon = (boolean) session.getNotify().get("currentDuration");
        if(notifyIcon)
        {
            notificationBtn.setImageResource(R.drawable.notification_unread);
        } 
        else
        {
            notificationBtn.setImageResource(R.drawable.notification);
        }
        notificationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NotifiActivity.class);
                startActivity(intent);
            }
        });

        HashMap<String, String> userDetails = session.getUserDetails();
        // uid may be null; checkFavourite then skips its query.
        uid = userDetails.get("uid");
        final Calendar c = Calendar.getInstance();
        // The pattern writes the month without padding and the day padded to two digits.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-dd", Locale.getDefault());
        date =format.format(c.getTime());

        cardview = view.findViewById(R.id.cardview);
        filterBtn=view.findViewById(R.id.filterBtn);
        recyclerView=view.findViewById(R.id.recyclerView);
        categoryRecyclerView=view.findViewById(R.id.categoryRecyclerView);
        arrayList = new ArrayList<>();

        cardview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getActivity(), ShoppingActivity.class);
                startActivity(intent);
            }
        });

        filterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), FilterActivity.class);
                startActivity(intent);
            }
        });

        favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), FavouriteActivity.class);
                startActivity(intent);
            }
        });
        // The pager must be found before getAdsActivity runs, because the ads callback and the
        // timer task both use viewPagerView.
        adsLayout = view.findViewById(R.id.layout);
        viewPagerView = adsLayout.findViewById(R.id.viewPager);
        getAdsActivity();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume issues all three single-value reads again, so changes made in the activities
        // opened from here show on return.
        categoryList();
        recycler1();
        checkFavourite();
    }

    @Override
    public void onDestroyView() {
        // Cancelling here stops the timer thread from posting page changes to a pager whose view
        // has been destroyed.
        if (timerAds != null) {
            timerAds.cancel();
            timerAds = null;
        }
        super.onDestroyView();
    }

    /**
     * Reads Category/List once and keeps only items whose status is true. It sorts them by
     * position text, ignoring case, and reverses the result before handing it to CategoryAdapter2.
     * The recycler is hidden when the node is missing or no item is active.
     */
    private void categoryList() {
        final ArrayList<CategoryItem> categoryIdList = new ArrayList<>();
        categoryIdList.clear();
        FirebaseDatabase.getInstance().getReference().child("Category").child("List").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        // map the child's raw value to the model class
                        CategoryItem categoryItem = ds.getValue(CategoryItem.class);
                        if (categoryItem.isStatus()) {
                            categoryIdList.add(categoryItem);
                        }
                    }

                    Collections.sort(categoryIdList, new Comparator<CategoryItem>() {
                        @Override
                        public int compare(CategoryItem v1, CategoryItem v2) {
                            return v1.getPosition().compareToIgnoreCase(v2.getPosition());
                        }
                    });
                    if (categoryIdList.size() > 0) {
                        categoryRecyclerView.setVisibility(View.VISIBLE);
                        // The list is reversed only when it is non-empty. The layout manager below
                        // is also built with reverseLayout true, so the order on screen combines
                        // both reversals.
                        Collections.reverse(categoryIdList);
                    } else {
                        categoryRecyclerView.setVisibility(View.GONE);
                    }
                    categoryRecyclerView.setHasFixedSize(true);
                    LinearLayoutManager layoutManager1 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true);
                    categoryRecyclerView.setLayoutManager(layoutManager1);
                    layoutManager1.setStackFromEnd(true);

                    adapter = new CategoryAdapter2(categoryIdList, getActivity());
                    categoryRecyclerView.setAdapter(adapter);
                    // The cache size equals the item count, so bound category views are kept
                    // instead of rebound while scrolling.
                    categoryRecyclerView.setItemViewCacheSize(categoryIdList.size());
                } else {
                    categoryRecyclerView.setVisibility(View.GONE);
                }
            }

            // A cancelled read leaves the category row as it was.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Sets the favourite icon from whether Favourite/Brands-Product/<uid> exists. With no uid, no
     * query runs and the icon keeps its current background.
     */
    private void checkFavourite() {
        Query databaseReference = null;
        DatabaseReference firebaseDatabase = FirebaseDatabase.getInstance().getReference();
        if (uid != null) {
            databaseReference = firebaseDatabase.child("Favourite/Brands-Product").child(uid);
        }
        if (databaseReference != null) {
            databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        // The icon follows the exists() result of the user's node under
                        // Favourite/Brands-Product.
                        favourite.setBackgroundResource(R.drawable.ic_fav_on);
                    } else {
                        favourite.setBackgroundResource(R.drawable.ic_favourite_off);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }

    /**
     * Requests the ads for code CODE-1002 and shows the pager only when the returned list has
     * entries. Any RuntimeException, including one from a null list or from setViewPager, hides
     * the pager instead.
     */
    private void getAdsActivity() {
        AdsApi adsApi = new AdsApi();
        adsApi.getAdsActivity("CODE-1002", new AdsCallback() {
            @Override
            public void onCallback(final ArrayList<AdsItem> adsList) {
                try {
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

    private void setViewPager(final ArrayList<AdsItem> adsList) {
        AdsPagerAdapter pagerAdapter = new AdsPagerAdapter(getActivity(), adsList);
        viewPagerView.setAdapter(pagerAdapter);

        // Cancelling the earlier timer stops a repeated load from running two rotations at once.
        if (timerAds != null) {
            timerAds.cancel();
        }
        try {
            timerAds = new Timer();
        } catch (NullPointerException e) {
        }
        try {
            // Only the first ad's duration sets the period for every page.
            adsDelay = adsList.get(0).getDuration();
        } catch (RuntimeException e) {
            adsDelay = 5000;
        }

        // A tap stops auto-rotation for good. It then opens the ad on the current page, passing
        // its url, ad id, activity code and the tap time to AdsApi.intentUrl.
        viewPagerView.setOnViewPagerClickListener(new ClickableViewPager.OnViewPagerClickListener() {
            @Override
            public void onViewPagerClick(ViewPager pager) {
                final int currentPosition = pager.getCurrentItem();
                try {
                    if (timerAds != null) {
                        timerAds.cancel();
                        timerAds = null;
                    }
                } catch (RuntimeException e) {
                }
                if (adsList != null) {
                    long timeStamp = System.currentTimeMillis();
                    AdsApi adsApi = new AdsApi();
                    adsApi.intentUrl(getActivity(), adsList.get(currentPosition).getUrl(),
                            adsList.get(currentPosition).getAdsId(),
                            adsList.get(currentPosition).getActivityCode(), timeStamp);
                }
            }
        });

        // The first advance comes after 4000 ms, then one every adsDelay ms. TimerTask runs on the
        // timer's own thread, so the page change is posted to the pager's UI thread.
        timerAds.schedule(new TimerTask() {
            @Override
            public void run() {
                viewPagerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Wraps to the first page after the last one. With 3 ads: index 0 moves to
                        // 1 (0+2 is not over 3), 1 moves to 2 (3 is not over 3), and 2 moves to 0
                        // (4 is over 3).
                        if (currentIndexOfAds + 2 > adsList.size()) {
                            currentIndexOfAds = 0;
                        } else {
                            currentIndexOfAds++;
                        }
                        viewPagerView.setCurrentItem(currentIndexOfAds);
                    }
                });
            }
        }, 4000, adsDelay);
    }

    /**
     * Loads CompanyName once and keeps the companies whose status is true. It sorts them by name,
     * ignoring case, and binds them through a new CompanySearchAdapter over the shared arrayList.
     */
    public void recycler1(){
        FirebaseDatabase.getInstance().getReference().child("CompanyName").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // Cleared before refilling because onResume calls this repeatedly; when exists() is
                    // false the previous list stays on screen.
                    arrayList.clear();
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        Company companyProfile = ds.getValue(Company.class);
                        if (companyProfile.isStatus()) {
                            arrayList.add(companyProfile);
                        }
                    }

                    Collections.sort(arrayList, new Comparator<Company>() {
                        @Override
                        public int compare(Company v1, Company v2) {
                            return v1.getName().compareToIgnoreCase(v2.getName());
                        }
                    });
                    recyclerView.setHasFixedSize(true);
                    // A new vertical layout manager and adapter are made on every successful read,
                    // replacing those from the previous resume.
                    layoutManager = new LinearLayoutManager(getActivity());
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    dataAdapter = new CompanySearchAdapter(arrayList, getActivity());
                    recyclerView.setAdapter(dataAdapter);
                    recyclerView.setItemViewCacheSize(arrayList.size());
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }
}
