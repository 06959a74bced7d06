/*
 * Built once through its six-argument constructor and read only through getters, so an instance
 * cannot change after it is created.
 */
package app.model;

/**
 * A user's place, written to the database. The getters name the stored keys.
 */
public class UserLocation {
    private String uid;
    private String city;
    private String state;
    private String country;
    private String knownName;
    /**
     * postalCode is a long, so leading zeros are lost: "01234" is held as 1234.
     */
    private long postalCode;

    /**
     * This class has no no-argument constructor, so DataSnapshot.getValue cannot build it; it
     * serves only for writing.
     */
    public UserLocation(String uid, String city, String state, String country, String knownName, long postalCode) {
        this.uid = uid;
        this.city = city;
        this.state = state;
        this.country = country;
        this.knownName = knownName;
        this.postalCode = postalCode;
    }

    public String getUid() {
        return uid;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getKnownName() {
        return knownName;
    }

    public long getPostalCode() {
        return postalCode;
    }
}
