/*
 * Holds the user profile, a login flag, and many app flags, counters and dates in the private
 * preferences file "HiKingData". The constructor opens the file once and keeps one Editor. Each
 * create method puts one or more values through that editor and commits, so values set by one call
 * are written together. Each getter reads values with a fixed default and wraps them in a new
 * HashMap keyed by the same constant, so callers look a value up by the constant it was written
 * under. createDetailsSession sets the login flag that isLoggedIn and checkLogin test, and
 * logoutUser empties the whole file.
 */
package app.storage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.caltavex.hiking.activity.LoginActivity;

import java.util.HashMap;

public class UserSessionPrefs {

    // Shared Preferences
    public SharedPreferences preference;

    // Editor for Shared preferences
    public SharedPreferences.Editor editor;

    // Context
    public Context context;

    // Shared pref mode
    public int PRIVATE_MODE = 0;

    // Sharedpref file name
    public static final String PREF_NAME = "HiKingData";

    // All Shared Preferences Keys
    private static final String IS_LOGIN = "IsLoggedIn";

    // User name (make variable public to access from outside)
    public static final String KEY_NAME = "name";

    //Anniversary
    public static final String KEY_ANNIVERSARY = "anniversary";
    /**
     * The event id, title and message keys are written together by createAnniversaryTitleMessage
     * and read back together by getAnniversaryTitleMessage. Each defaults to null.
     */
    public static final String KEY_ANNIVERSARY_EVENT_ID = "anniversary_event_id";
    public static final String KEY_ANNIVERSARY_TITLE = "anniversary_title";
    public static final String KEY_ANNIVERSARY_MESSAGE = "anniversary_message";
    public static final String KEY_ANNIVERSARY_DATE = "anniversary_date";
    public static final String KEY_ANNIVERSARY_START_DATE = "anniversary_start_date";
    public static final String KEY_ANNIVERSARY_END_DATE = "anniversary_end_date";
    public static final String KEY_ANNIVERSARY_TYPE = "anniversary_type";
    public static final String KEY_ANNIVERSARY_MULTIPLY_OF = "anniversary_multiply_of";
    /**
     * Like the other show flags in this class, this one reads as false until it is set to true.
     */
    public static final String KEY_SHOW_ANNIVERSARY_DIALOG_BOX = "show_anniversary_dialog_box";
    public static final String KEY_ANNIVERSARY_MORE_IMAGES = "anniversary_more_images";
    public static final String KEY_ANNIVERSARY_REFER_IMAGE = "anniversary_refer_image";

    /**
     * Profile status string, written by the detail session methods. getUserDetails falls back to
     * "Clear" when it was never stored.
     */
    public static final String KEY_STATUS = "status";

    /**
     * KEY_ADS holds a boolean and KEY_ADS_DATE holds a long. They are set by separate methods, so
     * one can be present without the other.
     */
    public static final String KEY_ADS = "ads";
    public static final String KEY_ADS_DATE = "ads_date";
    public static final String KEY_SHOW_RANKING_PAGE = "showRankingPage";

    public static final String KEY_SHOW_BANNER = "showBanner";

    // Email address (make variable public to access from outside)
    public static final String KEY_EMAIL = "email";

    // Uri (make variable public to access from outside)
    public static final String KEY_PHOTOURI = "ImageUri";

    // Token (make variable public to access from outside)
    public static final String KEY_DEVICE_TOKEN = "DeviceToken";

    // Contact (make variable public to access from outside)
    public static final String KEY_PHONE = "phone";

    // Date of Birth (make variable public to access from outside)
    public static final String KEY_DOB = "date_of_birth";

    // Gender (make variable public to access from outside)
    public static final String KEY_GENDER = "sex";

    // User ID (make variable public to access from outside)
    public static final String KEY_UID = "uid";

    // Provider ID (make variable public to access from outside)
    public static final String KEY_PROVIDER_ID = "provider_id";

    // Account ID (make variable public to access from outside)
    public static final String KEY_ACCOUNT_ID = "accountID";

    // Referral ID (make variable public to access from outside)
    public static final String KEY_REFER_ID = "referID";

