/*
 * Persists NotificationItem objects as one JSON array string in a private preferences file. Every
 * change follows the same round trip: getFavorites deserializes the whole stored list, the caller
 * adds or removes items, and saveFavorites serializes the full list again. NullPointerExceptions
 * in remove, save and read are printed and swallowed.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import app.model.NotificationItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class NotificationStorage {

    public static final String PREFS_NAME = "NOTIFICATION_DATA";
    public SharedPreferences settings;
    public SharedPreferences.Editor editor;
    public static final String NOTIFICATION = "notification";

    public void addFavorite(Context context, NotificationItem notification) {
        // Null here means no list was stored, not an empty list; a stored empty array comes back
        // as an empty ArrayList instead.
        List<NotificationItem> favorites = getFavorites(context);
        if (favorites == null)
            favorites = new ArrayList<>();
        favorites.add(notification);
        saveFavorites(context, favorites);
    }

    public void removeFavorite(Context context, String idString) {
        try {
            ArrayList<NotificationItem> favorites = getFavorites(context);
            if (favorites != null) {
                for (Iterator<NotificationItem> iterator = favorites.iterator(); iterator.hasNext(); ) {
                    NotificationItem product = iterator.next();
                    // Items with a null id are removed along with every item whose id equals
                    // idString; the list is saved after each removal, leaving the final state in
                    // the last write.
                    if (product.getId() == null || product.getId().equals(idString)) {
                        iterator.remove();
                        saveFavorites(context, favorites);
                    }
                }
            }
        } catch (NullPointerException n) {
            n.printStackTrace();
        }
    }

    public void clearStorage(Context context) {
        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.clear();
        editor.apply();
    }

    public void saveFavorites(Context context, List<NotificationItem> products) {
        try {
            settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            editor = settings.edit();
            String jsonFavorites = new Gson().toJson(products);
            // Clear is applied ahead of the put, so the file ends up holding only this key.
            editor.clear();
            editor.putString(NOTIFICATION, jsonFavorites);
            editor.apply();
        } catch (NullPointerException n) {
            n.printStackTrace();
        }
    }

    public ArrayList<NotificationItem> getFavorites(Context context) {
        // Null unless deserialization succeeds; a caught NullPointerException makes the method
        // return null.
        List<NotificationItem> allItems = null;
        try {
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

            if (settings.contains(NOTIFICATION)) {
                String jsonFavorites = settings.getString(NOTIFICATION, null);
                Gson gson = new Gson();
                NotificationItem[] favoriteItems = gson.fromJson(jsonFavorites,
                        NotificationItem[].class);
                allItems = Arrays.asList(favoriteItems);
                // Copied because the asList view cannot grow or shrink, and callers add to and
                // iterator-remove from the result.
                allItems = new ArrayList<>(allItems);
            } else
                return null;
        } catch (NullPointerException n) {
            n.printStackTrace();
        }
        return (ArrayList<NotificationItem>) allItems;
    }
}
