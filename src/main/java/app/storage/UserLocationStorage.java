/*
 * Holds one saved location (city, state, country, a known name and a numeric pincode) in its own
 * preferences file. A single editor opened in the constructor is reused by every write.
 * createLocationSession stores all five values and commits them synchronously;
 * getUserLocationDetails reads them back into a map keyed by the same constants.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class UserLocationStorage {

    public SharedPreferences preference;
    public SharedPreferences.Editor editor;
    public static final String PREFS_NAME = "user_location_storage";
    /**
     * 0 is the value of Context.MODE_PRIVATE, so the file is private to the app.
     */
    public int PRIVATE_MODE = 0;

    public static final String CITY_ = "city_";
    public static final String STATE_ = "state_";
    public static final String COUNTRY_ = "country_";
    public static final String KNOWN_NAME_ = "knownName_";
    public static final String PINCODE_ = "pincode";
    public static final String LOCATION = "user_location";

    public Context context;

    public UserLocationStorage(Context context) {
        this.context = context;
        preference = this.context.getSharedPreferences(PREFS_NAME, PRIVATE_MODE);
        editor = preference.edit();
    }

    public void clearStorage() {
        editor.remove(CITY_);
        editor.remove(STATE_);
        editor.remove(COUNTRY_);
        editor.remove(KNOWN_NAME_);
        editor.remove(PINCODE_);
        // Clear drops every key in the file, including those removed above; apply saves in the
        // background.
        editor.clear();
        editor.apply();
    }

    public void createLocationSession(String city, String state, String country,
                                      String knownName, long pincode) {
        editor.putString(CITY_, city);
        editor.putString(STATE_, state);
        editor.putString(COUNTRY_, country);
        editor.putString(KNOWN_NAME_, knownName);
        editor.putLong(PINCODE_, pincode);
        editor.commit();
    }

    public HashMap<String, Object> getUserLocationDetails() {
        HashMap<String, Object> user = new HashMap<String, Object>();
        user.put(CITY_, preference.getString(CITY_, null));
        user.put(STATE_, preference.getString(STATE_, null));
        user.put(COUNTRY_, preference.getString(COUNTRY_, null));
        user.put(KNOWN_NAME_, preference.getString(KNOWN_NAME_, null));
        // Absent strings come back as null and an absent pincode as 0.
        user.put(PINCODE_, preference.getLong(PINCODE_, 0L));
        return user;
    }
}
