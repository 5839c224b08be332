package com.pelrofen.camcard.chat;

import android.view.View;

import com.pelrofen.BCRLite.R;

/**
 * Binds a conversation row's latest message, as ChatMessageLoader reads it, into the row, and
 * keeps that data on the row (R.id.simpleMessageEntity) for the row's tap and long press.
 */
class MessageItemClickHandler implements ChatMessageLoader.MessageCallback {
    final NotificationFragment.NotificationAdapter adapter;
    final NotificationFragment.NotificationItem item;

    MessageItemClickHandler(NotificationFragment.NotificationAdapter adapter, NotificationFragment.NotificationItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    void bindView(View view, ChatMessageLoader.MessageViewData data) {
        view.setTag(R.id.simpleMessageEntity, data);
        NotificationFragment.ViewHolder holder = (NotificationFragment.ViewHolder) view.getTag();
        holder.contentView.setText(data.text == null ? "" : data.text);
    }
}