    // Timestamp (make variable public to access from outside)
    public static final String KEY_TIMESTAMP = "timestamp";

    // Notification (make variable public to access from outside)
    public static final String KEY_NOTIFICATION = "currentDuration";

    // Earn coins (make variable public to access from outside)
    public static final String KEY_EARNCOINS = "earnedcoins";
    public static final String KEY_BONUS_HICOINS = "bonus-HiCoins";



    // Money (make variable public to access from outside)
    public static final String KEY_MONEY = "money";

    // Email Verification (make variable public to access from outside)
    public static final String KEY_EMAIL_VERIFY = "emailverify";
    public static final String KEY_PHONE_VERIFY = "phoneverify";


    // Cashback (make variable public to access from outside)
    public static final String KEY_CASHBACK = "cashback";

    /**
     * The count and its date are written in one commit by createBatteryCount, so readers see them
     * updated as a pair.
     */
    public static final String KEY_BATTERY_COUNT = "batter_count";
    public static final String KEY_BATTERY_COUNT_DATE = "batter_count_DATE";

    // Sensor counter value (make variable public to access from outside)
    public static final String KEY_SENSOR_COUNTER_VALUE = "sensor_value";

    // Steps Counter (make variable public to access from outside)
    public static final String KEY_STEPCOUNTER = "stepcounter";
    public static final String KEY_COUNTER1_STATUS = "counterstatus1";
    public static final String KEY_COUNTER2_STATUS = "counterstatus2";
    public static final String KEY_COUNTER3_STATUS = "counterstatus3";

    // Date (make variable public to access from outside)
    public static final String KEY_DATE = "date";

    /**
     * Written by stepCountReset together with the step counter, and read by resetCounter.
     */
    public static final String KEY_COUNTER_RESET = "reset";


    /**
     * Its stored key is "loginStatus", but it holds the walkthrough flag. The login state that
     * isLoggedIn tests lives under the separate "IsLoggedIn" key.
     */
    public static final String KEY_WALK_THROUGH_STATUS = "loginStatus";

    /**
     * One boolean per step target. Each has its own setter, and getStepsNotification returns all
     * three at once.
     */
    public static final String KEY_STEP_TARGET_1 = "target1";
    public static final String KEY_STEP_TARGET_2 = "target2";
    public static final String KEY_STEP_TARGET_3 = "target3";


    public static final String KEY_RATE_US = "rate_us";
    public static final String KEY_RATE_US_SHOW_DATE = "rate_us_show_date";


    /**
     * NEW_PRODUCT holds a long read with default 0. KEY_ANIMATE holds a boolean read with default
     * false.
     */
    public static final String NEW_PRODUCT = "new_product";
    public static final String KEY_ANIMATE = "lottie_animate";


    // Constructor
    public UserSessionPrefs(Context context) {
        // The context is kept for checkLogin, which starts the login screen from it.
        this.context = context;
        try {
            // PRIVATE_MODE is 0, the value of Context.MODE_PRIVATE. A null context makes this line
            // throw NullPointerException, which is swallowed and leaves preference and editor
            // null. A non-null context is therefore needed for any later getter or setter to work.
            preference = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
            // Every setter shares this one editor. Each setter commits before returning, so no
            // edit is left pending for the next call.
            editor = preference.edit();
        } catch (NullPointerException ignored) {

        }

    }

    public void createAdsShownDate(long createdDate) {
        // Overwrites any earlier date. commit() writes to disk synchronously and returns only
        // after the write.
        editor.putLong(KEY_ADS_DATE, createdDate);
        editor.commit();
    }

    public HashMap<String, Long> getAdsShownDate() {
        HashMap<String, Long> user = new HashMap<>();
        // Each getter builds a new single-entry map keyed by the constant its setter used. On a
        // fresh file this returns {"ads_date"=0}.
        user.put(KEY_ADS_DATE, preference.getLong(KEY_ADS_DATE, 0));
        return user;
    }

    public void createBannerShow(boolean status) {

        editor.putBoolean(KEY_SHOW_BANNER, status);
        editor.commit();
    }

