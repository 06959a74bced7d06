/*
 * Plain data holder for one terms entry: an id, the terms text, a position string and a
 * referenceid. Every field is public and also has a getter and setter.
 */
package app.model;

public class ReferenceTerms {
    public String id;
    public String terms;
    public String position;
    public String referenceid;

    /**
     * Leaves all four strings null.
     */
    public ReferenceTerms() {
    }

    /**
     * Each argument goes to the field of the same name, in declaration order.
     */
    public ReferenceTerms(String id, String terms, String position,String referenceid){
        this.id=id;
        this.terms =terms;
        this.position=position;
        this.referenceid=referenceid;
    }

    public String getId() {
        return id;
    }

    public String getPosition() {
        return position;
    }

    public String getReferenceid() {
        return referenceid;
    }

    public String getTerms() {
        return terms;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setReferenceid(String referenceid) {
        this.referenceid = referenceid;
    }

    public void setTerms(String terms) {
        this.terms = terms;
    }
}
