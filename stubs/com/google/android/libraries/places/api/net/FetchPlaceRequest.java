// Stand-in for com.google.android.libraries.places.api.net.FetchPlaceRequest (Places SDK, not served here).
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.Place;

import java.util.List;

public final class FetchPlaceRequest {
    private FetchPlaceRequest() {
    }

    /** The Places stand-in holds no places, so the request keeps nothing of what it asks for. */
    public static Builder builder(String placeId, List<Place.Field> placeFields) {
        return new Builder();
    }

    public static final class Builder {
        Builder() {
        }

        public FetchPlaceRequest build() {
            return new FetchPlaceRequest();
        }
    }
}
