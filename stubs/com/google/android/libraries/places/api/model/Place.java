// Stand-in for com.google.android.libraries.places.api.model.Place (Places SDK, not served here): a
// place, and the names of the fields the code asks for. The Places stand-in finds none, so there is
// no implementation.
package com.google.android.libraries.places.api.model;

public abstract class Place {
    public enum Field { ID, NAME, LAT_LNG, ADDRESS }
}
