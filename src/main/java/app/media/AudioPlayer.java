/*
 * Plays one local audio file at a time through a single shared MediaPlayer. It holds transient
 * audio focus and uses the proximity sensor to switch between normal and in-call audio mode. Files
 * that the check reports as encrypted are first decrypted to a ".tmp" sibling file, which is
 * deleted when playback ends. Teardown is spread across stop, abortPlay and the package-private
 * listener classes, which reach into these shared fields. Each teardown path calls release, which
 * restores the audio mode, reports onFinish to the callback, and removes the temp file, and only
 * then clears playCallback.
 */
package app.media;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;

import app.util.AppUtils;

import com.pelrofen.encryptfile.ISEncryptFile;

import java.io.File;

public class AudioPlayer implements SensorEventListener {

    private static volatile AudioPlayer instance;

    AudioManager audioManager = null;
    PlayCallback playCallback = null;
    MediaPlayer mediaPlayer = null;
    private SensorManager sensorManager = null;
    private Sensor proximitySensor = null;
    /**
     * One listener instance is shared, so abandonAudioFocus releases exactly the focus request
     * made in play.
     */
    AudioManager.OnAudioFocusChangeListener focusListener = new AudioFocusListener(this);
    /**
     * Holds the audio mode saved at play time, restored on teardown.
     */
    private int originalMode = AudioManager.MODE_NORMAL;
    String tempFilePath = null;

    public interface PlayCallback {

        void onPlay();

        void onFinish(boolean force);

    }

    private AudioPlayer() {

    }

    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Ignores sensor events that arrive after playback has been torn down.
        if (audioManager == null)
            return;
        // A reading equal to the sensor's maximum range means nothing is near. Any smaller value
        // switches to in-call mode.
        if (event.values[0] == proximitySensor.getMaximumRange()) {
            // 没有物体靠近
            audioManager.setMode(AudioManager.MODE_NORMAL);
        } else {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }
    }

    /**
     * Unregisters the sensor and restores the mode even when nothing is playing. The player itself
     * is released, and the callback told, only while it is actually playing.
     */
    public void stop(boolean force) {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        if (audioManager != null) {
            audioManager.setMode(originalMode);
        }
        if (isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            audioManager.abandonAudioFocus(focusListener);
            // audioManager is cleared before release, so release skips its own mode restore, which
            // was already done above.
            audioManager = null;

            release(force);
            playCallback = null;
        }
    }

    /**
     * Lazily creates the singleton, taking the class lock on every call.
     */
    public static AudioPlayer getInstance() {
        synchronized (AudioPlayer.class) {
            if (instance == null) {
                instance = new AudioPlayer();
            }
        }
        return instance;
    }

    /**
     * Sensor manager and proximity sensor are looked up once and reused on later calls.
     */
    public void play(Context context, String filePath, PlayCallback callback) {
        if (sensorManager == null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }
        if (proximitySensor == null) {
            proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }

        // Any previous player is torn down first. Its callback gets onFinish(true) before the new
        // callback replaces it.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            audioManager.abandonAudioFocus(focusListener);
            release(true);
            playCallback = null;
        }
        // A missing file returns silently, without any callback.
        if (!AppUtils.fileExists(filePath)) {
            return;
        }
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        this.playCallback = callback;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The current mode is saved so teardown can put it back.
        originalMode = audioManager.getMode();
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        mediaPlayer = new MediaPlayer();
        try {
            boolean encryted = ISEncryptFile.FileEncryptedByISCrypter(filePath);
            if (encryted) {
                // For example, "/x/a.m4a" is decrypted to "/x/a.m4a.tmp". release deletes it.
                String tempFilePath = filePath + ".tmp";
                this.tempFilePath = tempFilePath;
                ISEncryptFile.DecryptFileToFile(filePath, tempFilePath);
                mediaPlayer.setDataSource(tempFilePath);
            } else {
                mediaPlayer.setDataSource(filePath);
                this.tempFilePath = null;
            }
        } catch (final Exception e) {
            e.printStackTrace();
            // Setup failures tear everything down and report onFinish(true).
            abortPlay();
            return;
        }
        mediaPlayer.setLooping(false);
        mediaPlayer.setOnErrorListener(new ErrorListener(this));
        // PreparedListener starts playback and reports onPlay.
        mediaPlayer.setOnPreparedListener(new PreparedListener(this, callback));
        mediaPlayer.setOnCompletionListener(new CompletionListener(this));

        try {
            mediaPlayer.prepare();
        } catch (final Exception e) {
            e.printStackTrace();
            abortPlay();
        }
    }

    /**
     * Steps must run in this order. release needs playCallback and audioManager still set, to
     * notify the callback and restore the mode, so both are cleared only afterwards.
     */
    private void abortPlay() {
        mediaPlayer.release();
        mediaPlayer = null;
        audioManager.abandonAudioFocus(focusListener);
        release(true);
        audioManager = null;
        playCallback = null;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Expects playCallback to be non-null. force is passed straight to onFinish.
     */
    void release(boolean force) {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        if (audioManager != null) {
            audioManager.setMode(originalMode);
        }
        playCallback.onFinish(force);
        if (tempFilePath != null) {
            File tempFile = new File(tempFilePath);
            tempFile.delete();
            tempFilePath = null;
        }
    }

}
