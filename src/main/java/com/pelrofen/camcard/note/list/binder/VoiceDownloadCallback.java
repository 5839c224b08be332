/*
 * When the loader finishes an audio download, posts a VoiceRefreshTask to the voice view so the
 * status change runs on the UI thread.
 */
package com.pelrofen.camcard.note.list.binder;

import com.pelrofen.camcard.cardinfo.NoteResLoader;
import com.pelrofen.camcard.note.views.NoteVoiceItemView;

class VoiceDownloadCallback implements NoteResLoader.OnFinishCallback {

    final NoteVoiceItemView voiceView;

    VoiceDownloadCallback(NoteItemBinder binder, NoteVoiceItemView view) {
        voiceView = view;
    }

    @Override
    public void onFinish() {
        voiceView.post(new VoiceRefreshTask(this));
    }
}
