package com.pelrofen.cardedit;

import com.alibaba.fastjson.JSON;
import com.pelrofen.camcard.data.cardstyle.CardStyleListBean;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;

import logging.AppLog;

/**
 * Loads the card style templates for the style list in the background: the screen shows them on
 * message 111, and on a failure or an empty list shows an error and closes (message 123).
 */
final class TemplateLoadCallback implements Runnable {
    final CardStyleListActivity activity;

    TemplateLoadCallback(CardStyleListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            CardStyleListBean list = JSON.parseObject(TianShuAPI.getCardStyleTemplates(), CardStyleListBean.class);
            if (list != null && list.templates != null && list.templates.length > 0) {
                activity.templates = list.templates;
                activity.handler.sendEmptyMessage(111);
                return;
            }
        } catch (TianShuException | RuntimeException e) {
            // RuntimeException: fastjson's error for a reply that is no template list.
            AppLog.e("CardStyleListActivity", e.toString());
        }
        activity.handler.sendEmptyMessage(123);
    }
}
