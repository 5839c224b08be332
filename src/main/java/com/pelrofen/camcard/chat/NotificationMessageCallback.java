/*
 * Binds a loaded message summary to a notification row. The data is stored under a keyed view tag.
 * When the row's plain tag is a ViewHolder, the content view's warning icon is set, and the
 * fragment then updates the badge and fills the content for the row's item.
 */
package com.pelrofen.camcard.chat;

import android.view.View;

import com.pelrofen.BCRLite.R;

class NotificationMessageCallback implements ChatMessageLoader.MessageCallback {
    /**对应的通知项*/
    final NotificationFragment.NotificationItem clickListener;
    /**notification列表适配器*/
    final NotificationFragment.NotificationAdapter adapter;

    NotificationMessageCallback(NotificationFragment.NotificationAdapter notificationAdapter, NotificationFragment.NotificationItem notificationItem) {
        this.adapter = notificationAdapter;
        this.clickListener = notificationItem;
    }

    /**
     * 绑定消息数据，并按状态设置警告图标
     */
    public void onMessageLoaded(View preView, ChatMessageLoader.MessageViewData tag) {
        // Stored under its own key, so it does not replace the ViewHolder kept in the plain tag,
        // and it is stored even when the check below fails.
        preView.setTag(R.id.simpleMessageEntity, tag);
        if (preView.getTag() instanceof NotificationFragment.ViewHolder) {
            NotificationFragment.ViewHolder holder = (NotificationFragment.ViewHolder) preView.getTag();
            // State 3 shows the warning drawable on the left. Any other state clears it, so a
            // reused row does not keep a stale icon.
            if (tag.state == 3) {
                holder.contentView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_warning, 0, 0, 0);
            } else {
                holder.contentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            adapter.fragment.updateBadge(tag.type, tag.remindEnabled, holder, clickListener.type, tag.memberCount);
            adapter.fragment.bindContent(clickListener, tag, holder);
        }
    }
}
