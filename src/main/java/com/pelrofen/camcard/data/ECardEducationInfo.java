package com.pelrofen.camcard.data;

import com.pelrofen.tianshu.base.ApiContent;

import org.json.JSONObject;

/** One school entry of an electronic card. */
public class ECardEducationInfo extends ApiContent {

    public String unique_id;
    public String academy;
    public String major;
    public String degree;
    public String start_time;
    public String end_time;

    public ECardEducationInfo(JSONObject jsonObject) {
        super(jsonObject);
    }

    public ECardEducationInfo(String unique_id, String academy, String major, String degree,
                              String start_time, String end_time) {
        super(null);
        this.unique_id = unique_id;
        this.academy = academy;
        this.major = major;
        this.degree = degree;
        this.start_time = start_time;
        this.end_time = end_time;
    }

    /**
     * Major and degree, two spaces apart; the school is shown on its own. degreeText is the
     * degree's display label (the stored degree is a code).
     */
    public String getEducationLabelText(String degreeText) {
        StringBuilder text = new StringBuilder();
        if (!isEmpty(major)) {
            text.append(major);
        }
        if (!isEmpty(degreeText)) {
            if (text.length() > 0) {
                text.append("  ");
            }
            text.append(degreeText);
        }
        return text.toString();
    }

    /** The school, then major and degree on a new line: the text that a long press copies. */
    public String getEducationCopyText(String degreeText) {
        StringBuilder text = new StringBuilder();
        if (!isEmpty(academy)) {
            text.append(academy);
        }
        String label = getEducationLabelText(degreeText);
        if (label.length() > 0) {
            if (text.length() > 0) {
                text.append("\n");
            }
            text.append(label);
        }
        return text.toString();
    }
}
