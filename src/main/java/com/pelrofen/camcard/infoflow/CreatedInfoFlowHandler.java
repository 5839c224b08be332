package com.pelrofen.camcard.infoflow;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;

import ui.progress.ProgressDialog2;

import java.io.Serializable;

/**
 * Handles message codes 1, 5 and 9 on the looper of the thread that created it. Any other code is
 * ignored.
 */
class CreatedInfoFlowHandler extends Handler {
    final CreatedInfoFlowActivity activity;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: // show and rebuild the image grid
                this.activity.showGridLayout = true;
                this.activity.setupInnerLayout(this.activity.showGridLayout);
                this.activity.clearImageViews();
                this.activity.refreshImageGrid();
                return;
            case 5: // show the progress dialog
                // Each code 5 creates a fresh dialog and stores it on the activity. Code 9
                // dismisses only the latest one.
                this.activity.progressDialog = new ProgressDialog2(this.activity);
                if (this.activity.progressDialog != null && !this.activity.progressDialog.isShowing()) {
                    this.activity.progressDialog.show();
                    return;
                }
                return;
            case 9: // info flow created, return it to the caller
                if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
                    this.activity.progressDialog.dismiss();
                }
                Intent intent = new Intent();
                // msg.obj must be Serializable.
                intent.putExtra("EXTRA_CREATED_INFOFLOW", (Serializable) msg.obj);
                this.activity.setResult(Activity.RESULT_OK, intent);
                this.activity.finish();
                // The shared toast appears after finish(), with the activity as its context. It
                // shows only when isShareStart is set.
                if (this.activity.isShareStart) {
                    Toast.makeText(this.activity, R.string.cc_670_im_msg_shared, Toast.LENGTH_SHORT).show();
                    return;
                }
                return;
        }
    }

    CreatedInfoFlowHandler(CreatedInfoFlowActivity createdInfoFlowActivity) {
        this.activity = createdInfoFlowActivity;
    }
}
