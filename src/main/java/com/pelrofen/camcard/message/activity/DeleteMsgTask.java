/*
 * Deletes one message in the background. It first reports "Delete" feedback for the message key
 * when both the key and the resolved feedback type are non-empty. It then removes the message row
 * by id, and finally drops the linked card update if a card-update id was given.
 */
package com.pelrofen.camcard.message.activity;

import android.text.TextUtils;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.cardupdate.CardUpdateHelper;
import com.pelrofen.isshare.ColorResolver;
import com.pelrofen.tmpmsg.robot.MsgFeedbackEntity;
import com.pelrofen.util.MessageUtil;

class DeleteMsgTask implements Runnable {
    final DeleteMsgListener listener;

    DeleteMsgTask(DeleteMsgListener deleteMsgListener) {
        this.listener = deleteMsgListener;
    }

    @Override
    public void run() {
        if (!TextUtils.isEmpty(this.listener.key)) {
            String parserType = MsgFeedbackEntity.parserType("0", 0);
            if (!TextUtils.isEmpty(parserType)) {
                ColorResolver.sendFeedback(this.listener.activity.getApplication(), new MsgFeedbackEntity(this.listener.key, parserType, "Delete"));
            }
        }
        // The row is deleted whether or not feedback was sent; an empty key only skips the report.
        MessageUtil.deleteMessageById(this.listener.activity.getApplicationContext(), this.listener.msgRowId);
        if (!TextUtils.isEmpty(this.listener.cardUpdateId)) {
            CardUpdateHelper.removeCardUpdate((BcrApplication) this.listener.activity.getApplication(), this.listener.cardUpdateId);
        }
    }
}
