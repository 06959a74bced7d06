/*
 * Checks the Activity tab's two wallet pages and the cashback transfer screen under Robolectric.
 * Each test first seeds data through JobsFixture.start with a JSON tree, a HiCoin balance and a
 * cashback balance. walletPage opens MainActivity's Activity tab and finds the wanted page among
 * its tab fragment's children. Detail tests open TnCdetailsActivity or CashbackDetailsActivity,
 * either from a clicked history row or from a hand-built intent. Transfer tests fill
 * BankTransferActivity through bankForm or a saved account, then read MoneyTransferRequest and
 * BankDetails back through node or valueAt.
 */
package com.caltavex.hiking.activity;

import static com.caltavex.hiking.activity.JobsFixture.UID;
import static com.caltavex.hiking.activity.JobsFixture.idle;
import static com.caltavex.hiking.activity.JobsFixture.node;
import static com.caltavex.hiking.activity.JobsFixture.row;
import static com.caltavex.hiking.activity.JobsFixture.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.caltavex.hiking.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import app.home.CashbackWalletFragment;
import app.home.WalletFragment;
import app.ui.adapters.BankAccountAdapter;

/**
 * The wallet of the Activity tab: HiCoin history, cashback history and the cashback
 * transfer with its saved payout accounts and pending requests.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {
    /**
     * A saved bank account under id B-1 with status true. Tests splice it into a BankDetails
     * object keyed by UID.
     */
    private static final String BANK = "\"B-1\": {\"uid\": \"" + UID + "\", \"bankId\": \"B-1\", \"payment_method\": \"bank\","
            + " \"aname\": \"Mira Holt\", \"account_no\": \"12345678\", \"ifsc_code\": \"HDFC0001234\", \"vpa\": \"\","
            + " \"paytmName\": \"\", \"paytmNumber\": \"\", \"status\": true, \"timestamp\": 1}";
    /**
     * The second saved account, B-2 with timestamp 2. The saved-account test selects it at spinner
     * position 1 and later deletes it.
     */
    private static final String PAYTM = "\"B-2\": {\"uid\": \"" + UID + "\", \"bankId\": \"B-2\", \"payment_method\": \"Paytm\","
            + " \"aname\": \"\", \"account_no\": \"\", \"ifsc_code\": \"\", \"vpa\": \"\", \"paytmName\": \"Mira\","
            + " \"paytmNumber\": \"5555550101\", \"status\": true, \"timestamp\": 2}";
    /**
     * A pending request of 100 against B-2, so the transfer screen's request list starts with one
     * row.
     */
    private static final String PENDING = "\"MoneyTransferRequest\": {\"R-0\": {\"uid\": \"" + UID + "\", \"accountId\": \"HK1001\","
            + " \"bankId\": \"B-2\", \"request_id\": \"R-0\", \"amount\": 100, \"transactionId\": \"\", \"status\": true,"
            + " \"remarks\": \"Money Transfer\", \"timestamp\": 1714000000000}}";

    private final Application app = RuntimeEnvironment.getApplication();

    /** MainActivity opened on its Activity tab; the HiCoin and Cashback pages of its pager. */
    private <T extends Fragment> T walletPage(MainActivity main, Class<T> page) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_activity);
        idle();
        Fragment tabs = main.getSupportFragmentManager().findFragmentById(R.id.layout_fragment);
        // The wallet pages are children of the tab fragment, so the search runs in its child
        // fragment manager and returns the first instance of the wanted class.
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (page.isInstance(f)) return page.cast(f);
        }
        // No child of that class exists.
        throw new AssertionError("no " + page);
    }

    private MainActivity main() {
        // An explicit intent with no extras, so MainActivity opens with nothing handed on.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        idle();
        return main;
    }

    @Test
    public void hiCoinHistoryOpensOneTransaction() throws Exception {
        // An empty extra tree, 1250 HiCoins and 40 cashback. The one HiCoin transaction listed
        // comes from the fixture itself.
        start("{}", 1250, 40);
        MainActivity main = main();
        WalletFragment wallet = walletPage(main, WalletFragment.class);
        assertEquals("1250", wallet.wallet.getText().toString());
        assertEquals(1, wallet.recyclerView.getAdapter().getItemCount());

        row(wallet.recyclerView, 0).performClick();

        // The clicked row hands its order id, type 1004 and 500 coins to TnCdetailsActivity as
        // extras.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TnCdetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("order-0001", next.getStringExtra("orderId"));
        assertEquals(1004, next.getIntExtra("type", 0));
        assertEquals(500L, next.getLongExtra("coins", 0));
    }

    @Test
    public void cashbackHistoryOpensOneEntryWithItsAccount() throws Exception {
        // One cashback record with remarks REF-9 and type bank. Request R-1 shares its
        // transactionId T-77 and names B-1, and B-1 is saved, so the details screen is expected to
        // reach that account's number.
        start("{\"CashbackTransactionDetails\": {\"c-1\": {\"uid\": \"" + UID + "\", \"accountId\": \"HK1001\","
                + " \"transactionId\": \"T-77\", \"orderId\": \"\", \"cashback\": 200, \"total\": 0, \"status\": false,"
                + " \"remarks\": \"REF-9\", \"type\": \"bank\", \"timestamp\": 1714800000000}},"
                + " \"MoneyTransferRequest\": {\"R-1\": {\"uid\": \"" + UID + "\", \"bankId\": \"B-1\", \"amount\": 200,"
                + " \"transactionId\": \"T-77\", \"status\": false, \"timestamp\": 1714700000000}},"
                + " \"BankDetails\": {\"" + UID + "\": {" + BANK + "}}}", 1250, 40);
        MainActivity main = main();
        CashbackWalletFragment cashback = walletPage(main, CashbackWalletFragment.class);
        // The cashback balance of 40 is shown with a rupee sign.
        assertEquals("₹40", cashback.money.getText().toString());
        assertEquals(1, cashback.recyclerView.getAdapter().getItemCount());

        row(cashback.recyclerView, 0).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CashbackDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("T-77", next.getStringExtra("transactionId"));
        // Only the length of the time extra, 8 characters, is checked.
        assertEquals(8, next.getStringExtra("time").length());

        CashbackDetailsActivity details = Robolectric.buildActivity(CashbackDetailsActivity.class, next).setup().get();
        idle();
        // For type bank, the remarks are labelled as the reference id.
        assertEquals("Reference ID: REF-9", details.OrderID.getText().toString());
        assertTrue(details.bankDetails.getText().toString().contains("Account No: 12345678"));
    }

    /** A stored cashback transaction without a uid does not hide the user's later ones. */
    @Test
    public void cashbackHistorySkipsARecordWithoutUid() throws Exception {
        // c-0 has no uid and another accountId. Only c-1 may be listed, and it must be the row at
        // position 0.
        start("{\"CashbackTransactionDetails\": {\"c-0\": {\"accountId\": \"HK1002\", \"transactionId\": \"T-1\","
                + " \"cashback\": 50, \"status\": false, \"remarks\": \"\", \"type\": \"bank\", \"timestamp\": 1714700000000},"
                + " \"c-1\": {\"uid\": \"" + UID + "\", \"accountId\": \"HK1001\","
                + " \"transactionId\": \"T-77\", \"orderId\": \"\", \"cashback\": 200, \"total\": 0, \"status\": false,"
                + " \"remarks\": \"REF-9\", \"type\": \"bank\", \"timestamp\": 1714800000000}}}", 1250, 40);
        MainActivity main = main();
        CashbackWalletFragment cashback = walletPage(main, CashbackWalletFragment.class);

        assertEquals(1, cashback.recyclerView.getAdapter().getItemCount());
        row(cashback.recyclerView, 0).performClick();
        assertEquals("T-77", shadowOf(main).getNextStartedActivity().getStringExtra("transactionId"));
    }

    /** A transaction that is not a redeem (here a claim) still shows its coins, order id and remarks. */
    @Test
    public void claimTransactionShowsItsDetails() throws Exception {
        start("{}", 1250, 40);
        // The extras mirror those a HiCoin history row sends, but with type 1001 and a redeem date
        // given as text.
        Intent intent = new Intent(app, TnCdetailsActivity.class).putExtra("orderId", "O-HK10012024513").putExtra("uid", UID)
                .putExtra("coins", 30L).putExtra("remarks", "Earned HiCoins of 3K steps").putExtra("redeemDate", "2024-5-13")
                .putExtra("timestamp", 1715600000000L).putExtra("type", 1001);
        TnCdetailsActivity details = Robolectric.buildActivity(TnCdetailsActivity.class, intent).setup().get();
        idle();

        // Coins, order id and remarks must all be visible. The date field shows the passed text
        // and has no hint set.
        assertTrue(details.Coins.isShown());
        assertEquals("30", details.Coins.getText().toString());
        assertTrue(details.OrderId.isShown());
        assertTrue(details.Remarks.isShown());
        assertEquals("2024-5-13", details.RedeemDate.getText().toString());
        assertNull("no placeholder where a gift leaves the date empty", details.RedeemDate.getHint());
    }

    /** A cashback credit has no payout account to look up: no spinner, no bank line. */
    @Test
    public void cashbackCreditShowsNoPayoutLookup() throws Exception {
        start("{}", 1250, 40);
        // Type "cashback" with an orderId. Here cashback travels as a string extra, unlike the
        // long coins of TnCdetailsActivity.
        Intent intent = new Intent(app, CashbackDetailsActivity.class).putExtra("transactionId", "T-5").putExtra("orderId", "order-0001")
                .putExtra("remarks", "Cashback on Trail bottle").putExtra("cashback", "20").putExtra("type", "cashback")
                .putExtra("timestamp", 1714800000000L);
        CashbackDetailsActivity details = Robolectric.buildActivity(CashbackDetailsActivity.class, intent).setup().get();
        idle();

        // With no payout to look up, the spinner and the bank line are GONE, and the id line is
        // labelled as an order id instead of a reference id.
        assertEquals(View.GONE, details.progressBar.getVisibility());
        assertEquals(View.GONE, details.bankDetails.getVisibility());
        assertEquals("Order Id: order-0001", details.OrderID.getText().toString());
        assertNull("nothing writes what it was used for", details.Usedfor.getHint());
    }

    /**
     * Seeds extra with 1250 HiCoins and the given cashback balance, then opens
     * BankTransferActivity without intent extras.
     */
    private BankTransferActivity transfer(String extra, long cashback) throws Exception {
        start(extra, 1250, cashback);
        BankTransferActivity transfer = Robolectric.buildActivity(BankTransferActivity.class).setup().get();
        idle();
        return transfer;
    }

    /**
     * radioButton1 picks the bank form. The account number goes into both Anumber and Canumber
     * with the same value.
     */
    private static void bankForm(BankTransferActivity t, String amount, String name) {
        t.radioButton1.performClick();
        t.AmountEditText.setText(amount);
        t.Aname.setText(name);
        t.Anumber.setText("12345678");
        t.Canumber.setText("12345678");
        t.Ifsccode.setText("HDFC0001234");
        // Redeem, then idle, so the writes to BankDetails and MoneyTransferRequest are in place
        // when the caller checks.
        t.RedeemBtn.performClick();
        idle();
    }

    @Test
    public void transferToANewBankAccountSavesItAndRequestsTheMoney() throws Exception {
        BankTransferActivity t = transfer("{}", 400);

        bankForm(t, "200", "Mira Holt");

        // The new account is saved under a generated key, read back here through the single key
        // present.
        Map<String, Object> accounts = node("BankDetails/" + UID);
        assertEquals(1, accounts.size());
        Map<String, Object> account = node("BankDetails/" + UID + "/" + accounts.keySet().iterator().next());
        assertEquals("bank", account.get("payment_method"));
        Map<String, Object> requests = node("MoneyTransferRequest");
        assertEquals(1, requests.size());
        Map<String, Object> request = node("MoneyTransferRequest/" + requests.keySet().iterator().next());
        // 200 of the 400 balance is requested against the new account's bankId with status true,
        // and the alert speaks of a 2-3 day wait.
        assertEquals(200L, request.get("amount"));
        assertEquals(account.get("bankId"), request.get("bankId"));
        assertEquals(Boolean.TRUE, request.get("status"));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("2-3 days"));
    }

    @Test
    public void savedAccountIsReusedBesidePendingRequestsAndDeletedOnlyOnConfirm() throws Exception {
        // One saved account, a cashback wallet of 400 and the pending request PENDING.
        BankTransferActivity t = transfer("{\"BankDetails\": {\"" + UID + "\": {" + PAYTM + "}},"
                + " \"CashbackWallet\": {\"" + UID + "\": {\"uid\": \"" + UID + "\", \"cashback\": 400}}, " + PENDING + "}", 400);
        // One pending row is listed. The spinner holds 2 entries: the header plus B-2.
        assertEquals(1, t.recyclerView.getAdapter().getItemCount());
        BankAccountAdapter accounts = (BankAccountAdapter) t.savedAccounts.getAdapter();
        assertEquals(2, accounts.getCount());

        // Calls the listener directly with position 1 to choose B-2, which fills paytmNumber from
        // the saved record.
        t.savedAccounts.getOnItemSelectedListener().onItemSelected(t.savedAccounts, null, 1, 1);
        assertEquals("5555550101", t.paytmNumber.getText().toString());
        t.AmountEditText.setText("100");
        t.RedeemBtn.performClick();
        idle();
        // Reusing the account adds a second request but no second BankDetails entry.
        assertEquals(2, node("MoneyTransferRequest").size());
        assertEquals(1, node("BankDetails/" + UID).size());

        // Row 1's view is passed back as the convertView for row 0. It must then show the header
        // text, not stale data from the saved account.
        View paytmRow = accounts.getView(1, null, t.savedAccounts);
        View reused = accounts.getView(0, paytmRow, t.savedAccounts);
        assertEquals("Select Account", ((TextView) reused.findViewById(R.id.payment_method)).getText().toString());
        // Opening the menu leaves the count at 2. Only the delete item's click removes the row.
        accounts.getView(1, reused, t.savedAccounts).findViewById(R.id.menuBtn).performClick();
        assertEquals(2, accounts.getCount());
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.delete));
        idle();
        assertEquals(1, accounts.getCount());
        // Delete sets status false on B-2 rather than removing the node.
        assertEquals(Boolean.FALSE, FirebaseDatabase.valueAt("BankDetails/" + UID + "/B-2/status"));
    }

    @Test
    public void transferAboveTheBalanceIsRefused() throws Exception {
        BankTransferActivity t = transfer("{}", 400);

        bankForm(t, "500", "Mira Holt");

        // 500 is over the 400 balance, so a toast shows and no request is written.
        assertEquals("You have insufficient Cashback", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseDatabase.valueAt("MoneyTransferRequest"));
    }

    /** An amount too large for an int is refused, not a crash. */
    @Test
    public void transferOfAnAmountBeyondIntIsRefused() throws Exception {
        BankTransferActivity t = transfer("{}", 400);

        // 99999999999 is above Integer.MAX_VALUE, 2147483647. Only the absence of any request is
        // checked, not a message.
        bankForm(t, "99999999999", "Mira Holt");

        assertNull(FirebaseDatabase.valueAt("MoneyTransferRequest"));
    }

    @Test
    public void transferWithAnEmptyAccountNameIsRefused() throws Exception {
        BankTransferActivity t = transfer("{}", 400);

        bankForm(t, "200", "");

        // The empty name is caught before anything is stored: neither a request nor the new
        // account is written.
        assertEquals("Enter account holder name", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseDatabase.valueAt("MoneyTransferRequest"));
        assertNull(FirebaseDatabase.valueAt("BankDetails"));
    }
}
