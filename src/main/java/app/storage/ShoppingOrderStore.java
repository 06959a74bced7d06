/*
 * Stores a list of order id strings as one JSON array under "order_id" in the private preferences
 * file "Shopping_data". addOrder and removeOrder load the full list through getOrders, change it
 * in memory and hand it to saveOrders, which replaces the stored array. Every change therefore
 * rewrites the whole list.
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

public class ShoppingOrderStore {


    public static final String PREFS_NAME = "Shopping_data";
    public static final String ORDER_ID = "order_id";
    public SharedPreferences settings;
    public SharedPreferences.Editor editor;

    public void addOrder(Context context, String id) {
        List<String> favorites = getOrders(context);
        // A null from getOrders means nothing has been stored yet, so the first order starts a new
        // list. Repeated ids are kept as separate entries.
        if (favorites == null)
            favorites = new ArrayList<>();
        favorites.add(id);
        saveOrders(context, favorites);
    }

    public void removeOrder(Context context, String id) {
        try {
            ArrayList<String> favorites = getOrders(context);
            if (favorites != null) {
                for (Iterator<String> iterator = favorites.iterator(); iterator.hasNext(); ) {
                    String value = iterator.next();
                    // Every entry equal to id is removed and the list is saved after each removal.
                    // If no entry matches, the stored array is left untouched.
                    if (value.equals(id)) {
                        iterator.remove();
                        saveOrders(context, favorites);
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void saveOrders(Context context, List<String> favorites) {
        settings = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        editor = settings.edit();

        Gson gson = new Gson();
        String jsonFavorites = gson.toJson(favorites);

        // clear() empties all of "Shopping_data" before the array is written. apply() updates the
        // in-memory preferences at once and writes to disk in the background.
        editor.clear();
        editor.putString(ORDER_ID, jsonFavorites);
        editor.apply();

    }

    public ArrayList<String> getOrders(Context context) {
        SharedPreferences settings;
        List<String> favorites;

        settings = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);

        if (settings.contains(ORDER_ID)) {
            String jsonFavorites = settings.getString(ORDER_ID, null);
            Gson gson = new Gson();
            String[] favoriteItems = gson.fromJson(jsonFavorites, String[].class);

            // The fixed-size Arrays.asList view is copied so the returned list can be changed.
            favorites = Arrays.asList(favoriteItems);
            favorites = new ArrayList<>(favorites);
        } else
            return null;

        return (ArrayList<String>) favorites;
    }

    public void clearStorage(Context context) {
        // After this, getOrders returns null until an order is added again.
        settings = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        editor = settings.edit();

        editor.clear();
        editor.apply();

    }
}
