package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.caltavex.hiking.activity.BankTransferActivity;
import com.caltavex.hiking.activity.ClaimActivity;
import com.caltavex.hiking.activity.MainActivity;
import com.caltavex.hiking.activity.ReferActivity;
import com.caltavex.hiking.activity.ShoppingListActivity;
import com.caltavex.hiking.groups.NewsFeedActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;

import app.browser.ChromeTabOpener;
import app.storage.UserSessionPrefs;

/**
 * Reads the ads of a screen and records the taps on them. The ads of a screen live under
 * Ads-Management/ActivityAds/<screen code>/<adsId>; taps are pushed under
 * Ads-Management/Clicks/<adsId> and the popup's under Ads-Management/BigAdsClicks/<bannerId>.
 */
public class AdsApi {

    public static final String ADS_NODE = "Ads-Management";

    /**
     * Calls back once with the active ads of the screen, in key order. A read that fails calls
     * back with an empty list.
     */
    public void getAdsActivity(final String activityCode, final AdsCallback callback) {
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference()
                .child(ADS_NODE).child("ActivityAds").child(activityCode);
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                ArrayList<AdsItem> adsList = new ArrayList<>();
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    AdsItem item;
                    try {
                        item = child.getValue(AdsItem.class);
                    } catch (RuntimeException e) {
                        // a record that does not fit AdsItem is skipped
                        continue;
                    }
                    if (item == null || !item.isStatus()) {
                        continue;
                    }
                    if (item.getAdsId() == null) {
                        item.setAdsId(child.getKey());
                    }
                    if (item.getActivityCode() == null) {
                        item.setActivityCode(activityCode);
                    }
                    adsList.add(item);
                }
                callback.onCallback(adsList);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                callback.onCallback(new ArrayList<AdsItem>());
            }
        });
    }

    /**
     * Records the tap, then opens url: an in-app target name (see openTarget) opens that screen,
     * anything else is opened as a web address.
     */
    public void intentUrl(Context context, String url, String adsId, String activityCode, long timestamp) {
        HashMap<String, Object> click = new HashMap<>();
        click.put("uid", new UserSessionPrefs(context).getUserDetails().get("uid"));
        click.put("adsId", adsId);
        click.put("activityCode", activityCode);
        click.put("timestamp", timestamp);
        if (adsId != null) {
            FirebaseDatabase.getInstance().getReference().child(ADS_NODE).child("Clicks").child(adsId).push().setValue(click);
        }

        if (url == null || url.trim().isEmpty()) {
            return;
        }
        url = url.trim();
        if (!openTarget(context, url)) {
            new ChromeTabOpener(context, url).openChromeTab();
        }
    }

    /**
     * Records a tap on the action button of the popup ad.
     */
    public void saveClicksBigAds(Context context, long endTime, String bannerId) {
        HashMap<String, Object> click = new HashMap<>();
        click.put("uid", new UserSessionPrefs(context).getUserDetails().get("uid"));
        click.put("bannerId", bannerId);
        click.put("timestamp", endTime);
        if (bannerId != null) {
            FirebaseDatabase.getInstance().getReference().child(ADS_NODE).child("BigAdsClicks").child(bannerId).push().setValue(click);
        }
    }

    /**
     * Opens the screen named by target, with the names the popup ad uses. Returns false when
     * target names no screen.
     */
    private boolean openTarget(Context context, String target) {
        Intent intent;
        if (target.startsWith("SHOP@")) {
            intent = new Intent(context, ShoppingListActivity.class);
            intent.putExtra("SHOP", "SHOP");
            intent.putExtra("REFERENCE", 101);
            intent.putExtra("CompanyID", target.substring(5));
        } else {
            switch (target) {
                case "CLAIM":
                    intent = new Intent(context, ClaimActivity.class);
                    break;
                case "NEWS_FEED":
                    intent = new Intent(context, NewsFeedActivity.class);
                    break;
                case "findFriendPage":
                    intent = new Intent(context, NewsFeedActivity.class);
                    intent.putExtra("code", 1001);
                    break;
                case "ReferActivity":
                    intent = new Intent(context, ReferActivity.class);
                    break;
                case "playStore":
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
                    break;
                case "MAIN":
                    return true;
                case "cashbackPage":
                    intent = new Intent(context, BankTransferActivity.class);
                    break;
                case "SHOP":
                case "cashbackActivityPage":
                case "hiCoinsActivityPage":
                case "ReferBanner":
                case "rankingPage":
                case "rating_page":
                    // MainActivity routes these from MAIN_PAGE_DATA when it is created
                    intent = new Intent(context, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("MAIN_PAGE_DATA", target);
                    break;
                default:
                    return false;
            }
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }
}
