/*
 * Copies taps in the tag library view into the group's own tag view. Removing a library tag drops
 * it from the group tags if it is there, and adding one inserts it only if it is absent, so the
 * group view never gets a duplicate. Each real change logs an action and sets the activity's
 * isModified flag. Selection in the group view is cleared either way, and the remaining callbacks
 * do nothing.
 */
package com.pelrofen.camcard.chat.group;

import android.view.View;

import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.views.TagFlowManager;
import com.pelrofen.log.LogAgent2;

// 用于回调执行用户添加/删除标签的操作
class EditGroupTagLibCallback implements TagFlowManager.TagChangeListener {

    private final EditGroupInfoActivity activity;

    EditGroupTagLibCallback (EditGroupInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTagRemoved(View v, String name) {
        ChatMediaUtils.logInfo("EditGroupInfoActivity", "remove a tag from tag libs.");
        // indexOfTag gives -1 for an absent tag; then nothing is logged and isModified is left
        // unchanged.
        if (activity.groupTagView.indexOfTag(name) != -1) {
            LogAgent2.action(100543);
            activity.groupTagView.removeTag(name);
            activity.isModified = true;
        }
        // Runs on both paths, so a tap that changed nothing still clears the selection.
        activity.groupTagView.clearSelection();
    }

    @Override
    public void onTagAdded(View v, String name) {
        if (activity.groupTagView.indexOfTag(name) == -1) {
            LogAgent2.action(100542);
            activity.groupTagView.addNewTag(name);
            activity.isModified = true;
        } else {
            ChatMediaUtils.logInfo("EditGroupInfoActivity", "Add a tag from tag libs. ignore");
        }
        activity.groupTagView.clearSelection();
    }

    @Override
    public void onTagsCleared() {
    }

    @Override
    public void onInputCountChanged(int count) {
    }

    @Override
    public void onTagNotFound() {
    }

}
