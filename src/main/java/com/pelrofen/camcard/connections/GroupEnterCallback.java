/*
 * Runs after the pre-operation dialog for a tapped hot group is confirmed. If the user is already
 * a member, it opens the chat detail screen for that group's session. Otherwise it asks
 * HotGroupsRecommendActivity to join the group. The group comes from the GroupItem captured when
 * the dialog was made. The context and activity come from the adapter held by the click listener.
 */
package com.pelrofen.camcard.connections;

import android.content.Intent;

import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.camcard.chat.ChatsDetailFragment;
import com.pelrofen.camcard.chat.image.ChatHelper;

class GroupEnterCallback implements PreOperationDialogFragment.ResultListener {
    final HotGroupClickListener clickListener;

    final HotGroupsRecommendActivity.GroupItem item;

    GroupEnterCallback(HotGroupClickListener clickListener, HotGroupsRecommendActivity.GroupItem item) {
        this.clickListener = clickListener;
        this.item = item;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onConfirm() {
        String gid = this.item.group.gid;

        if (ChatHelper.isGroupMember(this.clickListener.adapterHolder.context, gid)) {
            Intent intent = new Intent(this.clickListener.adapterHolder.context, //
                    ChatsDetailFragment.Activity.class);
            // The chat screen is identified by the group id, session type 1, and the session id
            // looked up for this group.
            intent.putExtra("EXTRA_GROUP_ID", gid);

            long sessionId = ChatHelper.getSessionId(this.clickListener.adapterHolder.context, //
                    gid);
            intent.putExtra("EXTRA_SESSION_TYPE", 1);
            intent.putExtra("EXTRA_SESSION_ID", sessionId);
            this.clickListener.adapterHolder.activity.startActivity(intent);
        } else {
            HotGroupsRecommendActivity.joinGroup(this.clickListener.adapterHolder.activity, this.item);
        }
    }

}
