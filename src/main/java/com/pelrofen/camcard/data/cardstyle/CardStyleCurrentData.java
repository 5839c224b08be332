package com.pelrofen.camcard.data.cardstyle;

import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

/**
 * The own card's current style as the server describes it: how the card shows (type "1" its
 * photo, "2" the styled page ecard_html, or a company card picture qiye_card_url / image_url),
 * the template and background of the styled page and its theme colour.
 */
public class CardStyleCurrentData extends BaseJsonObj {
    private static final long serialVersionUID = 1L;

    public String type;
    public String qiye_card_url;
    public String image_url;
    public String card_photo;
    public int card_photo_rotate;
    public String ecard_html;
    public String request_time;
    public int ecard_template_type;
    public String template_id;
    public String bg_id;
    public String color_hex;

    public CardStyleCurrentData(JSONObject obj) {
        super(obj);
    }

    public String getType() {
        return type;
    }

    public String getQiye_card_url() {
        return qiye_card_url;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getCardPhoto() {
        return card_photo;
    }

    public int getCardPhotoRotate() {
        return card_photo_rotate;
    }

    public String getEcard_html() {
        return ecard_html;
    }

    public String getRequest_time() {
        return request_time;
    }

    public int getEcard_template_type() {
        return ecard_template_type;
    }

    public String getTemplate_id() {
        return template_id;
    }

    public String getBg_id() {
        return bg_id;
    }

    public String getColor_hex() {
        return color_hex;
    }
}
