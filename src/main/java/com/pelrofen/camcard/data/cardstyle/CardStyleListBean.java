package com.pelrofen.camcard.data.cardstyle;

import java.io.Serializable;

/**
 * The card style templates offered to choose from: each with its id, default background, kind
 * (ecard_style_type 1 a horizontal card, 2 a vertical page), picture and premium flag.
 */
public class CardStyleListBean {
    public Template[] templates = new Template[0];

    public static class Template implements Serializable {
        private static final long serialVersionUID = 1L;

        public String template_id;
        public String bg_id;
        public int ecard_style_type;
        public String image_url;
        public String is_vip_only;

        public boolean isVipOnly() {
            return "1".equals(is_vip_only);
        }
    }
}
