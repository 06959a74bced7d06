/*
 * Drives the shopping screens under Robolectric against a seeded in-memory database. The tests
 * check what each screen lists, which activity it starts with which extras, and what it writes
 * back. Each test starts from the state set in setUp and may reseed or change database paths
 * first. It then builds activities and calls idle() after each step, so that database replies and
 * main-looper work reach the screens before any assertion. Many tests follow one screen into the
 * next by reading the intent it started and building the next activity from it.
 */
package com.caltavex.hiking.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.caltavex.hiking.activity.JobsFixture.UID;
import static com.caltavex.hiking.activity.JobsFixture.idle;
import static com.caltavex.hiking.activity.JobsFixture.node;
import static com.caltavex.hiking.activity.JobsFixture.row;
import static com.caltavex.hiking.activity.JobsFixture.seed;
import static com.caltavex.hiking.activity.JobsFixture.start;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.caltavex.hiking.Favourite.FavouriteActivity;
import com.caltavex.hiking.R;
import com.caltavex.hiking.Screens;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.FirebaseDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import app.brands.BrandsFragment;
import app.brands.FavouriteFragment;
import app.home.HomeFragment;
import app.home.ShoppingFragment;
import app.storage.UserSessionPrefs;

/**
 * Shopping on the seed's shops: categories, A–Z browse and search, filter, a shop's
 * products and favourite, the product page with its image viewer, redeeming with HiCoins, the
 * favourites screen and a redeemed product's terms.
 */
@RunWith(RobolectricTestRunner.class)
public class ShoppingJobsTest {
    /**
     * The Robolectric application serves as the context for hand-built intents, the connectivity
     * service and the offline broadcast.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, so each test begins from the same seed. The 1250 is the balance the
     * shop's wallet later shows, and the redeem test expects 1250 - 500 = 750 after buying a
     * 500-coin product.
     */
    @Before
    public void setUp() throws Exception {
        start("{}", 1250, 40);
    }

    /**
     * Builds the extras that ViewProductActivity reads: company and product names, image, both
     * IDs, link and price, with status true. The link ends in an open "ref=" query, and the redeem
     * test expects the order code to be appended there.
     */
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

        // The row is found by the text shown in its category view, so the test does not depend on
        // where the category sits in the strip.
        View chip = row(tab.categoryRecyclerView, R.id.category, "Outdoor gear");
        // Fails if the chip is laid out at the strip's full width instead of sizing to its own
        // content.
        assertTrue("a category takes its own width in the strip", chip.getWidth() < tab.categoryRecyclerView.getWidth() / 2);
        chip.performClick();

