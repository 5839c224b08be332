/*
 * Opens ShowImImageActivity for a tapped image message after logging event 5830. It passes the
 * adapter's session id and the message id captured at construction, and starts the activity from
 * the adapter's context.
 */
package com.pelrofen.camcard.chat;

import android.content.Intent;
import android.view.View;

import com.pelrofen.log.LogAgent2;

class ShowImageClickListener implements View.OnClickListener {

    long messageId;

    ChatListAdapter host;

    ShowImageClickListener(ChatListAdapter host, long messageId) {
        this.host = host;
        this.messageId = messageId;
    }

    @Override
    public void onClick(View v) {
        LogAgent2.trackEvent(5830);

        Intent intent = new Intent(host.context, ShowImImageActivity.class);
        intent.putExtra("EXTRA_SESSION_ID", host.sessionId);
        intent.putExtra("EXTRA_MESSAGE_ID", messageId);
        host.context.startActivity(intent);
    }
}