    public HashMap<String, Boolean> getBannerShow() {
        HashMap<String, Boolean> user = new HashMap<String, Boolean>();
        // Returns false until createBannerShow(true) has been called.
        user.put(KEY_SHOW_BANNER, preference.getBoolean(KEY_SHOW_BANNER, false));
        return user;
    }

    public void createRankingPageShow(boolean status) {

        editor.putBoolean(KEY_SHOW_RANKING_PAGE, status);
        editor.commit();
    }

    public HashMap<String, Boolean> getRankingPageShow() {
        HashMap<String, Boolean> user = new HashMap<String, Boolean>();
        user.put(KEY_SHOW_RANKING_PAGE, preference.getBoolean(KEY_SHOW_RANKING_PAGE, false));
        return user;
    }


    public void createBatteryCount(long value, long value1) {
        // value goes under the count key and value1 under its date key, in one write. For example,
        // createBatteryCount(5, 20) makes getBatteryCount return {"batter_count"=5,
        // "batter_count_DATE"=20}.
        editor.putLong(KEY_BATTERY_COUNT, value);
        editor.putLong(KEY_BATTERY_COUNT_DATE, value1);
        editor.commit();
    }

    public HashMap<String, Long> getBatteryCount() {
        HashMap<String, Long> user = new HashMap<>();
        user.put(KEY_BATTERY_COUNT, preference.getLong(KEY_BATTERY_COUNT, 0));
        // Each missing value defaults to 0 on its own.
        user.put(KEY_BATTERY_COUNT_DATE, preference.getLong(KEY_BATTERY_COUNT_DATE, 0));
        return user;
    }

    public void createSensorValue(long counterValue) {

        editor.putLong(KEY_SENSOR_COUNTER_VALUE, counterValue);
        editor.commit();
    }

    public HashMap<String, Long> getSensorValue() {
        HashMap<String, Long> user = new HashMap<>();
        // Unlike the other long getters, the default here is 350, so a fresh file returns
        // {"sensor_value"=350} rather than 0.
        user.put(KEY_SENSOR_COUNTER_VALUE, preference.getLong(KEY_SENSOR_COUNTER_VALUE, 350));
        return user;
    }

    public void createAnimate(boolean animate) {

        editor.putBoolean(KEY_ANIMATE, animate);
        editor.commit();
    }

    public HashMap<String, Boolean> getAnimate() {
        HashMap<String, Boolean> user = new HashMap<String, Boolean>();
        user.put(KEY_ANIMATE, preference.getBoolean(KEY_ANIMATE, false));
        return user;
    }

    public void createRateUsShownDate(long createdDate) {
        editor.putLong(KEY_RATE_US_SHOW_DATE, createdDate);
        editor.commit();
    }

    public HashMap<String, Long> getRateUsShownDate() {
        HashMap<String, Long> user = new HashMap<>();
        user.put(KEY_RATE_US_SHOW_DATE, preference.getLong(KEY_RATE_US_SHOW_DATE, 0));
        return user;
    }

    public void createRateUs(boolean status) {

        editor.putBoolean(KEY_RATE_US, status);
        editor.commit();
    }

    public HashMap<String, Boolean> getRateUs() {
        HashMap<String, Boolean> user = new HashMap<String, Boolean>();
        user.put(KEY_RATE_US, preference.getBoolean(KEY_RATE_US, false));
        return user;
    }

    public void createAnniversaryReferImage(String image) {
        editor.putString(KEY_ANNIVERSARY_REFER_IMAGE, image);
        editor.commit();
    }

    public HashMap<String, String> getAnniversaryReferImage() {
        HashMap<String, String> user = new HashMap<>();
        // String getters default to null, so callers must handle a null value in the map for a key
        // that was never set.
        user.put(KEY_ANNIVERSARY_REFER_IMAGE, preference.getString(KEY_ANNIVERSARY_REFER_IMAGE, null));
        return user;
    }

    public void createAnniversaryMoreImages(boolean status) {

        editor.putBoolean(KEY_ANNIVERSARY_MORE_IMAGES, status);
        editor.commit();
    }

