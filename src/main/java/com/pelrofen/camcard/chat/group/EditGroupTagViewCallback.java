/*
 * Keeps the tag library in step with edits in the group's tag view and shows how many more tags
 * may be added. When a group tag is added or removed, the same tag in the library is selected or
 * deselected, if the library has it, and the activity is marked modified. onTagsCleared shows the
 * full message and disables library taps. Each input count change shows the remaining count and
 * enables them again.
 */
package com.pelrofen.camcard.chat.group;

import android.view.View;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.views.TagFlowManager;
import com.pelrofen.log.LogAgent2;

// 用于回调执行用户添加/删除标签的操作
class EditGroupTagViewCallback implements TagFlowManager.TagChangeListener {

    private final EditGroupInfoActivity activity;

    EditGroupTagViewCallback(EditGroupInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTagNotFound() {

    }

    @Override
    public void onTagRemoved(View v, String name) {
        LogAgent2.action(100543);
        // 标签在标签库中时，取消其选中状态
        if (activity.tagLibView.indexOfTag(name) != -1) {
            activity.tagLibView.setTagSelectedByName(name, false);
        }
        // Set even when the tag is missing from the library, because the group's own tags still
        // changed.
        activity.isModified = true;
    }

    @Override
    public void onTagAdded(View v, String name) {
        LogAgent2.action(100541);
        if (activity.tagLibView.indexOfTag(name) != -1) {
            activity.tagLibView.setTagSelectedByName(name, true);
        }
        activity.isModified = true;
    }

    @Override
    public void onTagsCleared() {
        activity.tagTipText.setText(R.string.cc_630_group_tag_full);
        activity.isTagFull = true;
        activity.tagLibView.setTagsEnabled(false);
    }

    @Override
    public void onInputCountChanged(int count) {
        // 最多 10 个标签，显示剩余可添加数量
        activity.tagTipText.setText(activity.getString(R.string.cc_630_group_tag_left_amount, 10 - count));
        activity.isTagFull = false;
        activity.tagLibView.setTagsEnabled(true);
    }

}
