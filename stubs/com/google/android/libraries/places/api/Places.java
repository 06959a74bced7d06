// Stand-in for com.google.android.libraries.places.api.Places (Places SDK, not served here): makes
// the PlacesClient that searches the places the stand-in holds (standin.places.PlaceBook). As the
// SDK, createClient needs initialize(context, apiKey) first.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

import standin.places.PlaceBook;

public final class Places {
    private static volatile String apiKey;

    private Places() {
    }

    public static synchronized void initialize(Context context, String key) {
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("API Key must not be null or empty.");
        }
        apiKey = key;
    }

    public static PlacesClient createClient(Context context) {
        if (apiKey == null) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        return PlaceBook.client();
    }
}
