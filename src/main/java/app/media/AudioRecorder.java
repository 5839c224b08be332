/*
 * Singleton that records microphone audio to an MPEG-4 file with AAC, taking bit rate, sample rate
 * and channel count from the low-quality camcorder profile. start also launches an AmplitudePoller
 * thread, which keeps reading the shared recording flag and mediaRecorder and posts levels to the
 * listener. stop clears the flag, which ends the poller, and then stops and releases the recorder.
 */
package app.media;

import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import java.io.File;

public class AudioRecorder {

    private static volatile AudioRecorder instance;

    MediaRecorder mediaRecorder = null;
    private String outputPath = null;
    RecordListener recordCallback;
    /**
     * Volatile, so the poller thread sees stop's change.
     */
    volatile boolean recording = false;

    public interface RecordListener {
    }

    /**
     * 录音结束
     **/
    public void stop() {
        // Cleared first, so the poller leaves its loop.
        recording = false;
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
                if (recordCallback != null) {
                    recordCallback = null;
                }
            } catch (final Exception e) {
                // MediaRecorder.stop throws when no valid data was recorded. The output file is
                // then deleted.
                final File file = new File(outputPath);
                if (file.exists()) {
                    file.delete();
                }
            } finally {
                // Release always happens, whether stop succeeded or not.
                mediaRecorder.release();
                mediaRecorder = null;
            }
        }
    }

    private AudioRecorder() {
    }

    public static AudioRecorder getInstance() {
        synchronized (AudioRecorder.class) {
            if (instance == null) {
                instance = new AudioRecorder();
            }
        }
        return instance;
    }
    
    /**
     * 开始录音
     */
    public boolean start(String path, RecordListener listener) {
        // Returns true only if prepare and start both succeed.
        recordCallback = listener;
        outputPath = path;
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
        mediaRecorder.setAudioEncodingBitRate(profile.audioBitRate);
        mediaRecorder.setAudioSamplingRate(profile.audioSampleRate);
        mediaRecorder.setAudioChannels(profile.audioChannels);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(path);
     
        boolean recorded = false;
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            recorded = true;
            recording = true;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        
        // The poller starts even after a failure. recording is then false, so it exits at once.
        new Thread(new AmplitudePoller(this)).start();
        return recorded;
    }

    /**
     * getMaxAmplitude returns the peak since the last call, so each poll reports that interval's
     * peak. The peak is divided by 600 and scaled by 25·log10. For example, 6000 gives 10 and then
     * 25, and 32767 gives 54 and then about 43. Anything below 1200 gives 0.
     */
    int getAmplitudeLevel(MediaRecorder mediaRecorder) {
        int iVolume = mediaRecorder.getMaxAmplitude() / 600;
        return iVolume > 1 ? (int) (Math.log10(iVolume) * 25.0) : 0;
    }

}
