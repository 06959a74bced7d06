package com.caltavex.hiking.gift;

import static com.caltavex.hiking.groups.SocialSeed.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.caltavex.hiking.R;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J44 send a HiCoin gift by account id, J45 accept a received gift; rule: no gift above the balance. */
@RunWith(RobolectricTestRunner.class)
public class GiftJobsTest {

    @Before
    public void seed() {
        load("\"EarnedCoins\":{\"ua\":{\"uid\":\"ua\",\"coins\":100},\"ub\":{\"uid\":\"ub\",\"coins\":5}},"
                + "\"Friends\":{\"FrinedList\":{\"ua\":{\"ub\":{\"friendUid\":\"ub\",\"friendStatus\":\"FRIEND\",\"status\":true}}}},"
                + "\"Gift\":{\"ReceiverHiCoins\":{\"ub\":{\"GFT-7\":{\"giftId\":\"GFT-7\",\"uid\":\"ub\",\"sendByUid\":\"ua\","
                + "\"message\":\"Well walked\",\"coins\":30,\"senderType\":753,\"giftType\":1,\"status\":true,\"timestamp\":7}}},"
                + "\"SenderHiCoins\":{\"ua\":{\"GFT-7\":{\"giftId\":\"GFT-7\",\"sendByUid\":\"ua\",\"status\":true,\"timestamp\":7}}}}");
    }

    private GiftActivity fillGift(String coins) {
        signIn();
        GiftActivity gift = Robolectric.buildActivity(GiftActivity.class).setup().get();
        idle();
        ((EditText) gift.findViewById(R.id.accountidEnter)).setText("HK2002");
        ((EditText) gift.findViewById(R.id.message)).setText("Happy trails");
        ((EditText) gift.findViewById(R.id.hicoin)).setText(coins);
        gift.findViewById(R.id.send).performClick();
        idle();
        return gift;
    }

    @Test
    public void giftByAccountIdMovesCoinsAndTellsTheReceiver() {
        GiftActivity gift = fillGift("30");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.submit).performClick();
        idle();

        assertEquals(70L, FirebaseDatabase.valueAt("EarnedCoins/ua/coins"));
        Map<?, ?> received = (Map<?, ?>) FirebaseDatabase.valueAt("Gift/ReceiverHiCoins/ub");
        received.remove("GFT-7");
        Map<?, ?> item = (Map<?, ?>) received.values().iterator().next();
        assertEquals(30L, item.get("coins"));
        assertEquals("ua", item.get("sendByUid"));
        assertEquals("GiftAccept", only("Notification/ub").get("target"));
        assertTrue(gift.isFinishing());
    }

    @Test
    public void giftAboveTheBalanceIsRefused() {
        fillGift("101");
        assertEquals("You have insufficient HiCoin", ShadowToast.getTextOfLatestToast());
        assertEquals(100L, FirebaseDatabase.valueAt("EarnedCoins/ua/coins"));
        assertNull(FirebaseDatabase.valueAt("Notification/ub"));
    }

    @Test
    public void acceptingAGiftCreditsTheReceiver() {
        signIn("ub", "Bo Park", "HK2002");
        GetGiftActivity inbox = Robolectric.buildActivity(GetGiftActivity.class).setup().get();
        idle();
        row(inbox.findViewById(R.id.recyclerView), "Well walked").findViewById(R.id.claim).performClick();
        idle();

        assertEquals(35L, FirebaseDatabase.valueAt("EarnedCoins/ub/coins"));
        assertEquals(false, FirebaseDatabase.valueAt("Gift/ReceiverHiCoins/ub/GFT-7/status"));
        assertEquals(false, FirebaseDatabase.valueAt("Gift/SenderHiCoins/ua/GFT-7/status"));
        assertEquals("35", ((TextView) inbox.findViewById(R.id.wallet)).getText().toString());
    }
}
