/*
 * News-screen version of the clearing task, differing only in querying the type-8 message list.
 * With a key it reports and deletes every row whose data9 matches, then reports the key and
 * removes the card update. Without a key it reports altKey if present, deletes msgRowId and
 * removes the card update. Each report is sent only if parserType yields a non-empty type.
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

class MsgClearTaskNews implements Runnable {
    final ClearMsgListenerNews owner;

    MsgClearTaskNews(ClearMsgListenerNews clearMsgListenerNews) {
        this.owner = clearMsgListenerNews;
    }

    @Override
    public void run() {
        if (!TextUtils.isEmpty(this.owner.key)) {
            Cursor query;
            // The prefix plus "8" selects the type-8 message list; columns are read by index, with
            // 0 as _id and 1 as msg_id.
            Uri uri = Uri.parse(MessageContract.TYPE_URI_PREFIX + "8");
            String[] projection = new String[]{"_id", "msg_id", "data9"};
            query = this.owner.activity.getApplication().getContentResolver()
                    .query(uri, projection, "data9=?", new String[]{this.owner.key}, null);
            // If the query returns null no rows are deleted, yet the key report and card-update
            // removal below still happen.
            if (query != null) {
                // Report every message linked to this key as ignored, then delete it locally
                while (query.moveToNext()) {
                    long rowId = query.getLong(0);
                    String string = query.getString(1);
                    // A row with an empty msg_id is deleted silently, without feedback.
                    if (!TextUtils.isEmpty(string)) {
                        String parserType = MsgFeedbackEntity.parserType("0", 0);
                        if (!TextUtils.isEmpty(parserType)) {
                            ColorResolver.sendFeedback(this.owner.activity.getApplication(), new MsgFeedbackEntity(string, parserType, "Ignore", this.owner.title));
                        }
                    }
                    MessageUtil.deleteMessageById(this.owner.activity.getApplicationContext(), rowId);
                }
                query.close();
            }
            // After the loop the key itself gets one "Ignore" report.
            String parserType2 = MsgFeedbackEntity.parserType("0", 0);
            if (!TextUtils.isEmpty(parserType2)) {
                ColorResolver.sendFeedback(this.owner.activity.getApplication(), new MsgFeedbackEntity(this.owner.key, parserType2, "Ignore", this.owner.title));
            }
            if (!TextUtils.isEmpty(this.owner.cardUpdateId)) {
                CardUpdateHelper.removeCardUpdate((BcrApplication) this.owner.activity.getApplication(), this.owner.cardUpdateId);
            }
        } else {
            // No key: only the message at msgRowId is removed, and altKey stands in as the
            // feedback identifier.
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
