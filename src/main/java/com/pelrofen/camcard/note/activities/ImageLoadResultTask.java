/*
 * Reports the outcome of a SaveImagesTask. It first dismisses the activity's progress dialog if
 * that dialog is showing. A non-negative index then hands the task's noteItem to onImagesSaved,
 * while a negative index shows the load-failed toast.
 */
package com.pelrofen.camcard.note.activities;

import android.view.View;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;

import app.util.AppUtils;

class ImageLoadResultTask implements Runnable {
    final NoteEditActivity.SaveImagesTask holder;
    final int index;

    ImageLoadResultTask(NoteEditActivity.SaveImagesTask holder, int index) {
        this.holder = holder;
        this.index = index;
    }

    @Override
    public void run() {
        if (this.holder.activity.progressDialog != null && this.holder.activity.progressDialog.isShowing()) {
            this.holder.activity.progressDialog.dismiss();
        }

        // A negative index signals failure and zero or more counts as success. The index value
        // itself is not passed on.
        if (this.index >= 0) {
            NoteEditActivity.SaveImagesTask pending = this.holder;
            pending.activity.onImagesSaved(pending.noteItem);
        } else if (this.holder.activity.voiceRecordLayout.getVisibility() == View.VISIBLE) {
            Util.showToast(this.holder.activity, this.holder.activity.getString(R.string.c_note_image_toast_loadfailed), 0);
        } else {
            NoteEditActivity activity = this.holder.activity;
            AppUtils.showToastWithContext(activity, R.string.c_note_image_toast_loadfailed, activity, 0);
        }
    }
}
