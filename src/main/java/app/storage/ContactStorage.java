/*
 * Keeps a list of Contact objects as one JSON array string under a single key in its own shared
 * preferences file. Each change reads the whole list through getFavorites, edits it in memory and
 * writes all of it back through saveFavorites. The settings and editor fields only hold whatever
 * was opened last.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import app.model.Contact;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ContactStorage {

    public static final String PREFS_NAME = "CONTACT_DATA";
    public SharedPreferences settings;
    public SharedPreferences.Editor editor;
    public static final String CONTACT = "contact";

    public void addFavorite(Context context, Contact contact) {
        // Null means nothing was stored yet, so the contact becomes the first entry; duplicates
        // are not checked.
        List<Contact> favorites = getFavorites(context);
        if (favorites == null)
            favorites = new ArrayList<>();
        favorites.add(contact);
        saveFavorites(context, favorites);
    }

    public void removeFavorite(Context context, String mobile) {
        try {
            ArrayList<Contact> favorites = getFavorites(context);
            if (favorites != null) {
                for (Iterator<Contact> iterator = favorites.iterator(); iterator.hasNext(); ) {
                    Contact contact = iterator.next();
                    // Drops each contact with a null number as well as each one matching mobile,
                    // and rewrites the list after every removal, so the last write holds the final
                    // list.
                    if (contact.getMobileNumber() == null || contact.getMobileNumber().equals(mobile)) {
                        iterator.remove();
                        saveFavorites(context, favorites);
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void clearStorage(Context context) {
        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.clear();
        editor.apply();
    }

    public void saveFavorites(Context context, List<Contact> products) {
        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        String jsonFavorites = new Gson().toJson(products);
        // Clear takes effect before the put, so this key is the file's only entry afterwards.
        editor.clear();
        editor.putString(CONTACT, jsonFavorites);
        editor.apply();
    }

    public ArrayList<Contact> getFavorites(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        List<Contact> contact;

        if (settings.contains(CONTACT)) {
            String jsonFavorites = settings.getString(CONTACT, null);
            Gson gson = new Gson();
            Contact[] favoriteItems = gson.fromJson(jsonFavorites, Contact[].class);
            // Arrays.asList gives a fixed-size view; the copy into an ArrayList lets callers add
            // and remove.
            contact = Arrays.asList(favoriteItems);
            contact = new ArrayList<>(contact);
        } else
            return null;
        return (ArrayList<Contact>) contact;
    }
}
