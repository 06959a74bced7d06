/*
 * Holds one shop's display values and has no logic. Its no-argument constructor and getter/setter
 * pairs fit Firebase's class mapping, which names stored keys after the getters.
 */
package app.model;

/**
 * A shop under CompanyName/<companyId>. count is kept as text.
 */
public class Company {
    private String companyId;
    private String name;
    private String logo;
    private String description;
    /**
     * count is a String, so numeric use needs parsing first. Compared as text, "10" sorts before
     * "9".
     */
    private String count;
    /**
     * Mapped through isStatus under the key "status".
     */
    private boolean status;

    public Company() {
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getDescription() {
        return description;
    }

    public String getCount() {
        return count;
    }

    public boolean isStatus() {
        return status;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
