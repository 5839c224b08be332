/*
 * A link-style card entry, such as a social or web account. Its VALUE serves as both display and
 * compare value, and its subType is one of the SUBTYPE_ constants below, which labelToType and
 * typeToLabel find by reflection. Website type and label are kept apart from subType and are set
 * only through setWebSite.
 */
package com.pelrofen.jcard;

import org.json.JSONObject;

public class LinkData extends BaseData {

    /**
     * The names after SUBTYPE_ are the label texts: "WECHAT" maps to 1 and 1 maps back to
     * "WECHAT".
     */
    public static final int SUBTYPE_WECHAT = 1;
    public static final int SUBTYPE_QQ = 2;
    public static final int SUBTYPE_LINKEDIN = 3;
    public static final int SUBTYPE_WEIBO = 4;
    public static final int SUBTYPE_URL = 5;
    public static final int SUBTYPE_FACEBOOK = 6;
    public static final int SUBTYPE_TWITTER = 7;

    private static final long serialVersionUID = -2285373277793348669L;
    public String VALUE;
    // the title a custom link field shows instead of its value
    public String TITLE;

    //网站信息
    private int webSubType = 0;
    private String webLabel = null;
    private boolean isWebSite = false;

    public LinkData(JSONObject object) {
        super(object);
    }

    public String getCompareData() {
        return getValue();
    }

    @Override
    public String getValue() {
        return VALUE;
    }

    public String getWebSiteLabel() {
        return webLabel;
    }

    public int getWebSiteType() {
        return webSubType;
    }

    public boolean isWebSite() {
        return isWebSite;
    }

    public void setIsWebSite(boolean isWebsite) {
        this.isWebSite = isWebsite;
    }

    public void setWebSite(int type, String name) {
        webSubType = type;
        webLabel = name;
    }

    public LinkData(String value, int type, String label) {
        super(null);

        VALUE = value;
        subType = type;
        // A known type replaces the passed label with the constant's name, e.g. 5 gives "URL";
        // type 0 or an unknown type keeps the passed label.
        LABEL = typeToLabel(type, label);
    }

    public LinkData(String value, int type, String label, String title) {
        this(value, type, label);
        TITLE = title;
    }
}
