// Stand-in for com.google.android.libraries.places.api.model.AutocompleteSessionToken (Places SDK,
// not served here): groups the queries of one search session.
package com.google.android.libraries.places.api.model;

public final class AutocompleteSessionToken {
    private AutocompleteSessionToken() {
    }

    public static AutocompleteSessionToken newInstance() {
        return new AutocompleteSessionToken();
    }
}
