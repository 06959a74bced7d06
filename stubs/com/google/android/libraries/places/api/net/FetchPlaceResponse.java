// Stand-in for com.google.android.libraries.places.api.net.FetchPlaceResponse (Places SDK, not served
// here). The Places stand-in's fetch always fails, so there is no implementation.
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.Place;

public abstract class FetchPlaceResponse {
    public abstract Place getPlace();
}
