/*
 * Points a session row's icon at a file in the IM original-image directory named by the
 * exchange-card request's uid. When run, it writes that value through ChatHelper.updateSession,
 * using the policy's context and the given row id.
 */
package com.pelrofen.camcard.chat.service;

import android.content.ContentValues;

import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.tianshu.imhttp.notification.RequestExchangeCardMsg;

class IconUpdateTask implements Runnable {
    final RequestExchangeCardMsg msg;
    final long rowId;
    final CCIMPolicy policy;

    IconUpdateTask(CCIMPolicy policy, RequestExchangeCardMsg msg, long rowId) {
        this.policy = policy;
        this.msg = msg;
        this.rowId = rowId;
    }

    @Override
    public void run() {
        ContentValues cv = new ContentValues();
        cv.put("icon", Const.imOriginalDir+msg.uid);
        ChatHelper.updateSession(policy.context, cv, rowId);
    }
}
