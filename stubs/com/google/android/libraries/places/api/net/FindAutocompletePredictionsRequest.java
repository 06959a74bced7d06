// Stand-in for com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
// (Places SDK, not served here).
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.AutocompleteSessionToken;

/** The Places stand-in finds no predictions for any query, so the request keeps nothing of it. */
public final class FindAutocompletePredictionsRequest {
    private FindAutocompletePredictionsRequest() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder setQuery(String query) {
            return this;
        }

        public Builder setSessionToken(AutocompleteSessionToken sessionToken) {
            return this;
        }

        public FindAutocompletePredictionsRequest build() {
            return new FindAutocompletePredictionsRequest();
        }
    }
}