    public HashMap<String, Boolean> getAnniversaryMoreImages() {
        HashMap<String, Boolean> user = new HashMap<String, Boolean>();
        user.put(KEY_ANNIVERSARY_MORE_IMAGES, preference.getBoolean(KEY_ANNIVERSARY_MORE_IMAGES, false));
        return user;
    }

    public void createNewProductShow(long value1) {

        // The value is a long, read back by getNewProductShow with default 0.
        editor.putLong(NEW_PRODUCT, value1);
        editor.commit();
    }

    public HashMap<String, Long> getNewProductShow() {
        HashMap<String, Long> user = new HashMap<>();
        user.put(NEW_PRODUCT, preference.getLong(NEW_PRODUCT, 0));
        return user;
    }


    public void createAnniversaryType(int type) {

        editor.putInt(KEY_ANNIVERSARY_TYPE, type);
        editor.commit();
    }

    public HashMap<String, Integer> getAnniversaryType() {
        HashMap<String, Integer> user = new HashMap<String, Integer>();
        // Returns 0 when no type was saved.
        user.put(KEY_ANNIVERSARY_TYPE, preference.getInt(KEY_ANNIVERSARY_TYPE, 0));
        return user;
    }


    public void createAnniversaryDialogBoxShow(boolean status) {
        editor.putBoolean(KEY_SHOW_ANNIVERSARY_DIALOG_BOX, status);
        editor.commit();
    }

    public HashMap<String, Boolean> getAnniversaryDialogBoxShow() {
        HashMap<String, Boolean> user = new HashMap<String, Boolean>();
        user.put(KEY_SHOW_ANNIVERSARY_DIALOG_BOX, preference.getBoolean(KEY_SHOW_ANNIVERSARY_DIALOG_BOX, false));
        return user;
    }


    public void createAnniversary(boolean status) {
        editor.putBoolean(KEY_ANNIVERSARY, status);
        editor.commit();
    }

    public HashMap<String, Boolean> getAnniversary() {
        HashMap<String, Boolean> user = new HashMap<String, Boolean>();
        user.put(KEY_ANNIVERSARY, preference.getBoolean(KEY_ANNIVERSARY, false));
        return user;
    }


    public void createAdsSession(boolean status) {
        editor.putBoolean(KEY_ADS, status);
        editor.commit();
    }

    public HashMap<String, Boolean> getads() {
        HashMap<String, Boolean> user = new HashMap<String, Boolean>();
        user.put(KEY_ADS, preference.getBoolean(KEY_ADS, false));
        return user;
    }

    public void createAnniversaryShownDate(long createdDate) {
        editor.putLong(KEY_ANNIVERSARY_DATE, createdDate);
        editor.commit();
    }

    public HashMap<String, Long> getAnniversaryShownDate() {
        HashMap<String, Long> user = new HashMap<>();
        user.put(KEY_ANNIVERSARY_DATE, preference.getLong(KEY_ANNIVERSARY_DATE, 0));
        return user;
    }

    public void createAnniversaryTitleMessage(String eventId, String title, String message) {
        // The three strings go into one commit, so a reader sees either the old trio or the new
        // one, not a mix.
        editor.putString(KEY_ANNIVERSARY_EVENT_ID, eventId);
        editor.putString(KEY_ANNIVERSARY_TITLE, title);
        editor.putString(KEY_ANNIVERSARY_MESSAGE, message);
        editor.commit();
    }

    public HashMap<String, String> getAnniversaryTitleMessage() {
        HashMap<String, String> user = new HashMap<>();
        user.put(KEY_ANNIVERSARY_EVENT_ID, preference.getString(KEY_ANNIVERSARY_EVENT_ID, null));
        user.put(KEY_ANNIVERSARY_TITLE, preference.getString(KEY_ANNIVERSARY_TITLE, null));
        user.put(KEY_ANNIVERSARY_MESSAGE, preference.getString(KEY_ANNIVERSARY_MESSAGE, null));
        return user;
    }

    public void createAnniversaryEndDate(long startDate, long endDate, long multiplyOf) {
        // Start date, end date and multiplyOf are committed together. getAnniversaryEndDate
        // returns all three, each 0 when absent.
        editor.putLong(KEY_ANNIVERSARY_START_DATE, startDate);
        editor.putLong(KEY_ANNIVERSARY_END_DATE, endDate);
        editor.putLong(KEY_ANNIVERSARY_MULTIPLY_OF, multiplyOf);
        editor.commit();
    }

