/*
 * Deletes one recommendation on a background thread. It sends delete feedback when it can, then
 * removes the stored message and the card file, and tells the fragment's handler to drop the
 * entity from the list.
 */
package com.pelrofen.camcard.message.fragment;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.cardexchange.CardExchangeUtil;
import com.pelrofen.camcard.cardupdate.CardUpdateHelper;
import com.pelrofen.isshare.ColorResolver;
import com.pelrofen.tmpmsg.robot.MsgFeedbackEntity;
import com.pelrofen.util.MessageUtil;

class DeleteRunnable implements Runnable{

    final DeleteConfirmListener listener;
    DeleteRunnable(DeleteConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Activity activity = listener.fragment.getActivity();
        Context context = activity.getApplicationContext();
        // 发送删除反馈
        if (!TextUtils.isEmpty(listener.entity.msgId)) {
            // Feedback is sent only when both the message id and the parsed type string are
            // non-empty.
            String tankType = MsgFeedbackEntity.parserType("7", listener.entity.subType);
            if (!TextUtils.isEmpty(tankType)) {
                ColorResolver.sendDeleteFeedback((Application) context,
                        new MsgFeedbackEntity(listener.entity.msgId, tankType, "Delete"));
            }
        }
        MessageUtil.deleteMessageById(context, listener.entity.id);
        // 删除名片文件
        CardUpdateHelper.deleteCardFile(CardExchangeUtil.cardRecommendDir + listener.entity.downloadFile);

        // 发送更新UI事件
        Handler handler = listener.fragment.handler;
        // RecommendHandler handles code 17 by removing this entity from the list and refreshing
        // the adapter on the handler's thread.
        handler.sendMessage(handler.obtainMessage(17, listener.entity));
        // The app-side card copy is removed after the UI update is queued, and only for entities
        // that have a card id.
        if (!TextUtils.isEmpty(listener.entity.cardId)) {
            CardUpdateHelper.deleteCardFileWithApp(((BcrApplication) context.getApplicationContext()), listener.entity.cardId);
        }
    }
}
