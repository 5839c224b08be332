/*
 * Shows the controller's progress dialog, creating it on the first run with the share-URL message
 * and reusing it afterwards.
 */
package com.pelrofen.util;

import com.pelrofen.BCRLite.R;

import ui.progress.ProgressDialog2;

class ShareUrlRunnable implements Runnable {
    final ShareCardPreparer controller;

    ShareUrlRunnable(ShareCardPreparer controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        // Nothing is shown once the activity is finishing, since a dialog needs a live window.
        if (controller.activity.isFinishing()) {
            return;
        }
        if (controller.progressDialog == null) {
            controller.progressDialog = new ProgressDialog2(controller.activity);
            controller.progressDialog
            .setMessage(controller.activity.getString(R.string.cc_ecard_generate_share_url));
        }
        controller.progressDialog.setCancelable(false);
        // Any exception from show is printed rather than thrown, so a window that has gone away
        // does not crash the posting thread.
        try {
            controller.progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
