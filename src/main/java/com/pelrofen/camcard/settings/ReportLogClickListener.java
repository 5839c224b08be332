/*
 * Click handler for a dialog button that opens ReportLogActivity, then dismisses the dialog.
 */
package com.pelrofen.camcard.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.pelrofen.camcard.ReportLogActivity;

class ReportLogClickListener implements View.OnClickListener {
    private final SettingDetailActivity activity;
    private final AlertDialog dialog;

    ReportLogClickListener(SettingDetailActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ReportLogActivity.class);
        activity.startActivity(intent);
        // The dismiss comes after startActivity, so the dialog stays open if the launch throws.
        dialog.dismiss();
    }
}
