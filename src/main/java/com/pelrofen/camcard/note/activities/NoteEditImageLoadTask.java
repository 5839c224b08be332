/*
 * Runnable that applies a SaveImagesTask result on the activity.
 */
package com.pelrofen.camcard.note.activities;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;

import app.util.AppUtils;

class NoteEditImageLoadTask implements Runnable {
    final NoteEditActivity.SaveImagesTask owner;
    final int resultCode;

    NoteEditImageLoadTask(NoteEditActivity.SaveImagesTask saveImagesTask, int resultCode) {
        this.owner = saveImagesTask;
        this.resultCode = resultCode;
    }

    @Override // java.lang.Runnable
    public void run() {
        // The progress dialog is dismissed first, whatever the result, and only if it exists and
        // is showing.
        if (this.owner.activity.progressDialog != null && this.owner.activity.progressDialog.isShowing()) {
            this.owner.activity.progressDialog.dismiss();
        }
        // A resultCode of zero or more counts as success and hands the owner's noteItem to
        // onImagesSaved. A negative code shows the load-failed message.
        if (this.resultCode >= 0) {
            this.owner.activity.onImagesSaved(this.owner.noteItem);
        } else if (this.owner.activity.voiceRecordLayout.getVisibility() == 0) {
            NoteEditActivity noteEditActivity = this.owner.activity;
            Util.showToast(noteEditActivity, noteEditActivity.getString(R.string.c_note_image_toast_loadfailed), 0);
        } else {
            NoteEditActivity noteEditActivity2 = this.owner.activity;
            AppUtils.showToastWithContext(noteEditActivity2, R.string.c_note_image_toast_loadfailed, noteEditActivity2, 0);
        }
    }
}
