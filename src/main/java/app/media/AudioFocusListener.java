/*
 * Stops the player on any focus change, including a gain, reporting it as a forced finish.
 */
package app.media;

import android.media.AudioManager;

class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    final AudioPlayer player;

    AudioFocusListener(AudioPlayer player) {
        this.player = player;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        player.stop(true);
    }

}
