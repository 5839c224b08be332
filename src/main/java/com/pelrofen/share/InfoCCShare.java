/*
 * Sends the info-flow message given to the constructor into a chat by opening the recent-chat list
 * with the message as JSON and the send flag set. If a JSONException occurs, its stack trace is
 * printed and nothing opens. share returns null on both paths.
 */
package com.pelrofen.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.pelrofen.camcard.chat.RecentChatList;
import com.pelrofen.isshare.ShareAction;
import com.pelrofen.isshare.SharedData;
import com.pelrofen.tianshu.imhttp.InfoFlowMsg;

import org.json.JSONException;

public class InfoCCShare extends ShareAction {

    public InfoFlowMsg mShareCardMsg;

    public InfoCCShare(String label, Drawable icon, InfoFlowMsg msg) {
        super(label, icon);
        this.mShareCardMsg = msg;
    }

    @Override
    public Intent share(Context context, SharedData aSharedData) {
        InfoFlowMsg infoFlowMsg = this.mShareCardMsg;

        try {
            Intent intent = new Intent(context, RecentChatList.Activity.class);
            intent.putExtra("EXTRA_MESSAGE_INFO", infoFlowMsg.toJSONObject().toString());
            intent.putExtra("EXTRA_IS_SEND", true);
            context.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