    public HashMap<String, Long> getAnniversaryEndDate() {
        HashMap<String, Long> user = new HashMap<>();
        user.put(KEY_ANNIVERSARY_START_DATE, preference.getLong(KEY_ANNIVERSARY_START_DATE, 0));
        user.put(KEY_ANNIVERSARY_END_DATE, preference.getLong(KEY_ANNIVERSARY_END_DATE, 0));
        user.put(KEY_ANNIVERSARY_MULTIPLY_OF, preference.getLong(KEY_ANNIVERSARY_MULTIPLY_OF, 0));
        return user;
    }

    public void createStepNotification1(boolean status1) {

        // Each target has its own setter and commit, so the three flags change independently.
        editor.putBoolean(KEY_STEP_TARGET_1, status1);
        editor.commit();
    }

    public void createStepNotification2(boolean status2) {

        editor.putBoolean(KEY_STEP_TARGET_2, status2);
        editor.commit();
    }

    public void createStepNotification3(boolean status3) {

        editor.putBoolean(KEY_STEP_TARGET_3, status3);
        editor.commit();
    }

    public HashMap<String, Boolean> getStepsNotification() {
        HashMap<String, Boolean> user = new HashMap<String, Boolean>();
        // Any target never set reads as false, so a fresh file gives {"target1"=false,
        // "target2"=false, "target3"=false}.
        user.put(KEY_STEP_TARGET_1, preference.getBoolean(KEY_STEP_TARGET_1, false));
        user.put(KEY_STEP_TARGET_2, preference.getBoolean(KEY_STEP_TARGET_2, false));
        user.put(KEY_STEP_TARGET_3, preference.getBoolean(KEY_STEP_TARGET_3, false));
        return user;
    }

    public void createWalkthrough(boolean status) {

        editor.putBoolean(KEY_WALK_THROUGH_STATUS, status);
        editor.commit();
    }

    public HashMap<String, Boolean> getWalkthroughStatus() {
        HashMap<String, Boolean> user = new HashMap<String, Boolean>();
        user.put(KEY_WALK_THROUGH_STATUS, preference.getBoolean(KEY_WALK_THROUGH_STATUS, false));
        return user;
    }

    public void createNotify(boolean currentDuration) {

        // The boolean is stored under "currentDuration", the value of KEY_NOTIFICATION, and read
        // back by getNotify.
        editor.putBoolean(KEY_NOTIFICATION, currentDuration);
        editor.commit();
    }

    public HashMap<String, Boolean> getNotify() {
        HashMap<String, Boolean> user = new HashMap<String, Boolean>();
        user.put(KEY_NOTIFICATION, preference.getBoolean(KEY_NOTIFICATION, false));
        return user;
    }

    public void createEarnedCoinSession(long earnedcoins) {
        // Replaces the stored total rather than adding to it. Storing 40 after 25 leaves 40, not
        // 65, so callers pass the new total.
        editor.putLong(KEY_EARNCOINS, earnedcoins);
        // commit changes
        editor.commit();
    }


    public HashMap<String, Long> getCoinsDetails() {
        HashMap<String, Long> user = new HashMap<>();
        user.put(KEY_EARNCOINS, preference.getLong(KEY_EARNCOINS, 0));
        return user;
    }


    public void createCashbackSession(long money) {
        // Like the coin setter, this overwrites the previous amount.
        editor.putLong(KEY_CASHBACK, money);
        // commit changes
        editor.commit();
    }

    public HashMap<String, Long> getCashBackDetails() {
        HashMap<String, Long> user = new HashMap<>();
        user.put(KEY_CASHBACK, preference.getLong(KEY_CASHBACK, 0));
        return user;
    }

    public HashMap<String, Boolean> getCounterStatus() {
        HashMap<String, Boolean> user = new HashMap<String, Boolean>();
        // Three independent flags, each false when absent.
        user.put(KEY_COUNTER1_STATUS, preference.getBoolean(KEY_COUNTER1_STATUS, false));
        user.put(KEY_COUNTER2_STATUS, preference.getBoolean(KEY_COUNTER2_STATUS, false));
        user.put(KEY_COUNTER3_STATUS, preference.getBoolean(KEY_COUNTER3_STATUS, false));
        return user;
    }

