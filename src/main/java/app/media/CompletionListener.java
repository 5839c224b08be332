/*
 * Handles natural end of playback: it gives up audio focus, frees the player, and then reports
 * onFinish(false) through release before clearing the callback.
 */
package app.media;

import android.media.MediaPlayer;

class CompletionListener implements MediaPlayer.OnCompletionListener {

    final AudioPlayer player;

    CompletionListener(AudioPlayer player) {
        this.player = player;
    }

    @Override
    public void onCompletion(final MediaPlayer mp) {
        player.audioManager.abandonAudioFocus(player.focusListener);
        player.audioManager = null;
        player.mediaPlayer.release();
        player.mediaPlayer = null;

        player.release(false);
        player.playCallback = null;
    }

}
