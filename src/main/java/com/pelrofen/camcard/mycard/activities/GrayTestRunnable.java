/*
 * Decides whether the saved-card screen shows its toolbox and posts the answer to the activity's
 * handler as message 18. The toolbox is shown only when the gray-test forbid flag is present, is
 * not "1", and the user is not VIP. In that case the export link is kept in activity.url;
 * otherwise url is cleared.
 */
package com.pelrofen.camcard.mycard.activities;

import com.pelrofen.advancedaccount.VipAccountManager;

import android.content.Context;
import android.os.Message;

import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.data.GrayTestInfo;
import com.pelrofen.tmpmsg.TempPolicy;

class GrayTestRunnable implements Runnable {
    final CardInfoShowActivity activity;

    GrayTestRunnable(CardInfoShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Context context = activity.context;
        // Without a context, nothing is posted and accountLoaded stays unchanged.
        if (context == null) {
            return;
        }
        GrayTestInfo grayTest = TempPolicy.throttledRefresh();
        Message message = Message.obtain();
        message.what = 18;
        if (grayTest.getForbidToolBox() != null && !"1".equals(grayTest.getForbidToolBox()) && !VipAccountManager.getInstance(context).isVip()) {
            message.obj = true;
            activity.url = grayTest.getCardExportLink();
        } else {
            message.obj = false;
            activity.url = null;
        }
        activity.handler.sendMessage(message);
        activity.accountLoaded = true;
    }
}
