/*
 * Works out the referral bonus from the promotion campaigns and starts the link through
 * SignUpClickListener.addparentId. It starts from 15 earned and 10 coins. For each campaign that
 * is active, has type 2 and whose start and end span the current time, it multiplies both amounts
 * by that campaign's multiply value and switches to the Friend Time remarks and flag. An empty
 * snapshot falls back to 15, 10 and the plain remarks.
 */
package com.caltavex.hiking.activity;

import app.model.PromoCampaign;
import app.date.DateUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public class ReferralBonusListener implements ValueEventListener {
    public final String parentId;
    public final long timestamp;
    public final SignUpClickListener outer;

    public ReferralBonusListener(SignUpClickListener SignUpClickListener, String parentId, long timestamp) {
        this.outer = SignUpClickListener;
        this.parentId = parentId;
        this.timestamp = timestamp;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        long coins;
        long earned;
        String remarks_text = "Referral Bonus";
        boolean event_status = false;
        // A NullPointerException anywhere in this block is printed, and addparentId is then never
        // called, so no link is made.
        try {
            if (dataSnapshot.exists()) {
                Iterator<DataSnapshot> i = dataSnapshot.getChildren().iterator();
                // Example: one running campaign with multiply 2 gives 30 and 20; two such
                // campaigns with multiply 2 each compound to 60 and 40.
                earned = 15;
                coins = 10;
                while (i.hasNext()) {
                    PromoCampaign pcm = i.next().getValue(PromoCampaign.class);
                    if (pcm != null && pcm.isStatus() && pcm.getType() == 2) {
                        try {
                            // If a campaign's dates fail to parse, it throws here and is skipped,
                            // which leaves the amounts unchanged.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-dd HH:mm:ss", Locale.getDefault());
                            Date strDate = sdf.parse(DateUtils.getTimeDateFull(pcm.getEndDate()));
                            Date st_Date = sdf.parse(DateUtils.getTimeDateFull(pcm.getStartDate()));
                            Date date = sdf.parse(DateUtils.getTimeDateFull(System.currentTimeMillis()));
                            if (date != null && DateUtils.isDateInBetweenIncludingEndPoints(st_Date, strDate, date)) {
                                earned *= pcm.getMultiply();
                                coins *= pcm.getMultiply();
                                String remarks_text2 = "Referral Event bonus";
                                remarks_text = "Double referral bonus in Friend Time";
                                event_status = true;
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                // Linked once, with the bonus of the campaigns running now
                this.outer.addparentId(earned, coins, this.parentId, this.timestamp, remarks_text, event_status);
                return;
            }
            this.outer.addparentId(15, 10, this.parentId, this.timestamp, "Referral Bonus", false);
        } catch (NullPointerException e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
    }
}
