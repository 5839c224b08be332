package com.pelrofen.camcard.login.guide;

import com.pelrofen.camcard.data.cardstyle.CardStyleListBean;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;

import org.json.JSONException;
import org.json.JSONObject;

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
            CardStyleListBean list = new CardStyleListBean(new JSONObject(TianShuAPI.getCardStyleTemplates()));
            if (list.templates != null && list.templates.length > 0) {
                activity.templates = list.templates;
                activity.handler.sendEmptyMessage(111);
                return;
            }
        } catch (TianShuException | JSONException e) {
            AppLog.e(GuideDigitalListActivity.cardStyleListClassName, e.toString());
        }
        activity.handler.sendEmptyMessage(123);
    }
}
