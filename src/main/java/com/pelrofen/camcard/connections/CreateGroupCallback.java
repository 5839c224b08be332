/*
 * Result listener for the pre-operation dialog shown before creating a group. Confirming logs the
 * action and opens CreatePublicGroupActivity from HotGroupsRecommendActivity. Cancelling does
 * nothing.
 */
package com.pelrofen.camcard.connections;

import android.content.Intent;

import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.camcard.chat.group.CreatePublicGroupActivity;
import com.pelrofen.log.LogAgent2;

class CreateGroupCallback implements PreOperationDialogFragment.ResultListener {

    final HotGroupsRecommendActivity activity;

    CreateGroupCallback(HotGroupsRecommendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onConfirm() {
        LogAgent2.action(100509);

        Intent intent = new Intent(this.activity, CreatePublicGroupActivity.class);
        this.activity.startActivity(intent);
    }

}
