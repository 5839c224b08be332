package com.pelrofen.camcard.login.guide;

import com.alibaba.fastjson.JSON;
import com.pelrofen.camcard.data.cardstyle.CardStyleListBean;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;

import logging.AppLog;

/**
 * Loads the card style templates for the guide's style pager in the background: the screen shows
 * them on message 111; without any it is left as by its skip (message 123).
 */
final class LoginGuideEventHandler implements Runnable {
    final GuideDigitalListActivity activity;

    LoginGuideEventHandler(GuideDigitalListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            CardStyleListBean list = JSON.parseObject(TianShuAPI.getCardStyleTemplates(), CardStyleListBean.class);
            if (list != null && list.templates != null && list.templates.length > 0) {
                activity.templates = list.templates;
                activity.handler.sendEmptyMessage(111);
                return;
            }
        } catch (TianShuException | RuntimeException e) {
            // RuntimeException: fastjson's error for a reply that is no template list.
            AppLog.e(GuideDigitalListActivity.cardStyleListClassName, e.toString());
        }
        activity.handler.sendEmptyMessage(123);
    }
}