    public HashMap<String, Boolean> resetCounter() {
        HashMap<String, Boolean> user = new HashMap<String, Boolean>();
        // Only reads the reset flag, defaulting to false. The flag is written by stepCountReset.
        user.put(KEY_COUNTER_RESET, preference.getBoolean(KEY_COUNTER_RESET, false));
        return user;
    }

    //Step count reset
    public void stepCountReset(long counterValue, boolean reset) {

        // Storing step counter in pref
        editor.putLong(KEY_STEPCOUNTER, counterValue);
        // The counter value and the reset flag change in the same write.
        editor.putBoolean(KEY_COUNTER_RESET, reset);
        editor.commit();
    }

    /**
     * Writes the name, email, birth date, gender, status and email-verified flag in one commit.
     * Phone, uid, photo and the login flag keep their stored values.
     */
    public void createSomeDetailsSession1(String name, String email, String dob, String sex, String status, boolean emailverify) {
        // Storing name in pref
        editor.putString(KEY_NAME, name);

        // Storing email in pref
        editor.putString(KEY_EMAIL, email);

        // Storing date_of_birth in pref
        editor.putString(KEY_DOB, dob);

        // Storing sex in pref
        editor.putString(KEY_GENDER, sex);

        // Storing status in pref
        editor.putString(KEY_STATUS, status);

        // Storing email_verify in pref
        editor.putBoolean(KEY_EMAIL_VERIFY, emailverify);

        // commit changes
        editor.commit();
    }

    /**
     * Updates only the email and its verified flag, leaving the rest of the profile unchanged.
     */
    public void createEmailSession(String email, boolean emailverify) {
        // Storing email in pref
        editor.putString(KEY_EMAIL, email);

        // Storing email_verify in pref
        editor.putBoolean(KEY_EMAIL_VERIFY, emailverify);

        // commit changes
        editor.commit();
    }

    public HashMap<String, Boolean> getPhoneEmailVerify() {
        HashMap<String, Boolean> user = new HashMap<>();
        // Both verification flags come back together, each false when never stored.
        user.put(KEY_EMAIL_VERIFY, preference.getBoolean(KEY_EMAIL_VERIFY, false));
        user.put(KEY_PHONE_VERIFY, preference.getBoolean(KEY_PHONE_VERIFY, false));
        return user;
    }


    /**
     * Phone counterpart of createSomeDetailsSession1. It writes the phone number and
     * phone-verified flag and leaves the email and its flag unchanged.
     */
    public void createSomeDetailsSession2(String name, String phone, String dob, String sex, String status, boolean phoneverify) {
        // Storing name in pref
        editor.putString(KEY_NAME, name);

        // Storing phone in pref
        editor.putString(KEY_PHONE, phone);

        // Storing date_of_birth in pref
        editor.putString(KEY_DOB, dob);

        // Storing sex in pref
        editor.putString(KEY_GENDER, sex);

        // Storing status in pref
        editor.putString(KEY_STATUS, status);

        // Storing phone_verify in pref
        editor.putBoolean(KEY_PHONE_VERIFY, phoneverify);

        // commit changes
        editor.commit();
    }

    /**
     * Only the phone number and its verified flag change.
     */
    public void createPhoneSession(String phone, boolean phoneverify) {
        // Storing phone in pref
        editor.putString(KEY_PHONE, phone);

        // Storing phone_verify in pref
        editor.putBoolean(KEY_PHONE_VERIFY, phoneverify);

        // commit changes
        editor.commit();
    }


    /**
     * The only method that sets IS_LOGIN to true, so isLoggedIn reports a login only after this
     * has run. All thirteen arguments and the flag land in one commit, so a full profile appears
     * at once.
     */
    public void createDetailsSession(String photoUrl, String name, String email, String phone, String date_of_birth, String sex, String uid, String provider_id, String accountID, String status, boolean emailverify, boolean phoneverify, long timestamp) {

        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);

