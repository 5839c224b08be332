/*
 * Records one video for a caller. release() opens the back camera, and the preview starts once
 * both the camera and the preview surface exist. The shutter starts a MediaRecorder on that
 * camera, writing to the output Uri; a second press or the end of the countdown stops it. On a
 * clean stop the activity finishes with RESULT_OK and the output Uri. startRecording sets
 * recorder, outputFd and timer, and stopRecording clears all three; a non-null recorder marks a
 * recording in progress.
 */
package com.pelrofen.camera;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;

import java.util.List;

/**
 * The camera's video mode (action com.pelrofen.camera.ACTION_VIDEO): the shutter starts a recording
 * into the intent's data Uri and a countdown of the duration limit (MediaStore.EXTRA_DURATION_LIMIT,
 * in seconds) ends it. Like PhotoModule, release() opens the camera on resume and resetView()
 * closes it.
 */
public class VideoModule implements PreviewController, SurfaceHolder.Callback,
        ShutterButton.ShutterButtonListener {
    /**
     * Used when the intent gives no duration limit: 10 seconds becomes a 10000 ms recorder limit
     * and a 10000 ms countdown.
     */
    private static final int DEFAULT_DURATION_SECONDS = 10;

    private final CameraActivity activity;
    private final Uri output;
    Camera cameraDevice;
    TextView countdownText;
    private SurfaceHolder surfaceHolder;
    private ShutterButton shutterButton;
    private MediaRecorder recorder;
    private ParcelFileDescriptor outputFd;
    private CountdownTextTimer timer;
    /**
     * Set by stopRecording when the recorder fails to stop; onCountdownFinished then keeps the
     * activity open instead of returning the file.
     */
    private boolean stopFailed;

    public VideoModule(CameraActivity activity, Uri output) {
        this.activity = activity;
        this.output = output;
    }

    @Override
    public void attach(CameraActivity activity, ViewGroup appRoot, SettingsHost settingsHost) {
        shutterButton = (ShutterButton) activity.findViewById(R.id.btn_capture);
        shutterButton.setListener(this);
        countdownText = (TextView) activity.findViewById(R.id.video_countdown);
        SurfaceView surfaceView = (SurfaceView) appRoot.findViewById(R.id.preview_surface_view);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    public void release() {
        try {
            // On a RuntimeException the camera stays null, so startRecording does nothing and
            // getPreviewSize returns null.
            cameraDevice = Camera.open(CameraUtils.findBackCameraId());
            startPreview();
            activity.getWindow().getDecorView().postDelayed(new FocusModeRunnable(this), 500);
        } catch (RuntimeException e) {
            CameraLogger.info("VideoModule", "camera not available " + e);
            cameraDevice = null;
        }
    }

    @Override
    public void resetView() {
        // The recording is stopped first because the recorder holds the unlocked camera; the
        // camera is released only after stopRecording has locked it again.
        stopRecording();
        if (cameraDevice != null) {
            cameraDevice.stopPreview();
            cameraDevice.release();
            cameraDevice = null;
        }
    }

    private void startPreview() {
        // Called from both release and surfaceCreated; whichever comes second finds both set and
        // starts the preview.
        if (cameraDevice == null || surfaceHolder == null) {
            return;
        }
        try {
            cameraDevice.setPreviewDisplay(surfaceHolder);
            cameraDevice.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onShutterClick() {
        // A second press while recording ends it the same way the countdown does, and returns the
        // video.
        if (recorder != null) {
            onCountdownFinished();
        } else {
            startRecording();
        }
    }

    @Override
    public void onPressedChanged(boolean pressed) {
    }

    private void startRecording() {
        if (cameraDevice == null || output == null) {
            return;
        }
        // The limit is read in seconds and given to both the recorder and the countdown in
        // milliseconds.
        int seconds = activity.getIntent().getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, DEFAULT_DURATION_SECONDS);
        try {
            outputFd = activity.getContentResolver().openFileDescriptor(output, "w");
            // The camera must be unlocked before MediaRecorder can use it; stopRecording locks it
            // again.
            cameraDevice.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(cameraDevice);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
            recorder.setOutputFile(outputFd.getFileDescriptor());
            recorder.setMaxDuration(seconds * 1000);
            recorder.setPreviewDisplay(surfaceHolder.getSurface());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            CameraLogger.info("VideoModule", "recording failed " + e);
            // A failure at any step undoes what was set up so far: it closes the descriptor and
            // releases the recorder if one exists.
            stopRecording();
            return;
        }
        // The countdown starts only after the recorder has started.
        timer = new CountdownTextTimer(this, seconds * 1000L, 1000L);
        timer.start();
    }

    /** The countdown ran out (or the shutter was pressed again): the video is done. */
    void onCountdownFinished() {
        // Read before stopRecording clears recorder; when no recording is in progress, no result
        // is set.
        boolean recorded = recorder != null;
        // Reset here so that a failed stop from an earlier recording does not block this result.
        stopFailed = false;
        stopRecording();
        if (recorded && !stopFailed) {
            activity.setResult(CameraActivity.RESULT_OK, new android.content.Intent().setData(output));
            activity.finish();
        }
    }

    private void stopRecording() {
        // The timer is cancelled first so it cannot call onCountdownFinished again during
        // teardown.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (recorder != null) {
            try {
                // stop throws a RuntimeException when no valid data was recorded, for example
                // right after starting; the file is then not returned.
                recorder.stop();
            } catch (RuntimeException e) {
                stopFailed = true;
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
            if (cameraDevice != null) {
                cameraDevice.lock();
            }
        }
        // The descriptor is closed only after the recorder has stopped writing to it.
        if (outputFd != null) {
            try {
                outputFd.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            outputFd = null;
        }
        if (countdownText != null) {
            countdownText.setText("");
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so that a later startPreview waits for a new surface.
        surfaceHolder = null;
    }

    @Override
    public Camera.Size getPreviewSize(int width, int height) {
        if (cameraDevice == null) {
            return null;
        }
        List<Camera.Size> sizes = cameraDevice.getParameters().getSupportedPreviewSizes();
        Camera.Size best = null;
        for (Camera.Size s : sizes) {
            // Picks the largest area that fits within width by height. For example, with sizes
            // 640x480, 1280x720 and 1920x1080 and a request of 1280 by 800, 1280x720 wins because
            // 1920x1080 does not fit.
            if (s.width <= width && s.height <= height && (best == null || s.width * s.height > best.width * best.height)) {
                best = s;
            }
        }
        // When no supported size fits, the camera's current preview size is used.
        return best != null ? best : cameraDevice.getParameters().getPreviewSize();
    }

    @Override
    public void setSizes(int width, int height, int rotation) {
    }

    @Override
    public void setOrientation(int orientation) {
    }

    @Override
    public void setTouchEnabled(boolean enabled) {
    }

    @Override
    public void setShowing(boolean shown) {
    }

    @Override
    public boolean isShowing() {
        // True while a recording is in progress.
        return recorder != null;
    }

    @Override
    public void onChanged() {
    }
}