        // getNextStartedActivity takes the intent off the shadow's queue; here it is the list
        // screen that the tapped category started.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ShoppingActivity.class.getName(), next.getComponent().getClassName());
        // Only the tapped category's id is passed, as a one-element string list under "category".
        assertEquals(Collections.singletonList("cat-01"), next.getStringArrayListExtra("category"));
        // The started intent is fed to a real ShoppingActivity, whose category filter narrows the
        // companies to the single one in cat-01.
        ShoppingActivity shops = Robolectric.buildActivity(ShoppingActivity.class, next).setup().get();
        idle();
        assertEquals(1, shops.dataAdapter.getItemCount());
        assertEquals("comp-01", shops.dataAdapter.arrayList.get(0).getCompanyId());
    }

    @Test
    public void browseAndSearchCompaniesThenOpenOne() throws Exception {
        // With no "category" extra, the screen lists every seeded company, two in all.
        ShoppingActivity shops = Robolectric.buildActivity(ShoppingActivity.class).setup().get();
        idle();
        assertEquals("Ridgeline Outfitters", shops.dataAdapter.arrayList.get(0).getName());
        assertEquals(2, shops.dataAdapter.getItemCount());

        // submit is false, so only the text-change path runs. The filtered count is polled with
        // waitFor rather than read after one idle, because the filter may finish later.
        shops.searchView.setQuery("kitchen", false);
        Screens.waitFor(() -> shops.dataAdapter.getItemCount() == 1);
        assertEquals(1, shops.dataAdapter.getItemCount());
        // Opening the one remaining row starts the product list with the company's id and name
        // under "CompanyID" and "CNAME", the same keys that the shop() helper passes.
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

        // Clearing an empty query before any filtering has run must not replace the full list with
        // an empty result.
        shops.searchView.setQuery("", false);
        idle();

        assertEquals(2, shops.dataAdapter.getItemCount());
    }

    @Test
    public void filterByCategoryOpensTheFilteredShops() {
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class).setup().get();
        idle();
        // The checkbox sits inside the category row, and its own text must be empty so the row's
        // label is the only text naming the category.
        CheckBox box = row(filter.recyclerView, R.id.category, "Outdoor gear").findViewById(R.id.checkBox);
        assertEquals("the row reads as its category alone", "", box.getText().toString());
        box.performClick();

        // Applying the filter starts the list screen with the ids of the ticked categories, here
        // just cat-01.
        filter.applyFilter.performClick();

        Intent next = shadowOf(filter).getNextStartedActivity();
        assertEquals(ShoppingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Collections.singletonList("cat-01"), next.getStringArrayListExtra("category"));
    }

    @Test
    public void filterWithNothingTickedIsRefused() {
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class).setup().get();
        idle();

        // With no box ticked, applying starts nothing and a "Select Filter" toast is shown
        // instead.
        filter.applyFilter.performClick();

        assertNull(shadowOf(filter).getNextStartedActivity());
        assertEquals("Select Filter", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens a company's product list the way the companies screen does, using the same extra keys.
     * IMAGE and description are empty because these tests read only the list, the wallet and the
     * favourite box.
     */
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
        // The seed gives the first company two products and already holds it as a favourite brand,
        // so the box starts checked.
        assertEquals(2, shop.itemsAdapter.getItemCount());
        assertEquals("1250", shop.wallet.getText().toString());
        assertTrue(shop.addFavourite.isChecked());

        // Unchecking removes the brand's favourite node outright; the assertion expects the path
        // to be gone, not to have its status set false.
        shop.addFavourite.performClick();
        idle();
        assertNull(FirebaseDatabase.valueAt("Favourite/Brands-Product/" + UID + "/Brands/comp-01"));

        // The product id depends on list order, so only its presence is checked. The company id
        // must be the one the list was opened with.
        row(shop.recyclerView, 0).performClick();
        Intent next = shadowOf(shop).getNextStartedActivity();
        assertEquals(ViewProductActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("comp-01", next.getStringExtra("companyId"));
        assertNotNull(next.getStringExtra("productId"));
    }

    @Test
    public void favouriteUnfavouriteFavouriteKeepsTheFavourite() {
        // The second company starts unfavourited. Three clicks, each followed by idle(), give on,
        // off, on. The stored status and the box must both end true, so no click may act on a
        // state left over from an earlier one.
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
        // For a 500-coin product the redeem button's text carries the price, and the page shows
        // one slider image and the seed's two terms.
        ViewProductActivity page = Robolectric.buildActivity(ViewProductActivity.class,
                product("comp-01", "prod-0101", "Trail bottle", 500, "https://www.example.com/shop/bottle?ref=")).setup().get();
        idle();
        assertEquals("Redeem @ 500", page.redeemBtn.getText().toString());
        assertEquals(1, page.viewPager.getAdapter().getCount());
        assertEquals(2, page.recyclerView.getAdapter().getItemCount()); // the seed's terms
        // Measuring and laying out the pager at 1080 by 800 lets it populate, so that its first
        // page exists as child 0 and can be tapped.
        page.viewPager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        page.viewPager.layout(0, 0, 1080, 800);

        page.viewPager.getChildAt(0).performClick();

        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(ViewImageActivity.class.getName(), next.getComponent().getClassName());
        ArrayList<Uri> uris = next.getParcelableArrayListExtra("uri");
        // The viewer gets the product's slider images from the seed, not the image extra passed in
        // the intent, which named a different file.
        assertEquals(Uri.parse("file:///android_asset/Activities/milk.png"), uris.get(0));

        // A second viewer intent is built by hand with two images and position 1. The viewer must
        // open on the second page rather than the first.
        ArrayList<Uri> two = new ArrayList<>(uris);
        two.add(Uri.parse("file:///android_asset/Activities/beermug.png"));
        Intent second = new Intent(app, ViewImageActivity.class).putExtra("position", 1).putParcelableArrayListExtra("uri", two);
        ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class, second).setup().get();
        assertEquals(1, viewer.viewPager.getCurrentItem());

        // the device goes offline: the page hides its Buy button
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        // The shadow connectivity manager now reports a disconnected mobile network. The broadcast
        // tells the page's connectivity receiver, which hides the Buy button.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(View.GONE, page.BuyBtn.getVisibility());
    }

    @Test
    public void zoomViewerOpensWithAnEmptyImageList() {
        // Only an empty "uri" list is passed, with no "position" extra; the viewer must still
        // start, with a pager of zero pages.
        Intent intent = new Intent(app, ViewImageActivity.class).putParcelableArrayListExtra("uri", new ArrayList<Uri>());
        ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class, intent).setup().get();
        assertEquals(0, viewer.viewPager.getAdapter().getCount());
    }

    /** Without additional terms only their card goes: the description stays, on the page and in the redeemed T&C. */
    @Test
    public void productWithoutAdditionalTermsKeepsItsDescription() {
        // prod-0102 has no additional terms in the seed, so that card (cardView13) is gone. The
        // description comes from the "descriptionProduct" extra.
        ViewProductActivity page = Robolectric.buildActivity(ViewProductActivity.class,
                product("comp-01", "prod-0102", "Day pack", 2400, "https://www.example.com/shop/pack?ref=")
                        .putExtra("descriptionProduct", "A 20 l pack.")).setup().get();
        idle();
        assertEquals(View.GONE, page.cardView13.getVisibility());
        assertTrue(page.DescriptionProduct.isShown());
        assertEquals("A 20 l pack.", page.DescriptionProduct.getText().toString());

        // The terms screen is opened without "status" or "timestamp" extras. It must still show
        // the same product description for the product id.
        Intent intent = new Intent(app, TnCdetailsActivity.class).putExtra("orderId", "order-0002").putExtra("productId", "prod-0102")
                .putExtra("uid", UID).putExtra("coins", 2400L).putExtra("remarks", "Day pack").putExtra("type", 1004);
        TnCdetailsActivity terms = Robolectric.buildActivity(TnCdetailsActivity.class, intent).setup().get();
        idle();
        assertTrue(terms.DescriptionProduct.isShown());
        assertEquals("A 20 l pack.", terms.DescriptionProduct.getText().toString());
    }

    /**
     * Taps Buy, then the confirm button inside the latest alert dialog, then idles so the balance
     * read, the writes and any browser start all finish. The three redeem tests differ only in the
     * coins record seeded before this call.
     */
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
        // The confirm is tapped once, and the deduction must happen once: 1250 - 500 = 750, both
        // in the database and in the session prefs copy.
        ViewProductActivity page = confirmRedeem();

        assertEquals(750L, FirebaseDatabase.valueAt("EarnedCoins/" + UID + "/coins"));
        assertEquals(750L, (long) new UserSessionPrefs(app).getCoinsDetails().get("earnedcoins"));
        // Two orders means the seed's one plus the new one. The new one is found by its key
        // prefix, and its code is the same value appended to the link.
        Map<String, Object> orders = node("TransactionDetails/" + UID);
        assertEquals(2, orders.size());
        String orderId = null;
        for (String key : orders.keySet()) {
            if (key.startsWith("O-HK1001")) {
                orderId = key;
            }
        }
        // The new order records type 1004, the same value the terms intents in this class pass as
        // "type".
        assertEquals(1004L, node("TransactionDetails/" + UID + "/" + orderId).get("type"));
        assertEquals(1, node("DailyOrders").size());
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://www.example.com/shop/bottle?ref=HK1001"), browser.getData());
        // A second poll finding nothing shows that the redeem opened the browser only once.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void redeemWithTooFewCoinsIsRefused() throws Exception {
        // The coins record is reseeded to 100, below the 500 price. The refused redeem must leave
        // the balance, the order list and DailyOrders untouched, and open no browser.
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
        // EarnedCoins is seeded empty, so there is no coins record for the user. After confirming,
        // the Buy button must be enabled again and the progress bar hidden, rather than left
        // loading.
        seed("{\"EarnedCoins\": {}}");

        ViewProductActivity page = confirmRedeem();

        assertTrue(page.BuyBtn.isEnabled());
        assertEquals(View.GONE, page.progressBar.getVisibility());
    }

    @Test
    public void favouriteBrandsAndProductsOpenAndUnfavourite() throws Exception {
        // Seeds one brand favourite (comp-01) and one product favourite (prod-0201 of comp-02).
        // Each holds only ids, not names.
        seed("{\"Favourite\": {\"Brands-Product\": {\"" + UID + "\": {"
                + "\"Brands\": {\"comp-01\": {\"favouriteId\": \"FAVB-1\", \"companyId\": \"comp-01\", \"uid\": \"" + UID + "\", \"status\": true, \"timestamp\": 1}},"
                + "\"Product\": {\"prod-0201\": {\"favouriteId\": \"FAVP-1\", \"productId\": \"prod-0201\", \"companyId\": \"comp-02\", \"uid\": \"" + UID + "\", \"status\": true, \"timestamp\": 1}}}}}}");
        FavouriteActivity favourites = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
        idle();
        BrandsFragment brands = null;
        FavouriteFragment products = null;
        // The two tabs are picked out of the fragment manager by their type.
        for (Fragment f : favourites.getSupportFragmentManager().getFragments()) {
            if (f instanceof BrandsFragment) brands = (BrandsFragment) f;
            if (f instanceof FavouriteFragment) products = (FavouriteFragment) f;
        }
        assertEquals(1, brands.recyclerView.getAdapter().getItemCount());
        assertEquals(1, products.recyclerView.getAdapter().getItemCount());

        // The product favourite stores only companyId. The company name in the started intent
        // therefore has to be looked up first, which is why idle() runs before the intent is read.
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
        // A full set of order extras, as for an order that was redeemed earlier. Remarks,
        // descriptions and terms must all be filled in for prod-0101.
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
        // The last child of viewAdditional holds the final numbered instruction line.
        TextView last = (TextView) terms.viewAdditional.getChildAt(terms.viewAdditional.getChildCount() - 1);
        assertEquals("2. Valid for 30 days after redeeming.", last.getText().toString());
    }

    /** A closing bold marker before the opening one is shown as plain text. */
    @Test
    public void orderTermWithMarkersReversedIsShownPlain() throws Exception {
        // The seed here replaces the product terms with a single term t-1, so row 0 is that term.
        // Its text must come through unchanged.
        seed("{\"TermsNConditions\": {\"Product\": {\"t-1\": {\"position\": \"A\", \"value\": \"Keep #$this$# slip\"}}}}");
        Intent intent = new Intent(app, TnCdetailsActivity.class).putExtra("orderId", "order-0001")
                .putExtra("productId", "prod-0101").putExtra("uid", UID).putExtra("type", 1004).putExtra("coins", 500L);
        TnCdetailsActivity terms = Robolectric.buildActivity(TnCdetailsActivity.class, intent).setup().get();
        idle();

        TextView term = row(terms.recyclerView, 0).findViewById(R.id.category);
        assertEquals("Keep #$this$# slip", term.getText().toString());
    }

    /** Mira's favourite products, each "companyId/productId", with no favourite brands. */
    private static void seedFavouriteProducts(String... products) throws Exception {
        // Builds the JSON members, putting a comma before every member except the first. For
        // example, "comp-02/prod-0201" gives the key "prod-0201" with companyId "comp-02",
        // favouriteId "FAVP-prod-0201" and timestamp 1. An argument without "/" makes the split
        // index fail.
        StringBuilder json = new StringBuilder();
        for (String p : products) {
            String companyId = p.split("/")[0];
            String productId = p.split("/")[1];
            json.append(json.length() == 0 ? "" : ",").append("\"").append(productId).append("\": {\"favouriteId\": \"FAVP-")
                    .append(productId).append("\", \"productId\": \"").append(productId).append("\", \"companyId\": \"")
                    .append(companyId).append("\", \"uid\": \"").append(UID).append("\", \"status\": true, \"timestamp\": 1}");
        }
        // The members are wrapped under the user's Product node only, so no Brands node is seeded.
        seed("{\"Favourite\": {\"Brands-Product\": {\"" + UID + "\": {\"Product\": {" + json + "}}}}}");
    }

    /**
     * Returns the first FavouriteFragment the manager holds; if there is none, it throws
     * AssertionError so the test fails there.
     */
    private static FavouriteFragment productsTab(FavouriteActivity favourites) {
        for (Fragment f : favourites.getSupportFragmentManager().getFragments()) {
            if (f instanceof FavouriteFragment) return (FavouriteFragment) f;
        }
        throw new AssertionError("no products tab");
    }

    /**
     * Reads the text of the name view in the row at pos.
     */
    private static String name(RecyclerView list, int pos) {
        return ((TextView) row(list, pos).findViewById(R.id.name)).getText().toString();
    }

    /** Renames the seed's Trail bottle (comp-01, featured) so its name starts with the second-line marker. */
    private static void nameTrailBottleFromTheMarker() {
        FirebaseDatabase.getInstance().getReference("ProductDetail/Product/comp-01/prod-0101/name").setValue("@@ Trail bottle");
    }

    /** The screen is destroyed after saving its state (as on rotation or a process kill) and built again from it. */
    @Test
    public void favouritesScreenKeepsItsProductsTabWhenRestored() throws Exception {
        // Seeds one product favourite, of comp-02.
        seedFavouriteProducts("comp-02/prod-0201");
        ActivityController<FavouriteActivity> first = Robolectric.buildActivity(FavouriteActivity.class).setup();
        idle();
        Bundle state = new Bundle();
        // The state is saved, then the screen is fully torn down. That bundle is passed to
        // setup(state) on a new controller, so the fragments are rebuilt from saved state.
        first.saveInstanceState(state).pause().stop().destroy();

        FavouriteActivity favourites = Robolectric.buildActivity(FavouriteActivity.class).setup(state).get();
        idle();

        // The second tab must still be titled "Products" and must reload its one favourite with
        // its name.
        assertEquals("Products", favourites.tabLayout.getTabAt(1).getText().toString());
        FavouriteFragment products = productsTab(favourites);
        assertEquals(1, products.recyclerView.getAdapter().getItemCount());
        assertEquals("Nut mix voucher", name(products.recyclerView, 0));
    }

    @Test
    public void favouriteProductNamedFromTheMarkerShows() throws Exception {
        seedFavouriteProducts("comp-01/prod-0101");
        nameTrailBottleFromTheMarker();
        FavouriteActivity favourites = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
        idle();

        // A name stored as "@@ Trail bottle" must show as a line break followed by the rest:
        // "\nTrail bottle".
        assertEquals("\nTrail bottle", name(productsTab(favourites).recyclerView, 0));
    }

    @Test
    public void shopProductNamedFromTheMarkerShows() {
        nameTrailBottleFromTheMarker();
        ShoppingListActivity shop = shop("comp-01", "Ridgeline Outfitters");

        assertEquals(2, shop.itemsAdapter.getItemCount());
        // No assertion follows; the test relies on the row lookup finding a name view with that
        // exact text.
        row(shop.recyclerView, R.id.name, "\nTrail bottle");
    }

    @Test
    public void homeTopProductNamedFromTheMarkerShows() {
        nameTrailBottleFromTheMarker();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        idle();

        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.layout_fragment);
        // The renamed product appears in the home screen's product list, where its name must show
        // in the same way.
        row(home.recyclerViewProduct, R.id.name, "\nTrail bottle");
    }

    @Test
    public void lastFavouriteRemovedInTheShopLeavesTheFavouritesOnReturn() throws Exception {
        seedFavouriteProducts("comp-01/prod-0101");
        ActivityController<FavouriteActivity> favourites = Robolectric.buildActivity(FavouriteActivity.class).setup();
        idle();
        RecyclerView grid = productsTab(favourites.get()).recyclerView;
        assertEquals(1, grid.getAdapter().getItemCount());
        // Pausing and stopping leaves the favourites screen in the background, as when another
        // screen covers it.
        favourites.pause().stop();

        ShoppingListActivity shop = shop("comp-01", "Ridgeline Outfitters");
        // Unchecking the product's box in the shop removes the last product favourite, so the
        // whole Product node goes.
        row(shop.recyclerView, R.id.name, "Trail bottle").findViewById(R.id.add).performClick();
        idle();
        assertNull(FirebaseDatabase.valueAt("Favourite/Brands-Product/" + UID + "/Product"));
        // Restarting and resuming the favourites screen must show an empty grid, not the row it
        // held when it was stopped.
        favourites.restart().resume();
        idle();

        assertEquals(0, productsTab(favourites.get()).recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void outOfStockReplyAfterLeavingTheFavouritesIsDropped() throws Exception {
        seedFavouriteProducts("comp-02/prod-0201");
        // Status false on the product's detail marks it out of stock. The tapped favourite's check
        // then finds it unavailable.
        FirebaseDatabase.getInstance().getReference("ProductDetail/Product/comp-02/prod-0201/status").setValue(false);
        ActivityController<FavouriteActivity> favourites = Robolectric.buildActivity(FavouriteActivity.class).setup();
        idle();
        row(productsTab(favourites.get()).recyclerView, 0).performClick();
        // The screen is destroyed before idle(), so the brand and stock replies arrive after it is
        // gone.
        favourites.pause().stop().destroy();
        idle(); // the brand's and the stock's replies come after the screen is gone

        // The latest dialog is still the loading dialog shown on the tap, so no warning was raised
        // for the closed screen.
        assertTrue("no out-of-stock warning after the loading one", ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
    }

    @Test
    public void uncheckingTwoFavouritesAtOnceRemovesExactlyThoseTwo() throws Exception {
        seedFavouriteProducts("comp-01/prod-0101", "comp-01/prod-0102", "comp-02/prod-0201");
        FavouriteActivity favourites = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
        idle();
        RecyclerView grid = productsTab(favourites).recyclerView;
        assertEquals(3, grid.getAdapter().getItemCount());
        // The third row's name is read before any removal, to check later that this is the row
        // that remains.
        String kept = name(grid, 2);

        // both taps land before either removal is answered
        ((CheckBox) row(grid, 0).findViewById(R.id.add)).setChecked(false);
        ((CheckBox) row(grid, 1).findViewById(R.id.add)).setChecked(false);
        // A single idle() answers both removals. Exactly one row and one stored favourite must be
        // left.
        idle();

        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(kept, name(grid, 0));
        assertEquals(1, node("Favourite/Brands-Product/" + UID + "/Product").size());
    }

    /**
     * Seven favourite products, Gear 1 to Gear 7 of Ridgeline Outfitters: enough rows that the second
     * removal's redraw takes the first removed row's view back from the recycler.
     */
    @Test
    public void uncheckingFavouritesOneAfterAnotherLeavesTheOthersStored() throws Exception {
        // Seven ids, from "comp-01/prod-g1" to "comp-01/prod-g7", are seeded as favourites.
        // Product records are then written for each.
        String[] favourites = new String[7];
        for (int i = 1; i <= 7; i++) {
            favourites[i - 1] = "comp-01/prod-g" + i;
        }
        seedFavouriteProducts(favourites);
        for (int i = 1; i <= 7; i++) {
            Map<String, Object> product = new HashMap<>();
            product.put("productId", "prod-g" + i);
            product.put("companyId", "comp-01");
            product.put("name", "Gear " + i);
            product.put("image", "file:///android_asset/Activities/beermug.png");
            // The price is 100 times the index, so Gear 3 costs 300. featuredcount is stored as
            // the string "0".
            product.put("price", 100L * i);
            product.put("status", true);
            product.put("featuredcount", "0");
            FirebaseDatabase.getInstance().getReference("ProductDetail/Product/comp-01/prod-g" + i).setValue(product);
        }
        FavouriteActivity screen = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
        idle();
        RecyclerView grid = productsTab(screen).recyclerView;
        assertEquals(7, grid.getAdapter().getItemCount());

        // Each pass unchecks whatever is in row 0 at that moment, so the second pass hits the
        // product that moved up. Waiting 500 ms lets the row animations end, so recycled views are
        // bound again.
        for (int taps = 0; taps < 2; taps++) {
            ((CheckBox) row(grid, 0).findViewById(R.id.add)).setChecked(false);
            Screens.idle(500); // the removal and its row animations end
        }

        assertEquals(5, grid.getAdapter().getItemCount());
        Map<String, Object> stored = node("Favourite/Brands-Product/" + UID + "/Product");
        assertEquals(5, stored.size());
        // Each of the five remaining favourites must keep its seeded favouriteId and timestamp 1.
        // A rebound checkbox must not have rewritten or re-added any of them, so no "Added to
        // favourites" toast may appear.
        for (String productId : stored.keySet()) {
            @SuppressWarnings("unchecked")
            Map<String, Object> favourite = (Map<String, Object>) stored.get(productId);
            assertEquals("the favourite of " + productId + " is as stored", "FAVP-" + productId, favourite.get("favouriteId"));
            assertEquals(1L, favourite.get("timestamp"));
        }
        assertFalse("nothing was added", ShadowToast.showedToast("Added to favourites"));
    }

    @Test
    public void deactivatedCompanyLeavesTheOpenCompanyList() {
        ShoppingActivity shops = Robolectric.buildActivity(ShoppingActivity.class).setup().get();
        idle();
        assertEquals(2, shops.dataAdapter.getItemCount());

        // Setting comp-02's status false while the list is open must remove that company from the
        // shown list.
        FirebaseDatabase.getInstance().getReference("CompanyName/comp-02/status").setValue(false);
        idle();

        assertEquals(1, shops.dataAdapter.getItemCount());
        assertEquals("Ridgeline Outfitters", ((TextView) row(shops.recyclerView, 0).findViewById(R.id.companyName)).getText().toString());
    }

    @Test
    public void companyAddedToTheCategoryShowsInTheOpenCompanyList() {
        // Removing cat-02's company links makes the filtered list open empty, with the none view
        // visible.
        FirebaseDatabase.getInstance().getReference("Category/Company/cat-02").removeValue();
        ArrayList<String> category = new ArrayList<>(Collections.singletonList("cat-02"));
        ShoppingActivity shops = Robolectric.buildActivity(ShoppingActivity.class,
                new Intent(app, ShoppingActivity.class).putStringArrayListExtra("category", category)).setup().get();
        idle();
        assertEquals(View.VISIBLE, shops.none.getVisibility());

        // Linking comp-02 under cat-02 while the screen is open must add it to the list and hide
        // the none view.
        FirebaseDatabase.getInstance().getReference("Category/Company/cat-02/comp-02").setValue(true);
        idle();

        assertEquals(1, shops.dataAdapter.getItemCount());
        row(shops.recyclerView, R.id.companyName, "Trailmix Kitchen");
        assertEquals(View.GONE, shops.none.getVisibility());
    }

    /**
     * What pulling the list down runs: the layout's refresh listener. (The pull's spinner animation,
     * at whose end the layout calls it, does not end on this host.)
     */
    private static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        // Reads the private mListener field by reflection. getDeclaredField throws
        // NoSuchFieldException if the library has no field of that name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void closedCompanyListAfterRefreshNoLongerFollowsCompanyChanges() throws Exception {
        ActivityController<ShoppingActivity> controller = Robolectric.buildActivity(ShoppingActivity.class).setup();
        ShoppingActivity shops = controller.get();
        idle();
        // The first adapter is kept to compare by identity, since a refresh installs a new
        // adapter.
        RecyclerView.Adapter<?> first = shops.recyclerView.getAdapter();

        pullToRefresh(shops.findViewById(R.id.swiperefresh));
        idle();
        RecyclerView.Adapter<?> shown = shops.recyclerView.getAdapter();
        assertTrue("the pull reloaded the list", shown != first);
        assertEquals(2, shown.getItemCount());

        // After the screen is destroyed, comp-02 is renamed. The adapter must still be the same
        // instance, so the closed screen did not rebuild its list from a change listener.
        controller.pause().stop().destroy();
        FirebaseDatabase.getInstance().getReference("CompanyName/comp-02/name").setValue("Trailmix Pantry");
        idle();

        assertSame(shown, shops.recyclerView.getAdapter());
    }
}
