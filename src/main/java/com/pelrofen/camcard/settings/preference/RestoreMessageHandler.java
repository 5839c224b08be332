/*
 * Handler that drives the restore preference's progress UI from messages, chosen by their what
 * code. Codes 13 and 14 create and show a fresh ProgressDialog2 in importCallback, 12 makes it
 * determinate, 8 advances it and 15 dismisses it. Code 11 starts unzipBackup with the path carried
 * in obj, and 4 shows the finish toast. Progress codes are ignored unless the dialog exists and is
 * showing, and other codes do nothing.
 */
package com.pelrofen.camcard.settings.preference;

import android.os.Handler;
import android.os.Message;

import app.util.AppUtils;
import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.ImportDbUtils;
import ui.progress.ProgressDialog2;

class RestoreMessageHandler extends Handler {
    final RestoreDialogPreference preference;

    RestoreMessageHandler(RestoreDialogPreference restoreDialogPreference) {
        this.preference = restoreDialogPreference;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 4:
                AppUtils.showPreferenceToast(preference, R.string.import_finish, 1);
                return;
            case 8:
                // A ProgressUpdater in obj is wired to an ImportProgressListener and run, so it
                // keeps rescheduling itself. Without obj, arg1 is a percentage of importCount; for
                // example, arg1 50 with importCount 300 gives progress 150.
                if (preference.importCallback != null && preference.importCallback.isShowing()) {
                    if (msg.obj != null) {
                        if (msg.obj instanceof ImportDbUtils.ProgressUpdater) {
                            ImportDbUtils.ProgressUpdater taskWrapper = (ImportDbUtils.ProgressUpdater) msg.obj;
                            taskWrapper.setListener(new ImportProgressListener(this, taskWrapper));
                            taskWrapper.run();
                        }
                    } else {
                        preference.importCallback.setProgress((preference.importCount * msg.arg1) / 100);
                    }
                }
                return;
            case 11:
                preference.unzipBackup((String) msg.obj);
                return;
            case 12:
                if (preference.importCallback != null && preference.importCallback.isShowing()) {
                    preference.importCallback.setIndeterminate(false);
                    return;
                }
                return;
            case 13:
                // A dialog already showing is dismissed before importCallback is replaced.
                if (preference.importCallback != null && preference.importCallback.isShowing()) {
                    preference.importCallback.dismiss();
                }
                preference.importCallback = new ProgressDialog2(preference.getContext());
                // The new dialog starts indeterminate with max importCount until message 12
                // switches it. setCancelable(false) keeps the user from closing it during the
                // import.
                preference.importCallback.setStyle(1);
                preference.importCallback.setTitle(preference.getContext().getString(R.string.import_ing));
                preference.importCallback.setIndeterminate(true);
                preference.importCallback.setCancelable(false);
                preference.importCallback.setProgress(0);
                preference.importCallback.setMax(preference.importCount);
                preference.importCallback.show();
                return;
            case 14:
                // Unlike code 13, this path sets no max, progress or indeterminate state.
                preference.importCallback = new ProgressDialog2(preference.getContext());
                preference.importCallback.setStyle(0);
                preference.importCallback.setTitle(preference.getContext().getString(R.string.import_ing));
                preference.importCallback.setCancelable(false);
                preference.importCallback.show();
                return;
            case 15:
                if (preference.importCallback != null && preference.importCallback.isShowing()) {
                    preference.importCallback.dismiss();
                    return;
                }
                return;
            default:
                return;
        }
    }
}
