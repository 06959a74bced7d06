/*
 * Keeps a list of id strings in the private preferences file "tag_storage", stored as one JSON
 * array under a single key. addFavorite and removeFavorite each load the whole list through
 * getFavorites, change it in memory and pass it to saveFavorites. That call replaces the stored
 * array, so every change rewrites the full list.
 */
package app.storage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class FavoritesStore {


    public static final String PREFS_NAME = "tag_storage";
    public static final String TAG_FRIENDS = "tag_friends";
    public SharedPreferences tagStorage;
    public SharedPreferences.Editor editor;

    public void addFavorite(Context context, String id) {
        List<String> favorites = getFavorites(context);
        // getFavorites returns null when nothing has been saved yet, so the first add starts from
        // an empty list. Ids are not checked for duplicates, so adding the same id twice stores it
        // twice.
        if (favorites == null)
            favorites = new ArrayList<String>();
        favorites.add(id);
        saveFavorites(context, favorites);
    }

    public void removeFavorite(Context context, String id) {
        try {
            ArrayList<String> favorites = getFavorites(context);
            if (favorites != null) {
                for (Iterator<String> iterator = favorites.iterator(); iterator.hasNext(); ) {
                    String value = iterator.next();
                    // Every matching entry is removed, not only the first, and the list is saved
                    // after each removal. With no match, nothing is written.
                    if (value.equals(id)) {
                        iterator.remove();
                        saveFavorites(context, favorites);
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void saveFavorites(Context context, List<String> favorites) {
        tagStorage = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        editor = tagStorage.edit();

        Gson gson = new Gson();
        String jsonFavorites = gson.toJson(favorites);

        // clear() drops every key in "tag_storage" before the array is put back. commit() writes
        // synchronously.
        editor.clear();
        editor.putString(TAG_FRIENDS, jsonFavorites);
        editor.commit();

    }

    public ArrayList<String> getFavorites(Context context) {
        SharedPreferences settings;
        List<String> favorites;

        settings = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);

        if (settings.contains(TAG_FRIENDS)) {
            String jsonFavorites = settings.getString(TAG_FRIENDS, null);
            Gson gson = new Gson();
            String[] favoriteItems = gson.fromJson(jsonFavorites, String[].class);

            // Arrays.asList gives a fixed-size view, so it is copied into an ArrayList that
            // callers can add to and remove from.
            favorites = Arrays.asList(favoriteItems);
            favorites = new ArrayList<String>(favorites);
        } else
            return null;

        return (ArrayList<String>) favorites;
    }

    public void clearStorage(Context context) {
        tagStorage = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        editor = tagStorage.edit();

        // Removes every key, so getFavorites returns null until the next add.
        editor.clear();
        editor.apply();

    }
}
