/*
 * When run, fills the two-group header of RecommendGroupHeaderFragment, or hides it when the
 * hot-group config is null or hot_group_visible is not 1. The groups list decides each button's
 * label: a gid found in it gets the send label, and any other gets the join label. Avatars load
 * through the fragment's avatarLoader, with NewGroupImageCallback for the first group and
 * HotGroupImageCallback for the second. firstGroup and secondGroup are read straight from the
 * fragment, so both must be set before this runs.
 */
package com.pelrofen.camcard.connections;


import com.pelrofen.camcard.chat.ChatMediaUtils;
import android.text.TextUtils;

import com.pelrofen.BCRLite.R;

import java.util.List;

class GroupHeaderUpdater implements Runnable {
    final List groups;
    final RecommendGroupHeaderFragment fragment;

    GroupHeaderUpdater(RecommendGroupHeaderFragment fragment, List list) {
        this.fragment = fragment;
        this.groups = list;
    }

    @Override
    public void run() {
        if (this.fragment.hotGroupConfig != null && this.fragment.hotGroupConfig.hot_group_visible == 1) {
            this.fragment.setHeaderVisible(true);
            // Titles read as the name followed by member count over capacity, e.g. "Name(12/500)".
            this.fragment.firstGroupName.setText(this.fragment.firstGroup.gname + "(" + this.fragment.firstGroup.size + "/" + this.fragment.firstGroup.capacity + ")");
            this.fragment.firstGroupIntro.setText(this.fragment.firstGroup.introduce);
            this.fragment.secondGroupName.setText(this.fragment.secondGroup.gname + "(" + this.fragment.secondGroup.size + "/" + this.fragment.secondGroup.capacity + ")");
            this.fragment.secondGroupIntro.setText(this.fragment.secondGroup.introduce);
            this.fragment.firstGroupButton.setTag(this.fragment.firstGroup.gid);
            this.fragment.secondGroupButton.setTag(this.fragment.secondGroup.gid);
            // Both buttons share one listener, which can tell them apart by the gid stored as each
            // button's tag just above.
            this.fragment.firstGroupButton.setOnClickListener(this.fragment.groupButtonClickListener);
            this.fragment.secondGroupButton.setOnClickListener(this.fragment.groupButtonClickListener);
            // contains matches by equals, so a button gets the send label only if the list holds
            // an object equal to the gid string.
            if (this.groups.contains(this.fragment.firstGroup.gid)) {
                this.fragment.firstGroupButton.setText(R.string.c_im_chat_btn_send);
            } else {
                this.fragment.firstGroupButton.setText(R.string.cc_630_group_list_join_btn);
            }
            if (this.groups.contains(this.fragment.secondGroup.gid)) {
                this.fragment.secondGroupButton.setText(R.string.c_im_chat_btn_send);
            } else {
                this.fragment.secondGroupButton.setText(R.string.cc_630_group_list_join_btn);
            }
            // A remote avatar is requested only when both gid and group_pic_tag are non-empty;
            // otherwise a text avatar built from the group name is shown at once.
            if (!TextUtils.isEmpty(this.fragment.firstGroup.gid) && !TextUtils.isEmpty(this.fragment.firstGroup.group_pic_tag)) {
                this.fragment.avatarLoader.loadGroupAvatar(this.fragment.firstGroup.gid, this.fragment.firstGroup.group_pic_tag, this.fragment.firstGroupAvatar, new NewGroupImageCallback(this));
            } else {
                this.fragment.firstGroupAvatar.setTextAvatar(ChatMediaUtils.getNameIndexKey(this.fragment.firstGroup.gname), this.fragment.firstGroup.gname);
            }
            if (!TextUtils.isEmpty(this.fragment.secondGroup.gid) && !TextUtils.isEmpty(this.fragment.secondGroup.group_pic_tag)) {
                this.fragment.avatarLoader.loadGroupAvatar(this.fragment.secondGroup.gid, this.fragment.secondGroup.group_pic_tag, this.fragment.secondGroupAvatar, new HotGroupImageCallback(this));
            } else {
                this.fragment.secondGroupAvatar.setTextAvatar(ChatMediaUtils.getNameIndexKey(this.fragment.secondGroup.gname), this.fragment.secondGroup.gname);
            }
            return;
        }
        this.fragment.setHeaderVisible(false);
    }
}
