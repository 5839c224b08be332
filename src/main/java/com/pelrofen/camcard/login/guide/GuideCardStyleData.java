/*
 * Serializable holder for a single card-style template chosen during the guide, so it can travel
 * through intents or bundles.
 */
package com.pelrofen.camcard.login.guide;

import com.pelrofen.camcard.data.cardstyle.CardStyleListBean;

import java.io.Serializable;

public class GuideCardStyleData implements Serializable {
    private CardStyleListBean.Template template;

    public CardStyleListBean.Template getTemplate() {
        return template;
    }

    public void setTemplate(CardStyleListBean.Template template) {
        this.template = template;
    }
}
