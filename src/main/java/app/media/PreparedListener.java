/*
 * Starts playback once the MediaPlayer is prepared, then notifies the caller through onPlay.
 */
package app.media;

import android.media.MediaPlayer;

class PreparedListener implements MediaPlayer.OnPreparedListener {

    final AudioPlayer.PlayCallback callback;

    PreparedListener(AudioPlayer player, AudioPlayer.PlayCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPrepared(final MediaPlayer mp) {
        mp.start();
        callback.onPlay();
    }

}
