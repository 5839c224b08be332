/*
 * Handles taps on a shared-card chat message: it logs event 5831 and, if the adapter has an action
 * listener, passes on the message id, contact id and card message.
 */
package com.pelrofen.camcard.chat;

import android.text.TextUtils;
import android.view.View;

import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.imhttp.ShareCardMsg;

class ShareCardClickListener implements View.OnClickListener{

    ChatListAdapter.MessageItem item;
    ShareCardMsg msg;
    ChatListAdapter host;

    ShareCardClickListener(ChatListAdapter host, ChatListAdapter.MessageItem item, ShareCardMsg msg) {
        this.host = host;
        this.item = item;
        this.msg = msg;
    }

    @Override
    public void onClick(View v) {
        LogAgent2.trackEvent(5831);
        if (host.actionListener != null) {
            // resolve the local contact id from the sync id when it is not known yet
            if (item.contactId <= 0 && !TextUtils.isEmpty(item.data2)) {
                long uid = ChatHelper.getContactId(item.data2);
                // The resolved id is written back to the item, so later taps skip the lookup once
                // it is positive; the long is narrowed to int.
                item.contactId = (int) uid;
            }
            host.actionListener.onShareCardClick(item.id, item.contactId, msg);
        }
    }
}
