/*
 * Forwards recorder events from AudioRecordController to NoteEditActivity. canStartRecord checks
 * the size of the activity's audio list and shows a toast when it already holds three or more
 * items. onRecordFinished moves the finished recording into NoteUtil.voiceDir under a newly built
 * ".mp4" name, wraps it in an AudioItem and hands it to the activity. Each ending path, whether
 * success, a failed move or a cancel, finishes with onRecordEnd.
 */
package com.pelrofen.camcard.note.activities;

import android.view.View;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.chat.AudioRecordController;
import com.pelrofen.camcard.note.list.datamodal.AudioItem;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.util.NoteUtil;

import java.io.File;

import app.util.AppUtils;

class AudioRecordCallback implements AudioRecordController.RecordListener {
    final NoteEditActivity activity;

    AudioRecordCallback(NoteEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBegin() {
        this.activity.onRecordBegin();
    }

    @Override
    public boolean canStartRecord() {
        // At most three audio items per note.
        if (this.activity.audioItems.size() >= 3) {
            LogAgent.trace(this.activity.getLogPageName(), "toast_audio", null);
            // The toast helper depends on the bottom panel: Util.showToast when it is visible,
            // AppUtils otherwise.
            if (this.activity.voiceRecordLayout.getVisibility() == View.VISIBLE) {
                Util.showToast(this.activity, this.activity.getString(R.string.cc_cardbase_2_3_note_voice_max), 0);
            } else {
                AppUtils.showToastWithContext(this.activity, R.string.cc_cardbase_2_3_note_voice_max, this.activity, 0);
            }
            // Returns true exactly when three or more items exist, after logging and showing the
            // toast, and false otherwise.
            return true;
        }
        return false;
    }

    @Override
    public void onRecordFinished(String filename, int length) {
        String audioName = AppUtils.appendIdAndString(new StringBuilder(), ".mp4");
        String newFileName = AppUtils.buildStringTwo(new StringBuilder(), NoteUtil.voiceDir, audioName);
        // renameTo moves the file rather than copying it. On failure no AudioItem is added, but
        // onRecordEnd still runs, as on the success and cancel paths.
        if (!new File(filename).renameTo(new File(newFileName))) {
            this.activity.onRecordEnd();
            return;
        }
        AudioItem noteItem = new AudioItem(newFileName, length);
        this.activity.addAudioItem(noteItem);
        this.activity.onAudioAdded();
        this.activity.onRecordEnd();
    }

    @Override
    public void onCancel() {
        this.activity.onRecordEnd();
    }
}
