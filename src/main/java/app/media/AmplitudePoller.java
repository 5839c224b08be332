/*
 * Runs on its own thread during recording. About every 200 ms it reads the recorder's current
 * level and posts it to the record callback, which must be an AudioRecordController.
 */
package app.media;

import com.pelrofen.camcard.chat.AudioRecordController;

class AmplitudePoller implements Runnable {

    final AudioRecorder recorder;

    AmplitudePoller(AudioRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void run() {
        // The loop ends once stop clears the volatile recording flag. Errors are printed, and the
        // loop keeps polling.
        while (recorder.recording) {
            try {
                final int amp = recorder.getAmplitudeLevel(recorder.mediaRecorder);
                if (recorder.recordCallback != null) {
                    ((AudioRecordController)recorder.recordCallback).postVolumeLevel(amp);
                }
                Thread.sleep(200);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

}
