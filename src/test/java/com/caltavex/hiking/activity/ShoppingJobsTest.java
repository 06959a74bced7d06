package com.caltavex.hiking.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.caltavex.hiking.activity.JobsFixture.UID;
import static com.caltavex.hiking.activity.JobsFixture.idle;
import static com.caltavex.hiking.activity.JobsFixture.node;
import static com.caltavex.hiking.activity.JobsFixture.row;
import static com.caltavex.hiking.activity.JobsFixture.seed;
import static com.caltavex.hiking.activity.JobsFixture.start;
import static com.caltavex.hiking.activity.JobsFixture.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.caltavex.hiking.Favourite.FavouriteActivity;
import com.caltavex.hiking.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import app.brands.BrandsFragment;
import app.brands.FavouriteFragment;
import app.home.ShoppingFragment;
import app.storage.UserSessionPrefs;

/**
 * Shopping on the seed's shops: categories, A–Z browse and search, filter, a shop's
 * products and favourite, the product page with its image viewer, redeeming with HiCoins, the
 * favourites screen and a redeemed product's terms.
 */
@RunWith(RobolectricTestRunner.class)
public class ShoppingJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        start("{}", 1250, 40);
    }

    static Intent product(String companyId, String productId, String name, long price, String link) {
        Bundle b = new Bundle();
        b.putString("company_name", "Ridgeline Outfitters");
        b.putString("product_name", name);
        b.putString("image", "file:///android_asset/Activities/beermug.png");
        b.putString("productId", productId);
        b.putString("companyId", companyId);
        b.putString("link", link);
        b.putLong("price", price);
        b.putBoolean("status", true);
        return new Intent(RuntimeEnvironment.getApplication(), ViewProductActivity.class).putExtras(b);
    }

    @Test
    public void shoppingTabCategoryOpensItsCompanies() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        idle();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_shopping);
        idle();
        ShoppingFragment tab = (ShoppingFragment) main.getSupportFragmentManager().findFragmentById(R.id.layout_fragment);
        assertEquals(2, tab.recyclerView.getAdapter().getItemCount());

        View chip = row(tab.categoryRecyclerView, R.id.category, "Outdoor gear");
        assertTrue("a category takes its own width in the strip", chip.getWidth() < tab.categoryRecyclerView.getWidth() / 2);
        chip.performClick();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ShoppingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Collections.singletonList("cat-01"), next.getStringArrayListExtra("category"));
        ShoppingActivity shops = Robolectric.buildActivity(ShoppingActivity.class, next).setup().get();
        idle();
        assertEquals(1, shops.dataAdapter.getItemCount());
        assertEquals("comp-01", shops.dataAdapter.arrayList.get(0).getCompanyId());
    }

    @Test
    public void browseAndSearchCompaniesThenOpenOne() throws Exception {
        ShoppingActivity shops = Robolectric.buildActivity(ShoppingActivity.class).setup().get();
        idle();
        assertEquals("Ridgeline Outfitters", shops.dataAdapter.arrayList.get(0).getName());
        assertEquals(2, shops.dataAdapter.getItemCount());

        shops.searchView.setQuery("kitchen", false);
        waitFor(() -> shops.dataAdapter.getItemCount() == 1);
        assertEquals(1, shops.dataAdapter.getItemCount());
        row(shops.recyclerView, 0).performClick();

        Intent next = shadowOf(shops).getNextStartedActivity();
        assertEquals(ShoppingListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("comp-02", next.getStringExtra("CompanyID"));
        assertEquals("Trailmix Kitchen", next.getStringExtra("CNAME"));
    }

    @Test
    public void clearingTheSearchBeforeAnyResultKeepsEveryCompany() {
        ShoppingActivity shops = Robolectric.buildActivity(ShoppingActivity.class).setup().get();
        idle();

        shops.searchView.setQuery("", false);
        idle();

        assertEquals(2, shops.dataAdapter.getItemCount());
    }

    @Test
    public void filterByCategoryOpensTheFilteredShops() {
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class).setup().get();
        idle();
        CheckBox box = row(filter.recyclerView, R.id.category, "Outdoor gear").findViewById(R.id.checkBox);
        assertEquals("the row reads as its category alone", "", box.getText().toString());
        box.performClick();

        filter.applyFilter.performClick();

        Intent next = shadowOf(filter).getNextStartedActivity();
        assertEquals(ShoppingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Collections.singletonList("cat-01"), next.getStringArrayListExtra("category"));
    }

    @Test
    public void filterWithNothingTickedIsRefused() {
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class).setup().get();
        idle();

        filter.applyFilter.performClick();

        assertNull(shadowOf(filter).getNextStartedActivity());
        assertEquals("Select Filter", ShadowToast.getTextOfLatestToast());
    }

    private ShoppingListActivity shop(String companyId, String name) {
        Intent intent = new Intent(app, ShoppingListActivity.class)
                .putExtra("CNAME", name).putExtra("CompanyID", companyId).putExtra("IMAGE", "").putExtra("description", "");
        ShoppingListActivity shop = Robolectric.buildActivity(ShoppingListActivity.class, intent).setup().get();
        idle();
        return shop;
    }

    @Test
    public void companyProductsUnfavouriteAndOpenProduct() {
        ShoppingListActivity shop = shop("comp-01", "Ridgeline Outfitters");
        assertEquals(2, shop.itemsAdapter.getItemCount());
        assertEquals("1250", shop.wallet.getText().toString());
        assertTrue(shop.addFavourite.isChecked());

        shop.addFavourite.performClick();
        idle();
        assertNull(FirebaseDatabase.valueAt("Favourite/Brands-Product/" + UID + "/Brands/comp-01"));

        row(shop.recyclerView, 0).performClick();
        Intent next = shadowOf(shop).getNextStartedActivity();
        assertEquals(ViewProductActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("comp-01", next.getStringExtra("companyId"));
        assertNotNull(next.getStringExtra("productId"));
    }

    @Test
    public void favouriteUnfavouriteFavouriteKeepsTheFavourite() {
        ShoppingListActivity shop = shop("comp-02", "Trailmix Kitchen");
        assertFalse(shop.addFavourite.isChecked());

        for (int i = 0; i < 3; i++) {
            shop.addFavourite.performClick();
            idle();
        }

        assertEquals(Boolean.TRUE, node("Favourite/Brands-Product/" + UID + "/Brands/comp-02").get("status"));
        assertTrue(shop.addFavourite.isChecked());
    }

    @Test
    public void productPageSliderOpensTheZoomViewerAtTheTappedImage() {
        ViewProductActivity page = Robolectric.buildActivity(ViewProductActivity.class,
                product("comp-01", "prod-0101", "Trail bottle", 500, "https://www.example.com/shop/bottle?ref=")).setup().get();
        idle();
        assertEquals("Redeem @ 500", page.redeemBtn.getText().toString());
        assertEquals(1, page.viewPager.getAdapter().getCount());
        assertEquals(2, page.recyclerView.getAdapter().getItemCount()); // the seed's terms
        page.viewPager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        page.viewPager.layout(0, 0, 1080, 800);

        page.viewPager.getChildAt(0).performClick();

        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(ViewImageActivity.class.getName(), next.getComponent().getClassName());
        ArrayList<Uri> uris = next.getParcelableArrayListExtra("uri");
        assertEquals(Uri.parse("file:///android_asset/Activities/milk.png"), uris.get(0));

        ArrayList<Uri> two = new ArrayList<>(uris);
        two.add(Uri.parse("file:///android_asset/Activities/beermug.png"));
        Intent second = new Intent(app, ViewImageActivity.class).putExtra("position", 1).putParcelableArrayListExtra("uri", two);
        ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class, second).setup().get();
        assertEquals(1, viewer.viewPager.getCurrentItem());

        // the device goes offline: the page hides its Buy button
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(View.GONE, page.BuyBtn.getVisibility());
    }

    @Test
    public void zoomViewerOpensWithAnEmptyImageList() {
        Intent intent = new Intent(app, ViewImageActivity.class).putParcelableArrayListExtra("uri", new ArrayList<Uri>());
        ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class, intent).setup().get();
        assertEquals(0, viewer.viewPager.getAdapter().getCount());
    }

    /** Without additional terms only their card goes: the description stays, on the page and in the redeemed T&C. */
    @Test
    public void productWithoutAdditionalTermsKeepsItsDescription() {
        ViewProductActivity page = Robolectric.buildActivity(ViewProductActivity.class,
                product("comp-01", "prod-0102", "Day pack", 2400, "https://www.example.com/shop/pack?ref=")
                        .putExtra("descriptionProduct", "A 20 l pack.")).setup().get();
        idle();
        assertEquals(View.GONE, page.cardView13.getVisibility());
        assertTrue(page.DescriptionProduct.isShown());
        assertEquals("A 20 l pack.", page.DescriptionProduct.getText().toString());

        Intent intent = new Intent(app, TnCdetailsActivity.class).putExtra("orderId", "order-0002").putExtra("productId", "prod-0102")
                .putExtra("uid", UID).putExtra("coins", 2400L).putExtra("remarks", "Day pack").putExtra("type", 1004);
        TnCdetailsActivity terms = Robolectric.buildActivity(TnCdetailsActivity.class, intent).setup().get();
        idle();
        assertTrue(terms.DescriptionProduct.isShown());
        assertEquals("A 20 l pack.", terms.DescriptionProduct.getText().toString());
    }

    private ViewProductActivity confirmRedeem() {
        ViewProductActivity page = Robolectric.buildActivity(ViewProductActivity.class,
                product("comp-01", "prod-0101", "Trail bottle", 500, "https://www.example.com/shop/bottle?ref=")).setup().get();
        idle();
        page.BuyBtn.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.buyBtn).performClick();
        idle();
        return page;
    }

    @Test
    public void redeemDeductsOnceWritesTheOrderAndOpensTheLink() {
        ViewProductActivity page = confirmRedeem();

        assertEquals(750L, FirebaseDatabase.valueAt("EarnedCoins/" + UID + "/coins"));
        assertEquals(750L, (long) new UserSessionPrefs(app).getCoinsDetails().get("earnedcoins"));
        Map<String, Object> orders = node("TransactionDetails/" + UID);
        assertEquals(2, orders.size());
        String orderId = null;
        for (String key : orders.keySet()) {
            if (key.startsWith("O-HK1001")) {
                orderId = key;
            }
        }
        assertEquals(1004L, node("TransactionDetails/" + UID + "/" + orderId).get("type"));
        assertEquals(1, node("DailyOrders").size());
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://www.example.com/shop/bottle?ref=HK1001"), browser.getData());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void redeemWithTooFewCoinsIsRefused() throws Exception {
        seed("{\"EarnedCoins\": {\"" + UID + "\": {\"coins\": 100, \"uid\": \"" + UID + "\"}}}");

        ViewProductActivity page = confirmRedeem();

        assertEquals("Insufficient balance", ShadowToast.getTextOfLatestToast());
        assertEquals(100L, FirebaseDatabase.valueAt("EarnedCoins/" + UID + "/coins"));
        assertEquals(1, node("TransactionDetails/" + UID).size());
        assertNull(FirebaseDatabase.valueAt("DailyOrders"));
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void redeemWithoutACoinsRecordGivesTheBuyButtonBack() throws Exception {
        seed("{\"EarnedCoins\": {}}");

        ViewProductActivity page = confirmRedeem();

        assertTrue(page.BuyBtn.isEnabled());
        assertEquals(View.GONE, page.progressBar.getVisibility());
    }

    @Test
    public void favouriteBrandsAndProductsOpenAndUnfavourite() throws Exception {
        seed("{\"Favourite\": {\"Brands-Product\": {\"" + UID + "\": {"
                + "\"Brands\": {\"comp-01\": {\"favouriteId\": \"FAVB-1\", \"companyId\": \"comp-01\", \"uid\": \"" + UID + "\", \"status\": true, \"timestamp\": 1}},"
                + "\"Product\": {\"prod-0201\": {\"favouriteId\": \"FAVP-1\", \"productId\": \"prod-0201\", \"companyId\": \"comp-02\", \"uid\": \"" + UID + "\", \"status\": true, \"timestamp\": 1}}}}}}");
        FavouriteActivity favourites = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
        idle();
        BrandsFragment brands = null;
        FavouriteFragment products = null;
        for (Fragment f : favourites.getSupportFragmentManager().getFragments()) {
            if (f instanceof BrandsFragment) brands = (BrandsFragment) f;
            if (f instanceof FavouriteFragment) products = (FavouriteFragment) f;
        }
        assertEquals(1, brands.recyclerView.getAdapter().getItemCount());
        assertEquals(1, products.recyclerView.getAdapter().getItemCount());

        row(products.recyclerView, 0).performClick();
        idle();
        Intent next = shadowOf(favourites).getNextStartedActivity();
        assertEquals(ViewProductActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("prod-0201", next.getStringExtra("productId"));
        assertEquals("Trailmix Kitchen", next.getStringExtra("company_name"));

        ((CheckBox) row(brands.recyclerView, 0).findViewById(R.id.add)).setChecked(false);
        idle();
        assertNull(FirebaseDatabase.valueAt("Favourite/Brands-Product/" + UID + "/Brands"));
    }

    @Test
    public void redeemedProductShowsItsTermsAndInstructions() {
        Intent intent = new Intent(app, TnCdetailsActivity.class).putExtra("orderId", "order-0001")
                .putExtra("productId", "prod-0101").putExtra("uid", UID).putExtra("coins", 500L).putExtra("status", true)
                .putExtra("remarks", "Trail bottle").putExtra("timestamp", 1714700000000L).putExtra("type", 1004);
        TnCdetailsActivity terms = Robolectric.buildActivity(TnCdetailsActivity.class, intent).setup().get();
        idle();

        assertEquals("Trail bottle", terms.Remarks.getText().toString());
        assertEquals("A 750 ml steel bottle.", terms.DescriptionProduct.getText().toString());
        assertEquals("Bottles, packs and poles for the trail.", terms.DescriptionCompany.getText().toString());
        assertEquals(2, terms.recyclerView.getAdapter().getItemCount());
        assertEquals(1, terms.recyclerView2.getAdapter().getItemCount());
        TextView last = (TextView) terms.viewAdditional.getChildAt(terms.viewAdditional.getChildCount() - 1);
        assertEquals("2. Valid for 30 days after redeeming.", last.getText().toString());
    }

    /** A closing bold marker before the opening one is shown as plain text. */
    @Test
    public void orderTermWithMarkersReversedIsShownPlain() throws Exception {
        seed("{\"TermsNConditions\": {\"Product\": {\"t-1\": {\"position\": \"A\", \"value\": \"Keep #$this$# slip\"}}}}");
        Intent intent = new Intent(app, TnCdetailsActivity.class).putExtra("orderId", "order-0001")
                .putExtra("productId", "prod-0101").putExtra("uid", UID).putExtra("type", 1004).putExtra("coins", 500L);
        TnCdetailsActivity terms = Robolectric.buildActivity(TnCdetailsActivity.class, intent).setup().get();
        idle();

        TextView term = row(terms.recyclerView, 0).findViewById(R.id.category);
        assertEquals("Keep #$this$# slip", term.getText().toString());
    }
}
