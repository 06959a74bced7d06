/*
 * Robolectric tests of MainActivity for a signed-in returning user, with the Geocoder shadowed to
 * return one Boulder address. Each test resets the database and signs Ivo in. It then starts the
 * activity through start() or an ActivityController and runs queued work with Screens.idle.
 * Results are read from the shown fragment, database paths, started intents, dialogs, scheduled
 * alarms and registered receivers. Some tests swap in another geocoder shadow, location or
 * connectivity state, or a hand-built AppUpdateManager. tearDown signs out and restores the
 * default locale that the language tests change.
 */
package com.caltavex.hiking.activity;

import static com.caltavex.hiking.Screens.idle;
import static com.caltavex.hiking.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.caltavex.hiking.R;
import com.caltavex.hiking.Screens;
import com.caltavex.hiking.NetworkUtil.NetworkListener;
import com.caltavex.hiking.RateFolder.RateActivity;
import com.caltavex.hiking.receiver.ClaimNotification;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.home.AccountFragment;
import app.home.HomeFragment;
import app.home.ShoppingFragment;
import app.hiking.language.LanguageManager;
import app.storage.UserSessionPrefs;
import standin.playcore.PlayTask;
import standin.push.PushDevice;

/**
 * Tabs, background set-up, rate-us prompt, update, battery help, offline card
 * and badges, language and sign-out (through AccountFragment): a returning user on
 * MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainScreenJobsTest.CityGeocoder.class)
public class MainScreenJobsTest {
    static final String UID = "mainUid00000000000000000003";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is built, before any test changes the default, so tearDown
     * can put it back.
     */
    private final Locale locale = Locale.getDefault();

    /** The device's geocoder: one address for any place. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The arguments are ignored: any coordinates resolve to this one address, whose
            // locality the background test reads as the stored city.
            Address address = new Address(Locale.US);
            address.setLocality("Boulder");
            address.setAdminArea("Colorado");
            address.setCountryName("United States");
            address.setPostalCode("80302");
            address.setFeatureName("Chautauqua");
            return Collections.singletonList(address);
        }
    }

    /** A geocoder that finds no address. */
    @Implements(Geocoder.class)
    public static class NoAddressGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // An empty list stands for a place with no address, the case the no-location test
            // covers.
            return Collections.emptyList();
        }
    }

    @Before
    public void setUp() {
        // Pauses frames, so the screens' animations only run as far as the looper clock is moved.
        ShadowChoreographer.setPaused(true);
        FirebaseDatabase.resetForTests();
        Screens.signIn(UID, "Ivo Lind", "ivo.lind@example.com", "+15555550131", "1990-4-12", "male", "HK1003");
    }

    @After
    public void tearDown() {
        FirebaseAuth.getInstance().signOut();
        Locale.setDefault(locale);
    }

    private MainActivity start(Intent intent) {
        // setup() runs create, start and resume; idle() then runs the work those callbacks queued.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return main;
    }

    private Fragment shown(MainActivity main) {
        // The fragment currently in the container shows which tab is selected.
        return main.getSupportFragmentManager().findFragmentById(R.id.layout_fragment);
    }

    @Test
    public void tabsSwitchAndBackReturnsHome() {
        // MAIN_PAGE_DATA "SHOP" makes the activity open on the shopping tab instead of home.
        MainActivity main = start(new Intent(app, MainActivity.class).putExtra("MAIN_PAGE_DATA", "SHOP"));
        assertTrue(shown(main) instanceof ShoppingFragment);

        BottomNavigationView nav = main.findViewById(R.id.navigation);
        nav.setSelectedItemId(R.id.navigation_account);
        idle();
        assertTrue(shown(main) instanceof AccountFragment);
        // Back from a non-home tab switches to home rather than finishing, as both assertions
        // below check.
        main.onBackPressed();
        idle();
        assertEquals(R.id.navigation_home, nav.getSelectedItemId());
        assertTrue(shown(main) instanceof HomeFragment);
    }

    @Test
    public void backgroundSetUpStoresTokenVersionLocationAlarmAndLanguage() throws Exception {
        // The stored language is applied on start, so the default locale afterwards is French.
        new LanguageManager(app).createLangSession("fr");
        lastKnownPlace(39.99, -105.28);

        start(new Intent(app, MainActivity.class));

        assertEquals(PushDevice.token(), FirebaseDatabase.valueAt("DeviceToken/" + UID + "/token"));
        assertTrue(PushDevice.topics().contains("topic"));
        // The stored app version is the installed package's versionName.
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName,
                FirebaseDatabase.valueAt("AppVersion/users/" + UID + "/version"));
        assertEquals("Boulder", FirebaseDatabase.valueAt("UserLocation/" + UID + "/city"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // found by receiver: which alarm comes next depends on the time of day
        assertTrue(alarms.getScheduledAlarms().stream().anyMatch(alarm -> alarm.interval == AlarmManager.INTERVAL_DAY
                && ClaimNotification.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())));
        assertEquals("fr", Locale.getDefault().getLanguage());
    }

    /** A place the geocoder finds no address for: the main screen opens and no location is stored. */
    @Test
    @Config(shadows = MainScreenJobsTest.NoAddressGeocoder.class)
    public void placeWithoutAnAddressStoresNoLocation() {
        // Coordinates only matter as a last fix; the NoAddressGeocoder shadow returns no address
        // for them.
        lastKnownPlace(0.5, -30.5);

        MainActivity main = start(new Intent(app, MainActivity.class));

        // An empty geocoder result neither finishes the screen nor writes a UserLocation node.
        assertFalse(main.isFinishing());
        assertNull(FirebaseDatabase.valueAt("UserLocation/" + UID));
    }

    /** Location permission granted, and the GPS's last fix at the given place. */
    private void lastKnownPlace(double latitude, double longitude) {
        // Both location permissions are granted so the activity may read the last GPS fix set
        // below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @Test
    public void ratePromptOpensRateActivity() {
        // A RateUs status that is on and starts now is what makes the prompt appear.
        FirebaseDatabase.loadJson("{\"RateUs\":{\"status\":{\"status\":true,\"startDate\":"
                + System.currentTimeMillis() + "}}}");
        MainActivity main = start(new Intent(app, MainActivity.class));
        // Moves the clock 11 s so a prompt shown after a delay gets its turn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));

        Dialog prompt = ShadowDialog.getLatestDialog();
        Button viewMore = prompt.findViewById(R.id.submit);
        assertEquals("View More", viewMore.getText().toString());
        viewMore.performClick();
        idle();
        started(main, RateActivity.class);
    }

    @Test
    public void noUpdateStartsNoFlowAndADownloadedUpdateOffersInstall() throws Exception {
        // The controller is kept so the test can pause and resume the same activity later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        idle();
        Intent asked;
        // Drains every intent the start queued; each one must be implicit, since an explicit one
        // would mean an update flow had started.
        while ((asked = shadowOf(main).getNextStartedActivity()) != null) {
            assertNull("an update flow started", asked.getComponent());
        }

        // the Play Store has finished downloading a flexible update
        Constructor<AppUpdateInfo> info = AppUpdateInfo.class.getDeclaredConstructor(int.class, int.class);
        // AppUpdateInfo's (int, int) constructor is not public, so reflection builds one with no
        // update available and install status DOWNLOADED.
        info.setAccessible(true);
        AppUpdateInfo downloaded = info.newInstance(UpdateAvailability.UPDATE_NOT_AVAILABLE, InstallStatus.DOWNLOADED);
        // A one-element array lets the anonymous manager count completeUpdate calls.
        int[] installs = {0};
        main.appUpdateManager = new AppUpdateManager() {
            public com.google.android.play.core.tasks.Task<AppUpdateInfo> getAppUpdateInfo() {
                return PlayTask.forResult(downloaded);
            }

            public boolean startUpdateFlowForResult(AppUpdateInfo i, int type, Activity a, int code) {
                // Returning false means no update flow ever starts from this manager.
                return false;
            }

            public com.google.android.play.core.tasks.Task<Void> completeUpdate() {
                installs[0]++;
                return PlayTask.forResult(null);
            }
        };
        // Pausing and resuming makes the activity ask the replaced manager for update info again.
        controller.pause().resume();
        idle();

        View bar = main.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("New app is ready!", ((TextView) bar).getText().toString());
        main.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // Tapping the snackbar action calls completeUpdate exactly once.
        assertEquals(1, installs[0]);
    }

    private long networkListeners() {
        // Counts only receivers that are NetworkListener instances, so other registrations don't
        // affect the total.
        return shadowOf(app).getRegisteredReceivers().stream()
                .filter(receiver -> receiver.broadcastReceiver instanceof NetworkListener).count();
    }

    @Test
    public void oneNetworkListenerWhileResumedAndNoneAfterPause() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // A second resume after setup must still leave a single listener, not one per resume.
        controller.pause().resume();
        idle();
        assertEquals(1, networkListeners());

        controller.pause();
        // Pausing unregisters the listener right away, with no idle needed.
        assertEquals(0, networkListeners());
    }

    @Test
    public void blockedUserOpensBlockActivityOnceAfterASecondResume() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        idle();
        controller.pause().resume();
        idle();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // skips what the start opened (e.g. permission requests)
        }

        // Putting the user's uid under BlockList/UserStatus is what the running screen reacts to.
        FirebaseDatabase.getInstance().getReference("BlockList/UserStatus").child(UID).child("uid").setValue(UID);
        idle();

        assertEquals(UID, started(main, BlockActivity.class).getStringExtra("uid"));
        // Only one BlockActivity start is queued for the single write.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void cancelledUpdateFlowClosesTheScreenOfAReturningUser() {
        MainActivity main = start(new Intent(app, MainActivity.class));
        // UPDATE_CODE with RESULT_CANCELED finishes the screen of a user who declines the update.
        main.onActivityResult(MainActivity.UPDATE_CODE, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
    }

    private MainActivity startWithBatteryPrompt() {
        // A stored battery count of 2 with the current time makes start show the battery prompt.
        new UserSessionPrefs(app).createBatteryCount(2, System.currentTimeMillis());
        return start(new Intent(app, MainActivity.class));
    }

    @Test
    public void batteryHelpShowsTheStepsOfABrand() {
        MainActivity main = startWithBatteryPrompt();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = prompt.findViewById(R.id.message);
        Spanned text = (Spanned) message.getText();
        // The message's first clickable span opens the brand chooser.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(message);
        idle();
        TextView samsung = ShadowDialog.getLatestDialog().findViewById(R.id.button1);
        assertEquals("Samsung", samsung.getText().toString());
        samsung.performClick();
        idle();

        Dialog steps = ShadowDialog.getLatestDialog();
        RecyclerView list = steps.findViewById(R.id.recyclerView);
        // Samsung's guide has six steps.
        assertEquals(6, list.getAdapter().getItemCount());
        // only the last step offers "Enable"
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.enable).getVisibility());
        // the list takes what the screen leaves: both buttons keep their height
        assertTrue(steps.findViewById(R.id.close).getHeight() > 0);
        assertTrue(steps.findViewById(R.id.actionButton).getHeight() > 0);
        // The action button opens this app's details page in system settings.
        steps.findViewById(R.id.actionButton).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void batterySettingsResultChecksAgain() {
        MainActivity main = startWithBatteryPrompt();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.buyBtn).performClick();
        // The settings page is started for a result, so the activity can react when it returns.
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // Counts the dialogs already shown so the check below needs no exact total.
        int shown = ShadowDialog.getShownDialogs().size();

        // Coming back from settings without a change shows the prompt once more.
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        idle();

        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void offlineCardAndBadgesShow() {
        // One hideable ribbon badge in the tree is enough to light the badges checked below.
        FirebaseDatabase.loadJson("{\"RibbonHighlight\":{\"AdminSide\":{\"Hideable\":{\"r1\":{\"badgeId\":\"r1\","
                + "\"productId\":\"p-01\",\"companyId\":\"comp-01\",\"badge\":\"NEW\",\"timestamp\":1704067300000}}}}}");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected mobile network is the offline state that shows the card.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        MainActivity main = start(new Intent(app, MainActivity.class));
        // Moves the clock 2.1 s so the delayed offline and badge checks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        idle();

        assertEquals(View.VISIBLE, main.findViewById(R.id.cardView).getVisibility());
        BottomNavigationView nav = main.findViewById(R.id.navigation);
        assertTrue(nav.getBadge(R.id.navigation_account).isVisible());
        assertTrue(nav.getBadge(R.id.navigation_shopping).isVisible());
    }

    private AccountFragment account(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_account);
        // Runs the tab switch so the account fragment is in the container before it is returned.
        idle();
        return (AccountFragment) shown(main);
    }

    @Test
    public void languageChangeIsStoredAndApplied() {
        MainActivity main = start(new Intent(app, MainActivity.class));
        // cardView11 opens the language chooser; item 1 of that list is Hindi.
        account(main).getView().findViewById(R.id.cardView11).performClick();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        // (the activity's recreate is left queued: Robolectric can't recreate with paused frames)
        shadowOf(choose).clickOnItem(1);

        // The choice is both stored by LanguageManager and applied as the default locale.
        assertEquals("hi", new LanguageManager(app).getSelectedLang().get("Language"));
        assertEquals("hi", Locale.getDefault().getLanguage());
    }

    @Test
    public void signOutClearsTheSessionAndOpensLogin() {
        // A stored device token lets the test check that sign-out removes it.
        FirebaseDatabase.loadJson("{\"DeviceToken\":{\"" + UID + "\":{\"token\":\"t:1\"}}}");
        MainActivity main = start(new Intent(app, MainActivity.class));
        View card = account(main).getView().findViewById(R.id.cardView10);
        // The card's first child carries the label, checked so the right card is tapped.
        assertEquals("Sign out", ((TextView) ((ViewGroup) card).getChildAt(0)).getText().toString());
        card.performClick();
        idle();

        started(main, LoginActivity.class);
        // Sign-out clears the Firebase user, the local session and the user's DeviceToken node,
        // then opens login.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(new UserSessionPrefs(app).isLoggedIn());
        assertNull(FirebaseDatabase.valueAt("DeviceToken/" + UID));
    }
}
