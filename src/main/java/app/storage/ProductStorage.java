/*
 * Keeps BadgeRecord objects as one JSON array string in its own preferences file. addProducts and
 * removeProducts load the whole list with getProducts, change it in memory, and store the full
 * list again with saveProducts. getProducts returns null when nothing was stored, which
 * addProducts turns into a new list.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import app.model.BadgeRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ProductStorage {

    public static final String PREFS_NAME = "NEW_PRODUCT_ADDED";
    public SharedPreferences settings;
    public SharedPreferences.Editor editor;
    public static final String PRODUCT_STORE = "product";

    public void addProducts(Context context, BadgeRecord notification) {
        // When null comes back the record starts a fresh list; records are appended without a
        // duplicate check.
        List<BadgeRecord> favorites = getProducts(context);
        if (favorites == null)
            favorites = new ArrayList<>();
        favorites.add(notification);
        saveProducts(context, favorites);
    }

    public void removeProducts(Context context, String idString) {
        try {
            ArrayList<BadgeRecord> favorites = getProducts(context);
            if (favorites != null) {
                for (Iterator<BadgeRecord> iterator = favorites.iterator(); iterator.hasNext(); ) {
                    BadgeRecord product = iterator.next();
                    // Removes each record with a null product id and each one equal to idString,
                    // saving the list after every removal so the last save is final.
                    if (product.getProductId() == null || product.getProductId().equals(idString)) {
                        iterator.remove();
                        saveProducts(context, favorites);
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

    public void saveProducts(Context context, List<BadgeRecord> products) {
        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        String jsonFavorites = new Gson().toJson(products);
        // The clear is applied first, so this key is the only one left in the file.
        editor.clear();
        editor.putString(PRODUCT_STORE, jsonFavorites);
        editor.apply();
    }

    public ArrayList<BadgeRecord> getProducts(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        List<BadgeRecord> products;

        if (settings.contains(PRODUCT_STORE)) {
            String jsonFavorites = settings.getString(PRODUCT_STORE, null);
            Gson gson = new Gson();
            BadgeRecord[] favoriteItems = gson.fromJson(jsonFavorites,
                    BadgeRecord[].class);
            products = Arrays.asList(favoriteItems);
            // Arrays.asList cannot grow or shrink, so this ArrayList copy is what callers may
            // modify.
            products = new ArrayList<>(products);
        } else
            return null;
        return (ArrayList<BadgeRecord>) products;
    }
}
