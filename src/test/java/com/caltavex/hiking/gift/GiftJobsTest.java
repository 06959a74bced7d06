/*
 * Drives the HiCoin gift screens through Robolectric against the in-memory database, which the
 * seed below loads before each test, then reads the results back by path. A send runs through
 * fillGift or an autocomplete pick, then the send button, then the submit button of the
 * confirmation dialog. Each tap is followed by idle() so queued work settles before the assertions
 * run. Accepting runs as the receiver on the inbox screen. The balances, the gift records on both
 * the receiver and sender side, and the notifications are the state the tests check.
 */
package com.caltavex.hiking.gift;

import static com.caltavex.hiking.groups.SocialSeed.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.caltavex.hiking.R;
import com.caltavex.hiking.Screens;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Send a HiCoin gift by account id or to a friend picked from the list, accept a received
 * gift; rule: no gift above the balance.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftJobsTest {

    @Before
    public void seed() throws Exception {
        // The seed gives ua 100 coins, ub 5 and uc 0, and makes ub and uc friends of ua. It leaves
        // ub two open gifts: GFT-7 for 30 coins from ua, which has a matching sender-side record,
        // and GFT-8 for 20 coins from the sender admin.
        load("\"EarnedCoins\":{\"ua\":{\"uid\":\"ua\",\"coins\":100},\"ub\":{\"uid\":\"ub\",\"coins\":5},\"uc\":{\"uid\":\"uc\",\"coins\":0}},"
                + "\"Friends\":{\"FrinedList\":{\"ua\":{\"ub\":{\"friendUid\":\"ub\",\"friendStatus\":\"FRIEND\",\"status\":true},"
                + "\"uc\":{\"friendUid\":\"uc\",\"friendStatus\":\"FRIEND\",\"status\":true}}}},"
                + "\"Gift\":{\"ReceiverHiCoins\":{\"ub\":{\"GFT-7\":{\"giftId\":\"GFT-7\",\"uid\":\"ub\",\"sendByUid\":\"ua\","
                + "\"message\":\"Well walked\",\"coins\":30,\"senderType\":753,\"giftType\":1,\"status\":true,\"timestamp\":7},"
                + "\"GFT-8\":{\"giftId\":\"GFT-8\",\"uid\":\"ub\",\"sendByUid\":\"admin\",\"message\":\"Welcome\",\"coins\":20,"
                + "\"senderType\":159,\"giftType\":1,\"status\":true,\"timestamp\":8}}},"
                + "\"SenderHiCoins\":{\"ua\":{\"GFT-7\":{\"giftId\":\"GFT-7\",\"sendByUid\":\"ua\",\"status\":true,\"timestamp\":7}}}},"
                // the app's gifts are signed with the seed's admin record
                + "\"Admin\":" + Screens.seedNode("Admin"));
    }

    /**
     * Signs in with the default user, whose paths the assertions read as ua. It fills account id
     * HK2002, a message and the given amount, then taps send. Whatever the screen shows next, a
     * confirmation dialog or a refusal toast, is left for the caller.
     */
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
        // The send tap only opens a confirmation dialog; no coins move until its submit button is
        // tapped.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.submit).performClick();
        idle();

        // The 100 seeded coins minus the 30 sent leave 70.
        assertEquals(70L, FirebaseDatabase.valueAt("EarnedCoins/ua/coins"));
        Map<?, ?> received = (Map<?, ?>) FirebaseDatabase.valueAt("Gift/ReceiverHiCoins/ub");
        // Dropping the two seeded gifts leaves the new gift as the only value, whatever key it was
        // stored under.
        received.remove("GFT-7");
        received.remove("GFT-8");
        Map<?, ?> item = (Map<?, ?>) received.values().iterator().next();
        assertEquals(30L, item.get("coins"));
        assertEquals("ua", item.get("sendByUid"));
        assertEquals("GiftAccept", only("Notification/ub").get("target"));
        assertTrue(gift.isFinishing());
    }

    @Test
    public void giftToAFriendPickedAfterTypingGoesToThatFriend() throws InterruptedException {
        signIn();
        GiftActivity gift = Robolectric.buildActivity(GiftActivity.class).setup().get();
        idle();
        // Typing a prefix of a friend's name and then settling lets the suggestions filter before
        // the drop-down is shown and its first entry is completed.
        gift.accountidSelect.setText("Cy");
        settle();
        gift.accountidSelect.showDropDown();
        Screens.idle();
        gift.accountidSelect.setListSelection(0);
        Screens.idle();
        gift.accountidSelect.performCompletion();
        gift.message.setText("Keep going");
        gift.hicoin.setText("30");
        gift.send.performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.submit).performClick();
        idle();

        // The gift lands under uc, the friend whose entry was picked, not under an account id
        // typed by hand.
        assertEquals(30L, only("Gift/ReceiverHiCoins/uc").get("coins"));
    }

    @Test
    public void giftAboveTheBalanceIsRefused() {
        // 101 is one more than ua's 100 coins, so the screen refuses with a toast and no dialog
        // opens.
        GiftActivity gift = fillGift("101");
        assertEquals("You have insufficient HiCoin", ShadowToast.getTextOfLatestToast());
        // Resetting the toast shadow makes the next check see only the toast from the second send.
        ShadowToast.reset();
        // an amount too long for a number
        ((EditText) gift.findViewById(R.id.hicoin)).setText("99999999999999999999");
        // Twenty digits pass the largest long value, which has nineteen; the test expects the same
        // refusal toast rather than a failed parse.
        gift.findViewById(R.id.send).performClick();
        idle();
        assertEquals("You have insufficient HiCoin", ShadowToast.getTextOfLatestToast());
        // Neither refused send changes the balance or notifies ub.
        assertEquals(100L, FirebaseDatabase.valueAt("EarnedCoins/ua/coins"));
        assertNull(FirebaseDatabase.valueAt("Notification/ub"));
    }

    @Test
    public void destroyingTheScreenEndsItsAdsPagerTimer() throws InterruptedException {
        // Two active ads under the screen's code give the pager two pages, so its timer has pages
        // to turn.
        FirebaseDatabase.loadJson("{\"Ads-Management\":{\"ActivityAds\":{\"CODE-1011\":{"
                + "\"g1\":{\"adsId\":\"g1\",\"url\":\"https://www.example.com/g1\",\"imageUri\":\"\",\"duration\":300,\"status\":true},"
                + "\"g2\":{\"adsId\":\"g2\",\"url\":\"https://www.example.com/g2\",\"imageUri\":\"\",\"duration\":300,\"status\":true}}}}}");
        signIn();
        // Taking a snapshot of the live threads first lets the loop below pick out only the timer
        // thread this screen starts.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<GiftActivity> screen = Robolectric.buildActivity(GiftActivity.class).setup();
        idle();
        assertEquals(2, screen.get().viewPagerView.getAdapter().getCount());
        // the pager turns from a java.util.Timer thread ("Timer-n") that the screen starts
        Thread timer = null;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && t.getName().startsWith("Timer-")) timer = t;
        }
        assertNotNull(timer);

        // Taking the screen down to destroy must cancel the timer; join waits up to two seconds
        // for that thread to end before the check.
        screen.pause().stop().destroy();
        timer.join(2000);
        assertFalse("the ads timer still runs after the screen is gone", timer.isAlive());
    }

    @Test
    public void acceptingAGiftCreditsTheReceiver() {
        // Signs in as the receiver ub, who holds 5 coins, so the inbox lists both seeded gifts.
        signIn("ub", "Bo Park", "HK2002");
        GetGiftActivity inbox = Robolectric.buildActivity(GetGiftActivity.class).setup().get();
        idle();
        // GFT-8 comes from the admin sender, so its row names the Hiking Team and its 20 coins.
        assertNotNull(row(inbox.findViewById(R.id.recyclerView), "Gift from Hiking Team of 20 HiCoins with the message as below:\n"));
        row(inbox.findViewById(R.id.recyclerView), "Well walked").findViewById(R.id.claim).performClick();
        idle();

        // Claiming GFT-7 adds its 30 coins to ub's 5, giving 35, and closes the gift on both the
        // receiver and the sender record.
        assertEquals(35L, FirebaseDatabase.valueAt("EarnedCoins/ub/coins"));
        assertEquals(false, FirebaseDatabase.valueAt("Gift/ReceiverHiCoins/ub/GFT-7/status"));
        assertEquals(false, FirebaseDatabase.valueAt("Gift/SenderHiCoins/ua/GFT-7/status"));
        assertEquals("35", ((TextView) inbox.findViewById(R.id.wallet)).getText().toString());
    }
}
