/*
 * Dialog button handler that asks the API to delete the shown entry, then finishes the detail
 * activity with RESULT_OK and extras for the caller holding the entry's id and a delete flag.
 */
package com.pelrofen.camcard.infoflow;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.pelrofen.camcard.infoflow.api.InfoFlowApi;

class DeleteInfoFlowListener implements DialogInterface.OnClickListener{

    final InfoFlowDetailInfoActivity activity;

    DeleteInfoFlowListener(InfoFlowDetailInfoActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The API is given info_id while the result carries getId(); the two come from separate
        // fields.
        InfoFlowApi.deleteInfoFlow(activity.entity.info_id);
        Intent resultData = new Intent();
        resultData.putExtra("infoflow_id", activity.entity.getId());
        resultData.putExtra("infoflow_delete", true);
        activity.setResult(Activity.RESULT_OK, resultData);
        activity.finish();
    }
}
