/*
 * Handles playback callbacks for chat voice messages. On play it starts the voice view's
 * animation; on finish it posts a runnable that stops the animation and may play the next unread
 * voice message.
 */
package com.pelrofen.camcard.chat;

import app.media.AudioPlayer;

class VoicePlayCallback implements AudioPlayer.PlayCallback {
	final ChatListAdapter owner;
	final boolean autoPlay;

	VoicePlayCallback(ChatListAdapter owner, boolean autoPlay) {
		this.owner = owner;
		this.autoPlay = autoPlay;
	}

	@Override
	public void onFinish(boolean stopped) {
		// The next unread voice is looked up from the current row before playingMessageId is
		// cleared.
		ChatListAdapter.MessageItem next = owner.findNextUnreadVoice(owner.context,
				owner.playingRowId, owner.sessionId);
		owner.playingMessageId = null;
		// Nothing is posted when no voice view is attached, so the next message is not played
		// either.
		if (owner.playingVoiceView != null) {
			owner.playingVoiceView.post(new AnimationStopRunnable(this,
					stopped, next));
		}
	}

	@Override
	public void onPlay() {
		if (owner.playingVoiceView == null) {
			return;
		}
		owner.playingVoiceView.post(new AnimationStartRunnable(this));
	}
}