        // Storing photoURl in pref
        editor.putString(KEY_PHOTOURI, photoUrl);

        // Storing name in pref
        editor.putString(KEY_NAME, name);

        // Storing email in pref
        editor.putString(KEY_EMAIL, email);

        // Storing mobile in pref
        editor.putString(KEY_PHONE, phone);

        // Storing date_of_birth in pref
        editor.putString(KEY_DOB, date_of_birth);

        // Storing sex in pref
        editor.putString(KEY_GENDER, sex);

        // Storing uid in pref
        editor.putString(KEY_UID, uid);

        // Storing provider_id in pref
        editor.putString(KEY_PROVIDER_ID, provider_id);

        // Storing accountID in pref
        editor.putString(KEY_ACCOUNT_ID, accountID);

        // Storing status in pref
        editor.putString(KEY_STATUS, status);

        // Storing email_verify in pref
        editor.putBoolean(KEY_EMAIL_VERIFY, emailverify);

        // Storing phone_verify in pref
        editor.putBoolean(KEY_PHONE_VERIFY, phoneverify);

        //Storing timestamp
        editor.putLong(KEY_TIMESTAMP, timestamp);

        // commit changes
        editor.commit();
    }

    public void createBonusStatus(boolean value) {
        // Boolean flag under "bonus-HiCoins", false until it is set.
        editor.putBoolean(KEY_BONUS_HICOINS, value);
        editor.commit();
    }

    public HashMap<String, Boolean> getBonusStatus() {
        HashMap<String, Boolean> user = new HashMap<String, Boolean>();
        user.put(KEY_BONUS_HICOINS, preference.getBoolean(KEY_BONUS_HICOINS, false));
        return user;
    }


    /**
     * Changes only the name, birth date and gender. Photo, email, phone, ids and verification
     * flags keep their values.
     */
    public void createProfileSession2(String name, String dob, String sex) {

        // Storing name in pref
        editor.putString(KEY_NAME, name);

        // Storing date_of_birth in pref
        editor.putString(KEY_DOB, dob);

        // Storing sex in pref
        editor.putString(KEY_GENDER, sex);

        // commit changes
        editor.commit();
    }

    //Set image uri for profile
    public void createImageUri(String imageUri) {

        // Storing photoURl in pref
        editor.putString(KEY_PHOTOURI, imageUri);

        // commit changes
        editor.commit();
    }

    /**
     * Get stored session data
     */

    public HashMap<String, String> getUserDetails() {
        // Collects ten profile strings into one map. The verification flags, timestamp and
        // counters are read through their own getters.
        HashMap<String, String> user = new HashMap<>();
        // user name
        user.put(KEY_NAME, preference.getString(KEY_NAME, null));
        user.put(KEY_PHOTOURI, preference.getString(KEY_PHOTOURI, null));

        user.put(KEY_EMAIL, preference.getString(KEY_EMAIL, null));

        user.put(KEY_PHONE, preference.getString(KEY_PHONE, null));

        user.put(KEY_DOB, preference.getString(KEY_DOB, null));

        user.put(KEY_GENDER, preference.getString(KEY_GENDER, null));

        user.put(KEY_UID, preference.getString(KEY_UID, null));

        user.put(KEY_PROVIDER_ID, preference.getString(KEY_PROVIDER_ID, null));

        user.put(KEY_ACCOUNT_ID, preference.getString(KEY_ACCOUNT_ID, null));

        // Status is the one string here with a non-null default, so a file without it yields
        // "Clear" rather than null.
        user.put(KEY_STATUS, preference.getString(KEY_STATUS, "Clear"));

        // return user
        return user;
    }

    public HashMap<String, Long> getTimeStamp() {
        HashMap<String, Long> user = new HashMap<>();
        // -1 marks a timestamp that was never saved, which keeps it distinct from a stored 0.
        user.put(KEY_TIMESTAMP, preference.getLong(KEY_TIMESTAMP, -1L));
        return user;
    }

    public HashMap<String, String> getImageUri() {
        HashMap<String, String> user = new HashMap<>();
        user.put(KEY_PHOTOURI, preference.getString(KEY_PHOTOURI, null));
        return user;
    }


    // If user not sign else then redirect to sign screen
    public void checkLogin() {
        // Check login status
        if (!this.isLoggedIn()) {

            // user is not logged in redirect him to sign screen
            Intent i = new Intent(context, LoginActivity.class);
            // Closing all the Activities
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Add new Flag to start new Activity
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an
            // Activity. Together with CLEAR_TASK it empties the existing task, so Back does not
            // return to the screen that required a login.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Staring Login Activity
            context.startActivity(i);
        }

    }

    /**
     * Clear session details
     */
    public void logoutUser() {

        // Clearing all data from Shared Preferences
        editor.remove(KEY_STEPCOUNTER);
        // The removals are queued on the shared editor, and nothing is written until apply()
        // below.
        editor.remove(IS_LOGIN);
        editor.remove(KEY_NAME);
        editor.remove(KEY_UID);
        editor.remove(KEY_EMAIL);
        editor.remove(KEY_PHONE);
        editor.remove(KEY_DOB);
        editor.remove(KEY_GENDER);
        editor.remove(KEY_PHOTOURI);
        editor.remove(KEY_PROVIDER_ID);
        editor.remove(KEY_ACCOUNT_ID);
        editor.remove(KEY_STATUS);
        editor.remove(KEY_EARNCOINS);
        editor.remove(KEY_STEPCOUNTER);
        editor.remove(KEY_COUNTER1_STATUS);
        editor.remove(KEY_COUNTER2_STATUS);
        editor.remove(KEY_COUNTER3_STATUS);
        editor.remove(KEY_DATE);
        editor.remove(KEY_EMAIL_VERIFY);
        editor.remove(KEY_PHONE_VERIFY);
        editor.remove(KEY_NOTIFICATION);
        editor.remove(KEY_BONUS_HICOINS);
        editor.remove(KEY_COUNTER_RESET);
        editor.remove(KEY_WALK_THROUGH_STATUS);

        editor.remove(KEY_ANNIVERSARY);
        editor.remove(KEY_ANNIVERSARY_DATE);

        editor.remove(KEY_ANNIVERSARY_START_DATE);
        editor.remove(KEY_ANNIVERSARY_END_DATE);
        editor.remove(KEY_ANNIVERSARY_MULTIPLY_OF);

        editor.remove(KEY_ANNIVERSARY_EVENT_ID);
        editor.remove(KEY_ANNIVERSARY_TITLE);
        editor.remove(KEY_ANNIVERSARY_MESSAGE);
        editor.remove(KEY_SHOW_ANNIVERSARY_DIALOG_BOX);
        editor.remove(KEY_ANNIVERSARY_MORE_IMAGES);

        editor.remove(KEY_ADS);
        editor.remove(KEY_ADS_DATE);
        editor.remove(KEY_SHOW_RANKING_PAGE);
        editor.remove(KEY_SHOW_BANNER);


        editor.remove(KEY_STEP_TARGET_1);
        editor.remove(KEY_STEP_TARGET_2);
        editor.remove(KEY_STEP_TARGET_3);


        editor.remove(KEY_ANNIVERSARY_TYPE);
        editor.remove(KEY_ANNIVERSARY_REFER_IMAGE);

        editor.remove(KEY_RATE_US);
        editor.remove(KEY_RATE_US_SHOW_DATE);

        editor.remove(KEY_SENSOR_COUNTER_VALUE);
        editor.remove(KEY_BATTERY_COUNT);
        editor.remove(KEY_BATTERY_COUNT_DATE);

        editor.remove(NEW_PRODUCT);
        editor.remove(KEY_ANIMATE);
        // clear() empties every key in "HiKingData", including keys not removed above, and Android
        // applies it before the other queued edits. apply() updates memory at once and writes to
        // disk in the background.
        editor.clear();
        editor.apply();


    }

    /**
     * Quick check for login
     **/
    // Get Login State
    public boolean isLoggedIn() {
        // True only after createDetailsSession has run and before logoutUser. A fresh or cleared
        // file gives false.
        return preference.getBoolean(IS_LOGIN, false);
    }


}
