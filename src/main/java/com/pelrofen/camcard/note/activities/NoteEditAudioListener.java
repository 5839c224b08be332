package com.pelrofen.camcard.note.activities;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.chat.AudioRecordController;
import com.pelrofen.camcard.note.list.datamodal.AudioItem;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.util.NoteUtil;

import app.util.AppUtils;

import java.io.File;

/**
 * Recording callbacks. A finished recording is moved into NoteUtil.voiceDir under a name ending
 * in ".mp4" and added to the note as an AudioItem.
 */
class NoteEditAudioListener implements AudioRecordController.RecordListener {
    final NoteEditActivity activity;

    NoteEditAudioListener(NoteEditActivity noteEditActivity) {
        this.activity = noteEditActivity;
    }

    @Override // com.pelrofen.camcard.chat.AudioRecordController.RecordListener
    public void onRecordFinished(String recordPath, int length) {
        String voicePath = AppUtils.buildStringTwo(new StringBuilder(), NoteUtil.voiceDir, AppUtils.appendIdAndString(new StringBuilder(), ".mp4"));
        // The recorder's file is moved instead of copied, so recordPath is left without its file
        // afterwards. When the move fails, no item is added and only the recording state ends.
        if (!new File(recordPath).renameTo(new File(voicePath))) {
            this.activity.onRecordEnd();
            return;
        }
        // AudioItem points at the new path, not at the recorder's original file.
        AudioItem audioItem = new AudioItem(voicePath, length);
        NoteEditActivity noteEditActivity = this.activity;
        noteEditActivity.addAudioItem(audioItem);
        noteEditActivity.onAudioAdded();
        noteEditActivity.onRecordEnd();
    }

    @Override // com.pelrofen.camcard.chat.AudioRecordController.RecordListener
    public void onBegin() {
        this.activity.onRecordBegin();
    }

    @Override // com.pelrofen.camcard.chat.AudioRecordController.RecordListener
    public void onCancel() {
        this.activity.onRecordEnd();
    }

    @Override // com.pelrofen.camcard.chat.AudioRecordController.RecordListener
    public boolean canStartRecord() {
        if (this.activity.audioItems.size() < 3) {
            return false;
        }
        LogAgent.trace(this.activity.getLogPageName(), "toast_audio", null);
        // 0 is View.VISIBLE; the toast helper used depends on whether the record layout is
        // showing.
        if (this.activity.voiceRecordLayout.getVisibility() == 0) {
            NoteEditActivity noteEditActivity = this.activity;
            Util.showToast(noteEditActivity, noteEditActivity.getString(R.string.cc_cardbase_2_3_note_voice_max), 0);
        } else {
            NoteEditActivity noteEditActivity2 = this.activity;
            AppUtils.showToastWithContext(noteEditActivity2, R.string.cc_cardbase_2_3_note_voice_max, noteEditActivity2, 0);
        }
        return true;
    }
}
