/*
 * Holds one user's record and has no logic. Its no-argument constructor and getter/setter pairs
 * fit Firebase's class mapping, so each getter's name sets a stored key; for example,
 * isEmailVerify maps to "emailVerify".
 */
package app.model;

/**
 * A user's record under User/<uid>. Property names follow the keys written at sign-up.
 * status holds the text "true" or "false", not a boolean.
 */
public class UserProfile {
    /**
     * uid repeats the path key in User/<uid>, and nothing here keeps the two equal.
     */
    private String uid;
    private String name;
    private String email;
    private String phone;
    private String imageUri;
    /**
     * dateofbirth is free text; no date format is parsed or checked.
     */
    private String dateofbirth;
    private String gender;
    private String providerId;
    private String accountId;
    /**
     * GiftRecord turns the same kind of text into a boolean with Boolean.parseBoolean, which
     * treats null and any text but "true" (in any case) as false.
     */
    private String status;
    /**
     * Renaming getParentID or setParentID changes the key they map to, so records stored under the
     * old key would no longer fill this field.
     */
    private String parentID;
    /**
     * emailVerify and phoneVerify are independent flags; setting one does not change the other.
     */
    private boolean emailVerify;
    private boolean phoneVerify;
    private long timestamp;

    public UserProfile() {
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getImageUri() {
        return imageUri;
    }

    public String getDateofbirth() {
        return dateofbirth;
    }

    public String getGender() {
        return gender;
    }

    public String getProviderId() {
        return providerId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getStatus() {
        return status;
    }

    public String getParentID() {
        return parentID;
    }

    public boolean isEmailVerify() {
        return emailVerify;
    }

    public boolean isPhoneVerify() {
        return phoneVerify;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public void setDateofbirth(String dateofbirth) {
        this.dateofbirth = dateofbirth;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    public void setEmailVerify(boolean emailVerify) {
        this.emailVerify = emailVerify;
    }

    public void setPhoneVerify(boolean phoneVerify) {
        this.phoneVerify = phoneVerify;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
