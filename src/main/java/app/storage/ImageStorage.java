/*
 * Stores EventBanner objects as one JSON array under a single key of their own preferences file.
 * getAllImages reads the full list, callers change it in memory, and saveFavorites writes all of
 * it back. A NullPointerException in removal, saving or reading is printed and not thrown.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import app.model.EventBanner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ImageStorage {

    public static final String PREFS_NAME = "EventImageStorage";
    public SharedPreferences settings;
    public SharedPreferences.Editor editor;
    public static final String NOTIFICATION = "EventImage";

    public void addFavorite(Context context, EventBanner notification) {
        // A null list means the key was never written, so a new list starts with this banner; the
        // same banner can be added more than once.
        List<EventBanner> favorites = getAllImages(context);
        if (favorites == null)
            favorites = new ArrayList<>();
        favorites.add(notification);
        saveFavorites(context, favorites);
    }

    public void removeFavorite(Context context, String idString) {
        try {
            ArrayList<EventBanner> favorites = getAllImages(context);
            if (favorites != null) {
                for (Iterator<EventBanner> iterator = favorites.iterator(); iterator.hasNext(); ) {
                    EventBanner product = iterator.next();
                    // Removes banners whose image id is null as well as those equal to idString,
                    // writing the shortened list after each removal; a null list means nothing to
                    // remove.
                    if (product.getImageId() == null || product.getImageId().equals(idString)) {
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

    public void saveFavorites(Context context, List<EventBanner> notification) {
        try {
            settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            editor = settings.edit();
            String jsonFavorites = new Gson().toJson(notification);
            // Clear is applied before the put, which leaves this key as the only entry in the
            // file; apply updates memory at once and writes to disk in the background.
            editor.clear();
            editor.putString(NOTIFICATION, jsonFavorites);
            editor.apply();
        } catch (NullPointerException n) {
            n.printStackTrace();
        }
    }

    public ArrayList<EventBanner> getAllImages(Context context) {
        // Stays null if the read fails with a caught NullPointerException, so the method then
        // returns null, as it does when the key is absent.
        List<EventBanner> allImages = null;
        try {
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

            if (settings.contains(NOTIFICATION)) {
                String jsonFavorites = settings.getString(NOTIFICATION, null);
                Gson gson = new Gson();
                EventBanner[] favoriteItems = gson.fromJson(jsonFavorites, EventBanner[].class);
                allImages = Arrays.asList(favoriteItems);
                // The asList view has a fixed size, so it is copied into an ArrayList that
                // supports add and remove.
                allImages = new ArrayList<>(allImages);
            } else
                return null;
        } catch (NullPointerException n) {
            n.printStackTrace();
        }
        return (ArrayList<EventBanner>) allImages;
    }
}
