/*
 * Handles the confirm step of a pre-operation dialog by applying to join a recommended group. When
 * the group's join_check is 1, it shows ApplyJoinGroupDialog for the group's gid. Otherwise it
 * starts ApplyJoinTask right away. Cancel does nothing.
 */
package com.pelrofen.camcard.connections;

import android.app.Activity;

import androidx.fragment.app.FragmentManager;

import com.pelrofen.camcard.chat.group.ApplyJoinGroupDialog;
import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.tianshu.imhttp.group.RecommendedGroup;

final class ApplyJoinGroupCallback implements PreOperationDialogFragment.ResultListener {
    final RecommendedGroup group;
    final FragmentManager manager;
    final Activity activity;

    ApplyJoinGroupCallback(RecommendedGroup group, FragmentManager manager, Activity activity) {
        this.group = group;
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        if (group.join_check == 1) {
            ApplyJoinGroupDialog.newInstance(group.gid, 4).show(
                    manager,
                    "RecommendGroupHeaderFragment_Apply");
        } else {
            // The task gets its inputs through its constructor, so it is executed with an empty
            // argument array.
            new ApplyJoinGroupDialog.ApplyJoinTask(activity, group.gid, 4)
                    .execute(new String[0]);
        }
    }

    @Override
    public void onCancel() {
    }
}
