/*
 * Plain data holder for one badge record: three id strings, the badge text and a long timestamp.
 * Every field is public and also has a getter and setter. equals and hashCode both cover all five
 * fields, so two records built from the same values compare equal.
 */
package app.model;

import java.util.Objects;

public class BadgeRecord {
    public String badgeId;
    public String companyId;
    public String productId;
    public String badge;
    public long timestamp;

    /**
     * The empty constructor leaves all four strings null and timestamp 0.
     */
    public BadgeRecord() {
    }

    public BadgeRecord(String badgeId, String companyId, String productId, String badge, long timestamp) {
        this.badgeId = badgeId;
        this.companyId = companyId;
        this.productId = productId;
        this.badge = badge;
        this.timestamp = timestamp;
    }

    public String getBadge() {
        return badge;
    }

    public String getBadgeId() {
        return badgeId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getProductId() {
        return productId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public void setBadgeId(String badgeId) {
        this.badgeId = badgeId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BadgeRecord record = (BadgeRecord) o;
        // Records are equal only when timestamp and all four strings match. Objects.equals counts
        // two nulls as equal, so two records left empty from the no-argument constructor are
        // equal.
        return timestamp == record.timestamp
                && Objects.equals(badgeId, record.badgeId)
                && Objects.equals(companyId, record.companyId)
                && Objects.equals(productId, record.productId)
                && Objects.equals(badge, record.badge);

    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal records get equal hashes as
        // HashMap keys or HashSet members.
        return Objects.hash(badgeId, companyId, productId, badge, timestamp);
    }
}
