/*
 * Handles the answer of the pre-operation dialog. On confirm it either opens the card view for a
 * known file path or, without one, starts a UserIdFetchTask with the file name. Both confirm and
 * cancel finish the activity.
 */
package com.pelrofen.camcard;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.pelrofen.camcard.capture.PreOperationDialogFragment;

class PendingSaveCallback implements PreOperationDialogFragment.ResultListener {
    final String filePath;
    final FragmentActivity activity;
    final String fileName;

    PendingSaveCallback(BcrCaptureActivity cameraActivity, String filePath, FragmentActivity activity, String fileName) {
        this.filePath = filePath;
        this.activity = activity;
        this.fileName = fileName;
    }

    @Override
    public void onConfirm() {
        // TextUtils.isEmpty treats null and empty alike, so either one sends the file name to the
        // fetch task.
        if (TextUtils.isEmpty(filePath)) {
            BcrCaptureActivity.UserIdFetchTask fetchTask = new BcrCaptureActivity.UserIdFetchTask(activity);
            fetchTask.execute(this.fileName);
        } else {
            BcrCaptureActivity.openCardView(activity, filePath, true);
        }
        // The activity is closed on every confirm path, right after the next step has been
        // launched.
        activity.finish();
    }

    @Override
    public void onCancel() {
        activity.finish();
    }
}
