/*
 * Click handler that closes a dialog, notifies a dismiss callback, and opens this app's page in
 * the system settings. It then lets the hosting activity refresh, and finishes the activity if
 * asked. The four fields are fixed at construction and read only in onClick.
 */
package com.pelrofen.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * The type App settings click listener.
 */
final class AppSettingsClickListener implements View.OnClickListener {
    final AlertDialog dialog;
    final DismissCallback dismissCallback;
    final Activity activity;
    final boolean finishActivity;

    /**
     * Instantiates a new App settings click listener.
     *
     * @param dialog         the dialog
     * @param dismissCallback the dismiss callback
     * @param activity        the activity
     * @param finishActivity  the finish activity
     */
    AppSettingsClickListener(AlertDialog dialog, DismissCallback dismissCallback,
                             Activity activity, boolean finishActivity) {
        this.dialog = dialog;
        this.dismissCallback = dismissCallback;
        this.activity = activity;
        this.finishActivity = finishActivity;
    }

    @Override
    public void onClick(View v) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (dismissCallback != null) {
            dismissCallback.onDismiss();
        }

        // 打开本应用的系统设置详情页
        Intent intentTm5 = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI, built from the activity's own package name, selects which app's details
        // page the settings screen opens.
        intentTm5.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intentTm5);

        // This is checked before the optional finish below, because once finish() runs,
        // isFinishing() turns true and the refresh would be skipped.
        if (!activity.isFinishing()) {
            if (activity instanceof RefreshCallback) {
                ((RefreshCallback) activity).onRefresh();
            }
        }

        if (finishActivity) {
            activity.finish();
        }
    }
}
