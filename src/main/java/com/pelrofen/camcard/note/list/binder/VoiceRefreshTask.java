/*
 * Sets the waiting voice view back to the Normal status on the UI thread after its download
 * finishes.
 */
package com.pelrofen.camcard.note.list.binder;

import com.pelrofen.camcard.note.views.NoteVoiceItemView;

class VoiceRefreshTask implements Runnable {

    final VoiceDownloadCallback owner;

    VoiceRefreshTask(VoiceDownloadCallback l) {
        owner = l;
    }
    @Override
    public void run() {
        owner.voiceView.setStatus(NoteVoiceItemView.NoteVoiceItemStatus.Normal);
    }
}
