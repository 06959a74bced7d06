/*
 * Data holder for a contact: uid, account and contact names, mobile number, photo uri, a sorting
 * key and a sent-status string. Equality and hashing depend on mobileNumber alone. In a HashSet,
 * or with List.contains, two contacts with the same number count as one whatever their other
 * fields hold.
 */
package app.model;

import java.util.Objects;

public class Contact {
    public String uid;
    public String account_name;
    public String mobileNumber;
    public String photoURI;
    public String contact_name;
    public String sorting;
    public String sentStatus;

    /**
     * Leaves every field null, and two such contacts are equal because both numbers are null.
     */
    public Contact() {
    }

    /**
     * Parameter order differs from field order: the last three are sentStatus, sorting and
     * contact_name, while the fields declare contact_name first. All are Strings, so a wrong order
     * still compiles.
     */
    public Contact(String uid, String account_name, String mobileNumber, String photoURI, String sentStatus, String sorting, String contact_name) {
        this.uid = uid;
        this.account_name = account_name;
        this.mobileNumber = mobileNumber;
        this.photoURI = photoURI;
        this.sentStatus = sentStatus;
        this.sorting = sorting;
        this.contact_name = contact_name;
    }

    public String getAccount_name() {
        return account_name;
    }

    public String getContact_name() {
        return contact_name;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getPhotoURI() {
        return photoURI;
    }

    public String getSentStatus() {
        return sentStatus;
    }

    public String getSorting() {
        return sorting;
    }

    public String getUid() {
        return uid;
    }

    public void setAccount_name(String account_name) {
        this.account_name = account_name;
    }

    public void setContact_name(String contact_name) {
        this.contact_name = contact_name;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setPhotoURI(String photoURI) {
        this.photoURI = photoURI;
    }

    public void setSentStatus(String sentStatus) {
        this.sentStatus = sentStatus;
    }

    public void setSorting(String sorting) {
        this.sorting = sorting;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Contact contact = (Contact) o;
        // Only mobileNumber is compared. For example, two contacts with different names and photos
        // but both holding the same number are equal.
        return Objects.equals(mobileNumber, contact.mobileNumber);
    }

    @Override
    public int hashCode() {
        // Hashes mobileNumber only, matching equals. If mobileNumber changes after the contact is
        // put in a HashSet, lookups search the wrong bucket and miss it.
        return Objects.hash(mobileNumber);
    }
}
