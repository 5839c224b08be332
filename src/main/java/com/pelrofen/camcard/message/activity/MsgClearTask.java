/*
 * Clears messages tied to one key in the background and reports each one as feedback. With a
 * non-empty key it queries the type-0 message list for rows whose data9 equals the key. It sends
 * an "Ignore" report for each row that has a msg_id and deletes every matched row, then reports
 * the key itself and removes the card update. With no key it clears just one message: it reports
 * altKey if present, deletes msgRowId and removes the card update. Feedback goes out only when
 * MsgFeedbackEntity.parserType returns a non-empty type.
 */
package com.pelrofen.camcard.message.activity;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.cardupdate.CardUpdateHelper;
import com.pelrofen.camcard.main.message.MessageContract;
import com.pelrofen.isshare.ColorResolver;
import com.pelrofen.tmpmsg.robot.MsgFeedbackEntity;
import com.pelrofen.util.MessageUtil;

class MsgClearTask implements Runnable {
    final ClearMsgListener owner;

    MsgClearTask(ClearMsgListener clearMsgListener) {
        this.owner = clearMsgListener;
    }

    @Override
    public void run() {
        if (!TextUtils.isEmpty(this.owner.key)) {
            Cursor query;
            // The prefix plus "0" selects the type-0 message list; the projection columns are read
            // by index below, with 0 as _id and 1 as msg_id.
            Uri uri = Uri.parse(MessageContract.TYPE_URI_PREFIX + "0");
            String[] projection = new String[]{"_id", "msg_id", "data9"};
            query = this.owner.activity.getApplication().getContentResolver()
                    .query(uri, projection, "data9=?", new String[]{this.owner.key}, null);
            // A null cursor skips the per-row loop, but the key's own report and the card-update
            // removal below still run.
            if (query != null) {
                // Report every message linked to this key as ignored, then delete it locally
                while (query.moveToNext()) {
                    long rowId = query.getLong(0);
                    String feedbackIdent = query.getString(1);
                    // Rows without a msg_id are still deleted but produce no report.
                    if (!TextUtils.isEmpty(feedbackIdent)) {
                        String type = MsgFeedbackEntity.parserType("0", 0);
                        if (!TextUtils.isEmpty(type)) {
                            ColorResolver.sendFeedback(this.owner.activity.getApplication(), new MsgFeedbackEntity(feedbackIdent, type, "Ignore", this.owner.title));
                        }
                    }
                    MessageUtil.deleteMessageById(this.owner.activity.getApplicationContext(), rowId);
                }
                query.close();
            }
            // The key itself is reported once after its matching rows, using the same title.
            String type = MsgFeedbackEntity.parserType("0", 0);
            if (!TextUtils.isEmpty(type)) {
                ColorResolver.sendFeedback(this.owner.activity.getApplication(), new MsgFeedbackEntity(this.owner.key, type, "Ignore", this.owner.title));
            }
            if (!TextUtils.isEmpty(this.owner.cardUpdateId)) {
                CardUpdateHelper.removeCardUpdate((BcrApplication) this.owner.activity.getApplication(), this.owner.cardUpdateId);
            }
        } else {
            // With no key, only the single message identified by msgRowId is cleared; altKey, if
            // present, is used for its report instead.
            if (!TextUtils.isEmpty(this.owner.altKey)) {
                String type = MsgFeedbackEntity.parserType("0", 0);
                if (!TextUtils.isEmpty(type)) {
                    ColorResolver.sendFeedback(this.owner.activity.getApplication(), new MsgFeedbackEntity(this.owner.altKey, type, "Ignore", this.owner.title));
                }
            }
            MessageUtil.deleteMessageById(this.owner.activity.getApplicationContext(), this.owner.msgRowId);
            if (!TextUtils.isEmpty(this.owner.cardUpdateId)) {
                CardUpdateHelper.removeCardUpdate((BcrApplication) this.owner.activity.getApplication(), this.owner.cardUpdateId);
            }
        }
    }
}
