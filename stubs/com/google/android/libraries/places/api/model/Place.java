// Stand-in for com.google.android.libraries.places.api.model.Place (Places SDK, not served here): a
// place with the fields the code asks for. (LAT_LNG is listed, but no LatLng class is served here,
// so the stand-in keeps no coordinates.)
package com.google.android.libraries.places.api.model;

public class Place {
    public enum Field { ID, NAME, LAT_LNG, ADDRESS }

    private final String id;
    private final String name;
    private final String address;

    private Place(String id, String name, String address) {
        this.id = id;
        this.name = name;
        this.address = address;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public static final class Builder {
        private String id;
        private String name;
        private String address;

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setAddress(String address) {
            this.address = address;
            return this;
        }

        public Place build() {
            return new Place(id, name, address);
        }
    }
}
