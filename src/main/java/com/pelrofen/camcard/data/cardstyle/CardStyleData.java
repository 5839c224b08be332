package com.pelrofen.camcard.data.cardstyle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The card style settings of the user's e-card as the server sends them (JSON): how the card
 * shows (style_type "1" the card photo, "2" a template page), the templates to choose from and
 * when the server made the list (request_time, sent back to ask only for changes).
 */
public class CardStyleData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String style_type;
    private long request_time;
    private List<CardStyleTemplateData> template = new ArrayList<>();

    public String getStyle_type() {
        return style_type;
    }

    public void setStyle_type(String style_type) {
        this.style_type = style_type;
    }

    public long getRequest_time() {
        return request_time;
    }

    public void setRequest_time(long request_time) {
        this.request_time = request_time;
    }

    public List<CardStyleTemplateData> getTemplate() {
        return template;
    }

    public void setTemplate(List<CardStyleTemplateData> template) {
        this.template = template;
    }
}
