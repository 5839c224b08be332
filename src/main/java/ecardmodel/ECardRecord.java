package ecardmodel;

/**
 * The profile row of the user's e-card in the card holder's data table (mime type 24): the card
 * it belongs to, its type, and the industry code (data2) and home town province and city (data3,
 * data4) it holds.
 */
public class ECardRecord {
    private long id = -1;
    private long contactId;
    private int type;
    private String industryCode;
    private String townProvince;
    private String townCity;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getIndustryCode() {
        return industryCode;
    }

    public void setIndustryCode(String industryCode) {
        this.industryCode = industryCode;
    }

    public String getTownProvince() {
        return townProvince;
    }

    public void setTownProvince(String townProvince) {
        this.townProvince = townProvince;
    }

    public String getTownCity() {
        return townCity;
    }

    public void setTownCity(String townCity) {
        this.townCity = townCity;
    }
}
