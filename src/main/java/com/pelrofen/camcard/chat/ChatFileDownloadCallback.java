/*
 * Listens to recording for the chat screen. It reports false from canStartRecord, stops voice
 * playback when recording begins, and sends a finished recording unless the file is empty.
 */
package com.pelrofen.camcard.chat;

import java.io.File;

class ChatFileDownloadCallback implements AudioRecordController.RecordListener {
	final ChatsDetailFragment fragment;

	ChatFileDownloadCallback(ChatsDetailFragment owner) {
		this.fragment = owner;
	}

	@Override
	public boolean canStartRecord() {
		return false;
	}

	@Override
	public void onRecordFinished(String filePath, int duration) {
		try {
			File file = new File(filePath);
			// A zero-length file is deleted instead of sent; File.length is also 0 when the file
			// is missing.
			if (file.length() == 0) {
				file.delete();
			} else {
                fragment.sendAudio(filePath, duration);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBegin() {
		fragment.messageAdapter.stopVoicePlayback();
	}

	@Override
	public void onCancel() { }
}
