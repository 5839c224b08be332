/*
 * Wraps a full e-card reply: basic info, arrays of work, education and achievement entries,
 * contact info and several int flags. It also holds two locally set strings, namePy and corpPy,
 * which start null and change only through their setters.
 */
package com.pelrofen.camcard.data;

import com.pelrofen.jcard.NameData;
import com.pelrofen.tianshu.base.ApiContent;

import org.json.JSONObject;

public class ECardInfo extends ApiContent {

    public ECardInfo(JSONObject jsonObject) {
        super(jsonObject);
    }

    public long upload_time;

    public ECardBaseInfo basic_info;

    public ECardCompanyInfo[] work_info;

    public ECardEducationInfo[] education_info;

    public ECardContactInfo contact_info;

    public ECardAchievement[] product_info;

    public int is_vip;

    public int is_adv;

    public int is_add_qiye;

    public int zmxy_status;

    private String namePy = null;

    private String corpPy = null;

    public NameData getName() {
        if (basic_info != null && basic_info.name != null && basic_info.name.length > 0) {
            return basic_info.name[0];
        }
        return null;
    }

    /**
     * For example, cardstate 2 with cloudcheck 1 gives 12; the two parts can be separated again
     * only while cardstate stays within 0 to 9. Returns -1 when basic_info is missing.
     */
    public int getRecognizeState() {
        if (basic_info != null) {
            // cloudcheck 乘以10，以便与 cardstate 区分
            return basic_info.cardstate + basic_info.cloudcheck * 10;
        }
        return -1;
    }

    public String getNamePy() {
        return namePy;
    }

    public void setNamePy(String namePy) {
        this.namePy = namePy;
    }

    public String getCorpPy() {
        return corpPy;
    }

    public void setCorpPy(String corpPy) {
        this.corpPy = corpPy;
    }
}
