/*
 * Confirm handler for deleting a post from the detail screen, and it runs for any button index. It
 * first passes the entity to InfoFlowApi.insertInfoFlowEntity, then sets the result described
 * below and finishes the screen.
 */
package com.pelrofen.camcard.infoflow;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.pelrofen.camcard.infoflow.api.InfoFlowApi;

class DeleteInfoFlowConfirmListener implements DialogInterface.OnClickListener {

    final InfoFlowDetailInfoActivity activity;

    DeleteInfoFlowConfirmListener(InfoFlowDetailInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        InfoFlowApi.insertInfoFlowEntity(this.activity.entity);
        // Returns RESULT_OK with the post id and delete flag, then closes the detail screen.
        Intent intent = new Intent();
        intent.putExtra("infoflow_id", this.activity.entity.getId());
        intent.putExtra("infoflow_delete", true);
        this.activity.setResult(Activity.RESULT_OK, intent);
        this.activity.finish();
    }
}
