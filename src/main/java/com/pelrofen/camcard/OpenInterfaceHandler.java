/*
 * Applies background progress and status messages to OpenInterfaceActivity's dialogs.
 * CardImageImporter sends 806 for import progress and 808 for its storage-full text. 807 drives
 * the upgrade dialog, 20100421 closes the loading dialog, and 809 ends start-up.
 */
package com.pelrofen.camcard;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class OpenInterfaceHandler extends Handler {
    final OpenInterfaceActivity activity;

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds this
     * object, and messages are handled on that thread.
     */
    OpenInterfaceHandler(OpenInterfaceActivity activity) {

        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 20100421:
                if (activity.loadingDialog != null
                        && activity.loadingDialog.isShowing()) {
                    activity.loadingDialog.dismiss();
                }
                break;
            case 807:
                if (activity.upgradeDialog != null
                        && activity.upgradeDialog.isShowing()) {
                    // msg.arg1 is a percent: with progressMax 200 and arg1 75 this gives 150.
                    // Multiplying first keeps integer division from dropping the fraction.
                    int progress =
                            (activity.progressMax * msg.arg1) / 100;
                    activity.upgradeDialog.setProgress(progress);
                }
                // This is logged even when no dialog is showing.
                activity.logger.debug(
                        "progress is " + msg.arg1);
                break;
            case 806:
                if (activity.importDialog != null
                        && activity.importDialog.isShowing()) {
                    int progress =
                            (activity.progressMax * msg.arg1) / 100;
                    activity.importDialog.setProgress(progress);
                }
                break;
            case 808:
                String text = (String) msg.obj;
                activity.showToast(text);
                break;
            case 809:
                // In patch mode the password dialog is shown; otherwise the application's main
                // activity starts and this one closes.
                if (activity.fromPatchMode) {
                    activity.showPasswordDialog();
                } else {
                    Intent intent = new Intent(activity,
                            ((BcrApplication) activity.getApplication())
                                    .getMainActivityClass());
                    activity.startActivity(intent);
                    activity.finish();
                }
                break;
            // Unknown message codes are ignored.
            default:
                break;
        }
    }
}
