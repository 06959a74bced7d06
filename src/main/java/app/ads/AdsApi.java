package app.ads;

import android.content.Context;

import androidx.annotation.NonNull;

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
     * Records the tap, then opens url as a web address.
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
        new ChromeTabOpener(context, url.trim()).openChromeTab();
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
}
