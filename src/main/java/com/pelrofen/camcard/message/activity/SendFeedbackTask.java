/*
 * Runnable that sends each feedback entity in a list through ColorResolver. It skips entities
 * whose MsgId is empty and does nothing when the list is null.
 */
package com.pelrofen.camcard.message.activity;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.pelrofen.isshare.ColorResolver;
import com.pelrofen.tmpmsg.robot.MsgFeedbackEntity;

import java.util.List;

public class SendFeedbackTask implements Runnable {
    Context context;
    List<MsgFeedbackEntity> entities;

    public SendFeedbackTask(Context context, List<MsgFeedbackEntity> entities) {
        this.context = context;
        this.entities = entities;
    }

    @Override
    public void run() {
        if (this.entities != null) {
            for (MsgFeedbackEntity msgFeedbackEntity : this.entities) {
                if (!TextUtils.isEmpty(msgFeedbackEntity.MsgId)) {
                    // Entities are sent one at a time in list order, using the application context
                    // cast to Application.
                    ColorResolver.sendFeedback((Application) this.context.getApplicationContext(), msgFeedbackEntity);
                }
            }
        }
    }
}
