/*
 * Drives a legacy android.hardware.Camera for still capture: it opens and configures the back
 * camera, runs the preview on a SurfaceView, and hands preview buffers and finished pictures to a
 * FrameCallback. release() opens the camera and configures it, and the preview starts once both
 * the camera and a surface holder exist, from either release() or surfaceCreated(). Focus is
 * shared between this class and FocusManager: touches and the shutter button call
 * FocusManager.beginAutofocus, and autofocus results come back through onAutoFocus. Device model
 * lists decide whether continuous-picture focus and torch flash are used. The flags
 * focusInProgress and captureInProgress stop overlapping focus and capture requests.
 */
package com.pelrofen.camera;

import android.content.res.AssetFileDescriptor;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.pelrofen.BCRLite.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class PhotoModule implements PreviewController, SurfaceHolder.Callback, ShutterButton.ShutterButtonListener, Camera.AutoFocusCallback, Camera.ShutterCallback, Camera.ErrorCallback, Camera.PictureCallback, Camera.PreviewCallback, View.OnTouchListener, FocusManager.FocusHost {
    Camera camera;
    CameraActivity activity;
    FocusManager focusManager;
    FocusIndicatorView focusIndicator;
    View focusIndicatorPanel;

    /**
     * Exact width and height that choosePictureSize returns at once if the camera supports it; set
     * to 1600x1200 in the constructor.
     */
    final int[] preferredPictureSize;

    // preview data
    int previewState = 0;
    /**
     * Set by applyCameraParameters or getPreviewSize, and read by onPreviewFrame for every buffer,
     * so it must be non-null before frames arrive.
     */
    Camera.Size previewSize;
    /**
     * Rotation in degrees, in steps of 90, computed in release() from the sensor orientation and
     * the screen rotation; both getters return it.
     */
    int displayRotation = 0;
    PreviewFrameLayout previewFrame;
    SurfaceView previewSurface;
    SurfaceHolder surfaceHolder;
    /**
     * True until the first preview frame, which then does the one-time focus and shutter setup in
     * onPreviewFrame; nothing shown here sets it back.
     */
    boolean firstPreview = true;
    /**
     * Copy of the parameters read back from the camera at the end of applyCameraParameters; later
     * focus-mode changes edit and re-send this copy instead of fetching new ones.
     */
    Camera.Parameters cameraParameters;

    // settings
    SettingsHost settings;
    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that builds this
     * module; the two focus tasks run there.
     */
    Handler handler = new Handler();
    int cameraId = 0;
    /**
     * Set only by checkContinuousPictureMode; when true, focus falls back to continuous-picture
     * after each autofocus, and periodic one-shot autofocus is not scheduled.
     */
    private boolean continuousFocusSupported = false;

    /**
     * Matched case-insensitively against "MANUFACTURER-MODEL"; on a match a torch preference is
     * sent to the camera as flash mode "on".
     */
    private final String[] torchModels = new String[]{
            "vivo-vivo X6D"
    };
    private static final String[] continuousFocusModelsA = new String[]{
            "N9006",
            "N9002",
            "N9009",
            "N9008",
            "N9008V",
            "N9008S",
            "N9005",
            "N900",
            "N900K",
            "N900L",
            "N900S",
            "N900A",
            "N900T",
            "N900V",
            "N900S"
    };
    private static final String[] continuousFocusModelsB = new String[]{
            "GT-N7100",
            "GT-N7105",
            "GT-N7100T",
            "GT-N7105T",
            "SPH-L900",
            "SCH-R950",
            "SGH-I317",
            "SGH-T889",
            "SCH-I605",
            "SGH-I317M",
            "SGH-T889V",
            "SHV-E250L",
            "SHV-E250K",
            "SHV-E250S",
            "SC-02E",
            "GT-N7102",
            "GT-N7102I",
            "SCH-N719",
            "GT-N7108",
            "GT-N7108D"
    };
    private static final String[] continuousFocusModelsC = new String[]{
            "SM-N9100",
            "SM-N9106W",
            "SM-N9108V",
            "SM-N9108W",
            "SM-N9109W",
            "SM-N910H",
            "SM-N910C",
            "SCL24",
            "SC-01G",
            "SM-N910U",
            "SM-N910F",
            "SM-N910FD",
            "SM-N910FQ",
            "SM-N910S",
            "SM-N910K",
            "SM-N910L",
            "SM-N910A",
            "SM-N910P",
            "SM-N910R4",
            "SM-N910T",
            "SM-N910T1",
            "SM-N910V",
            "SM-N910W8",
            "SM-N910G",
            "SM-N910X"
    };
    private static final String[] continuousFocusModelsD = new String[]{
            "SM-G800F",
            "SM-G870A",
            "SM-G900F",
            "SM-G900H",
            "SM-G900V",
            "SM-G900S",
            "SM-G900L",
            "SM-G9006V",
            "SM-G9009D",
            "SM-G9008V",
            "SM-G9098",
            "SM-G9008W"
    };
    /**
     * Exact, case-sensitive matches here make isExcludedModel true. That skips the second
     * setParameters call in applyCameraParameters and turns continuous focus off.
     */
    private static final String[] tabletModels = {
            "GT-N5100",
            "GT-N5110",
            "GT-N5120",
            "SM-T310",
            "SM-T311",
            "SM-T315"
    };

    ShutterButton shutterButton;
    /**
     * Posted 2000 ms after each autofocus result when continuous focus is supported, and removed
     * before any new touch or one-shot autofocus so it cannot fire in the middle of one.
     */
    Runnable continuousFocusTask = new PreviewResetTask(this);

    /**
     * Set when a press starts a touch focus and cleared in onAutoFocus; while set, further presses
     * are ignored.
     */
    private boolean focusInProgress = false;
    /**
     * Set by onShutterClick and cleared in onPictureTaken or when takePicture throws.
     */
    private boolean captureInProgress = false;

    private FrameCallback captureCallback;
    /**
     * Posted 6000 ms after each autofocus request and removed in onAutoFocus, so it runs only if
     * no focus result arrives in time.
     */
    Runnable focusTimeoutTask = new AutoFocusFailTask(this);

    /**
     * Builds one Parameters object from camera.getParameters() and sends it in up to two
     * setParameters calls. With canResetFocus false, it first sets focus mode, flash, JPEG
     * quality, picture and preview size, and exposure. With either flag true, focus and metering
     * areas come from FocusManager; with both false, fixed centred areas are used. Failures are
     * caught and printed at every level, so a bad parameter skips the later steps but does not
     * throw.
     */
    private void applyCameraParameters(boolean autofocusCamera, boolean canResetFocus) {
        CameraLogger.info("PhotoModule", "updateCameraParameters mCamera is NULL ? " + (this.camera == null));
        if (this.camera != null) {
            try {
                Camera.Parameters param = this.camera.getParameters();
                // A touch refocus passes canResetFocus true and skips this whole block, so only
                // the focus and metering areas below are updated.
                if (!canResetFocus) {
                    CameraLogger.info("PhotoModule", " value xxx" + param.flatten());
                    CameraLogger.info("PhotoModule", " value flashmode " + CameraSettings.getFlashMode() + " focusmode " + CameraSettings.getFocusMode());
                    String focusMode = CameraSettings.getFocusMode();
                    if (CameraSettings.containsString(param.getSupportedFocusModes(), focusMode)) {
                        // The stored focus mode is used as is for an autofocus request or when
                        // continuous focus is off. Otherwise any running autofocus is cancelled
                        // before switching to continuous-picture.
                        if (autofocusCamera) {
                            param.setFocusMode(focusMode);
                        } else if (this.continuousFocusSupported) {
                            this.camera.cancelAutoFocus();
                            param.setFocusMode("continuous-picture");
                        } else {
                            param.setFocusMode(focusMode);
                        }
                    }

                    CameraLogger.info("PhotoModule", "params focusmode " + param.getFocusMode());
                    // With torch support the stored torch preference is used (default "off");
                    // without it the general flash-mode setting is used. Either way the mode is
                    // applied only if the camera lists it as supported.
                    if (CameraSettings.containsString(param.getSupportedFlashModes(), "torch")) {
                        String flashMode = CameraSettings.sharedPrefs.getString("pref_camera_torchmode_key", "off");
                        String deviceModel = Build.MANUFACTURER + "-" + Build.MODEL;
                        CameraLogger.info("PhotoModule", "MANUFACTURER-MODEL:" + deviceModel);
                        if (TextUtils.equals(flashMode, "torch")) {
                            String[] torchList = this.torchModels;
                            boolean torchModel = false;
                            if (torchList != null) {
                                for (String model : torchList) {
                                    if (model.equalsIgnoreCase(deviceModel)) {
                                        torchModel = true;
                                        break;
                                    }
                                }
                            }

                            if (torchModel) {
                                flashMode = "on";
                            }
                        }

                        if (CameraSettings.containsString(param.getSupportedFlashModes(), flashMode)) {
                            param.setFlashMode(flashMode);
                        }
                    } else {
                        String flashMode = CameraSettings.getFlashMode();
                        if (CameraSettings.containsString(param.getSupportedFlashModes(), flashMode)) {
                            param.setFlashMode(flashMode);
                        }
                    }

                    param.setJpegQuality(80);
                    param.setRotation(0);
                    // If no size qualifies, the camera's current picture size is kept and still
                    // used for the preview aspect ratio.
                    Camera.Size pictureSize = this.choosePictureSize(param.getSupportedPictureSizes());
                    if (pictureSize != null) {
                        param.setPictureSize(pictureSize.width, pictureSize.height);
                    } else {
                        pictureSize = param.getPictureSize();
                    }

                    if (pictureSize != null) {
                        List sizes = param.getSupportedPreviewSizes();
                        // The preview is matched to the picture's aspect ratio, e.g. a 1600x1200
                        // picture gives 1.333, and the frame layout takes the same ratio so the
                        // preview is not stretched.
                        this.previewSize = CameraUtils.getOptimalPreviewSize(this.activity, sizes, (double) pictureSize.width / (double) pictureSize.height);
                        if (this.previewSize != null) {
                            param.setPreviewSize(this.previewSize.width, this.previewSize.height);
                            this.previewFrame.setAspectRatio((double) this.previewSize.width / (double) this.previewSize.height);
                        }
                    }

                    // Exposure is raised by a fraction of the maximum: 40 or more gives a quarter
                    // (40 → 10), 12 to 39 a third (12 → 4), below 12 a half (6 → 3). A maximum of
                    // 0 leaves exposure unchanged.
                    int maxExposure = param.getMaxExposureCompensation();
                    CameraLogger.info("PhotoModule", "maxExposureCompensation:" + "getMinExposureCompensation:" + param.getMinExposureCompensation() + ",getMaxExposureCompensation：" + param.getMaxExposureCompensation());
                    if (maxExposure > 0) {
                        int exposureCompensation;
                        if (maxExposure >= 40) {
                            exposureCompensation = maxExposure / 4;
                        } else if (maxExposure >= 12) {
                            exposureCompensation = maxExposure / 3;
                        } else {
                            exposureCompensation = maxExposure / 2;
                        }

                        CameraLogger.info("PhotoModule", "exposureCompensation " + exposureCompensation);
                        param.setExposureCompensation(exposureCompensation);
                    }

                    try {
                        this.camera.setParameters(param);
                    } catch (Exception p) {
                        p.printStackTrace();
                    }
                }

                try {
                    int maxMeteringAreas = param.getMaxNumMeteringAreas();
                    param.get("focus-areas");
                    if (maxMeteringAreas > 0) {
                        // Camera.Area rectangles use the -1000..1000 sensor space, so this fixed
                        // metering area is a centred square spanning 15% of each axis, with weight
                        // 1.
                        ArrayList meteringAreas = null;
                        if (autofocusCamera || canResetFocus) {
                            meteringAreas = this.focusManager.getMeteringAreas();
                        } else {
                            meteringAreas = new ArrayList();
                            meteringAreas.add(new Camera.Area(new Rect(-150, -150, 150, 150), 1));
                        }

                        param.setMeteringAreas(meteringAreas);
                    }

                    if (param.getMaxNumFocusAreas() > 0) {
                        ArrayList focusAreas = null;
                        if (autofocusCamera || canResetFocus) {
                            focusAreas = this.focusManager.getFocusAreas();
                        } else {
                            focusAreas = new ArrayList();
                            // Fixed centred focus square, narrower than the metering square, used
                            // when neither an autofocus nor a touch supplied FocusManager areas.
                            focusAreas.add(new Camera.Area(new Rect(-100, -100, 100, 100), 1));
                        }

                        param.setFocusAreas(focusAreas);
                    }

                    try {
                        if (!this.isExcludedModel(Build.MODEL)) {
                            this.camera.setParameters(param);
                        }
                    } catch (Exception t) {
                        t.printStackTrace();
                    }

                    // The cached copy is refreshed even if setParameters failed or was skipped, so
                    // it reflects what the camera actually holds.
                    this.cameraParameters = this.camera.getParameters();
                } catch (Exception t1) {
                    t1.printStackTrace();
                }
            } catch (Exception t2) {
                t2.printStackTrace();
            }

            // Runs after every configuration pass, so the shutter-sound setting is re-applied
            // whenever parameters are updated.
            if (CameraSettings.isShutterSoundEnabled()) {
                if (this.camera != null) {
                    this.enableShutterSound(true);
                }
            } else if (this.camera != null) {
                this.enableShutterSound(false);
            }
        }

    }

    public PhotoModule(FrameCallback capCallback) {
        this.preferredPictureSize = new int[]{1600, 1200};
        this.captureCallback = capCallback;
    }

    /**
     * Turns continuous-picture focus off for the listed models of one manufacturer, checking lists
     * A, D, the tablet list, B and C in that order and stopping at the first match. Any other
     * device uses continuous focus if its supported focus modes include "continuous-picture". If
     * getParameters returns null, the previous value is kept.
     */
    private void checkContinuousPictureMode() {
        Camera.Parameters parameter = this.camera.getParameters();
        CameraLogger.info("PhotoModule", "checkSupportContinusPictureMode params is NULL ? " + (parameter == null));
        if (parameter != null) {
            String mAndroidModel = Build.MODEL;
            boolean isAndroid = "samsung".equals(Build.MANUFACTURER);
            // Samsung models on any of these lists keep continuous focus off
            boolean sameModel = false;
            if (isAndroid) {
                for (String model : continuousFocusModelsA) {
                    if (mAndroidModel.equals(model)) {
                        sameModel = true;
                        break;
                    }
                }

                if (!sameModel) {
                    for (String model : continuousFocusModelsD) {
                        if (mAndroidModel.equals(model)) {
                            sameModel = true;
                            break;
                        }
                    }

                    if (!sameModel) {
                        if (this.isExcludedModel(mAndroidModel)) {
                            sameModel = true;
                        } else {
                            for (String model : continuousFocusModelsB) {
                                if (mAndroidModel.equals(model)) {
                                    sameModel = true;
                                    break;
                                }
                            }

                            if (!sameModel) {
                                for (String model : continuousFocusModelsC) {
                                    if (mAndroidModel.equals(model)) {
                                        sameModel = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (sameModel) {
                this.continuousFocusSupported = false;
            } else {
                List<String> supportedFocusModes = parameter.getSupportedFocusModes();
                this.continuousFocusSupported = false;
                if (supportedFocusModes != null) {
                    this.continuousFocusSupported = supportedFocusModes.contains("continuous-picture");
                }
                CameraLogger.info("PhotoModule", "checkSupportContinusPictureMode isSupportContinusPictureMode >> " + this.continuousFocusSupported);
            }
        }
    }

    /**
     * True unless the default locale's country is "jp" or its language is "ja"; takePicture and
     * isShowing depend on it.
     */
    private boolean isNotJapanese() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage().toLowerCase();
        String country = locale.getCountry().toLowerCase();
        return !"jp".equals(country) && !"ja".equals(language);
    }

    /**
     * Acts only on press, which sets focusInProgress. If the camera is in
     * continuous-picture, it switches back to the configured focus mode so a one-shot autofocus on
     * the touched areas can run.
     */
    @Override
    public void onPressedChanged(boolean pressed) {
        if(!this.focusInProgress) {
            if(pressed) {
                this.focusInProgress = true;
                // Removes the pending return to continuous focus so it cannot switch the mode back
                // while this touch focus runs.
                if(this.continuousFocusSupported) {
                    this.handler.removeCallbacks(this.continuousFocusTask);
                    if(this.cameraParameters != null && TextUtils.equals("continuous-picture", this.cameraParameters.getFocusMode())) {
                        String focusModeChanged = CameraSettings.getFocusMode();
                        if(CameraSettings.containsString(this.cameraParameters.getSupportedFocusModes(), focusModeChanged)) {
                            this.cameraParameters.setFocusMode(focusModeChanged);
                            if(this.camera != null) {
                                try {
                                    this.camera.setParameters(this.cameraParameters);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

                // canResetFocus true updates only the focus and metering areas, taken from
                // FocusManager's touch position.
                this.applyCameraParameters(false, true);
                // Cancels FocusManager's pending autofocus timer only when no focus is running, so
                // an active focus is left to finish.
                if(!this.focusManager.isFocusing()) {
                    this.focusManager.cancelAutoFocusTimer();
                }

                this.focusManager.beginAutofocus(false);
            }
        }
    }

    /**
     * Despite its name, this opens the camera identified by cameraId, configures it and sets its
     * orientation. It starts the preview when a surface holder is already stored. If opening
     * throws, the activity's camera error is shown and nothing else is set up.
     */
    @Override
    public void release() {
        try {
            this.camera = Camera.open(this.cameraId);
            this.camera.setErrorCallback(this);
            this.checkContinuousPictureMode();
            if(this.settings != null) {
                ((CameraSettings) this.settings).updateFlashModeUi(this.camera);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            this.activity.showCameraError();
            return;
        }

        // degrees from the older getOrientation call is only logged; display orientation below is
        // computed from getRotation.
        int rotation = this.activity.getWindowManager().getDefaultDisplay().getOrientation();
        int degrees = 0;
        switch(rotation) {
            case 0:
                degrees = 0;
                break;
            case 1:
                degrees = 90;
                break;
            case 2:
                degrees = 180;
                break;
            case 3:
                degrees = 270;
        }

        CameraLogger.info("PhotoModule", "xxxxxxxxms onResumeAfterSuper2 " + degrees);
        this.focusManager.setup(this.focusIndicatorPanel, this.focusIndicator, this.previewSurface, this);
        // One-shot registration, so only the next preview frame reaches onPreviewFrame and
        // triggers the first-frame setup.
        this.camera.setOneShotPreviewCallback(this);
        this.applyCameraParameters(false, false);
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(this.cameraId, info);
        int previewRotation = 0;

        switch (this.activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case 0:
                previewRotation = 0;
                break;
            case 1:
                previewRotation = 90;
                break;
            case 2:
                previewRotation = 180;
                break;
            case 3:
                previewRotation = 270;
        }

        // Turns the sensor image upright on screen, e.g. sensor 90 with screen rotation 90 gives
        // (90 - 90 + 360) % 360 = 0.
        int result = (info.orientation - previewRotation + 360) % 360;

        this.camera.setDisplayOrientation(result);
        // previewRotation is already a multiple of 90, so rounding leaves it unchanged, e.g. 270 →
        // 315 / 90 * 90 = 270.
        int snapRotation = (previewRotation + 45) / 90 * 90;

        // facing 1 is CameraInfo.CAMERA_FACING_FRONT, which mirrors, so the screen rotation is
        // subtracted; for a back sensor at 90 on a screen at 90 the result is (90 + 90) % 360 =
        // 180.
        if (info.facing == 1) {
            this.displayRotation = (info.orientation - snapRotation + 360) % 360;
        } else {
            this.displayRotation = (info.orientation + snapRotation) % 360;
        }

        CameraLogger.info("PhotoModule", "AAAAAA  setDisplayOrientation: rotation: " + this.displayRotation);
        String MODEL = Build.MODEL;
        boolean setOrientation = false;
        if (("samsung".equals(Build.MANUFACTURER)) && ("Nexus 10".equals(MODEL))) {
            setOrientation = true;
        }

        // For that one manufacturer and model pair, 270 is turned into 90.
        if (setOrientation) {
            if (this.displayRotation == 270) {
                this.displayRotation -= 180;
            }
        }

        // surfaceHolder is non-null only after surfaceCreated, so the preview starts here only if
        // the surface already exists; otherwise surfaceCreated starts it.
        if (this.surfaceHolder != null) {
            (new Thread(new PreviewStartTask(this))).start();
        }
      }

    /**
     * Ignored while a capture is pending. Capture state is cleared by onPictureTaken, or when
     * takePicture throws.
     */
    @Override
    public void onShutterClick() {
        if(!this.captureInProgress) {
            this.captureInProgress = true;
            // Same timer rule as onPressedChanged, but beginAutofocus receives true here and false
            // on a touch press.
            if(!this.focusManager.isFocusing()) {
                this.focusManager.cancelAutoFocusTimer();
            }

            this.focusManager.beginAutofocus(true);
        }
    }

    /**
     * Requests a one-shot autofocus with this object as callback. The timeout task is posted even
     * if autoFocus threw, so FocusManager still gets an outcome. Nothing happens without an open
     * camera.
     */
    public void startAutoFocus() {
        if(this.camera == null) {
            return;
        }

        if(this.continuousFocusSupported) {
            this.handler.removeCallbacks(this.continuousFocusTask);
        }

        try {
            this.camera.autoFocus(this);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        this.handler.postDelayed(this.focusTimeoutTask, 6000L);
    }

    /**
     * Runs only while the preview is running. Without continuous focus, another autofocus is
     * scheduled 2000 ms later so focus keeps being refreshed.
     */
    public void cancelFocus() {
        if(this.camera != null && this.previewState != 0) {
            try {
                this.camera.cancelAutoFocus();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(!this.continuousFocusSupported) {
                this.focusManager.scheduleAutoFocus(2000L);
            }

        }
    }

    /**
     * A null shutter callback is passed only when shutter sound is disabled and the locale is not
     * Japanese; otherwise this object's empty onShutter is registered. This object is the JPEG
     * callback, so the picture arrives in onPictureTaken. The return value is false in every case.
     */
    public boolean takePicture() {
        try {
            this.camera.takePicture(!CameraSettings.isShutterSoundEnabled() && this.isNotJapanese() ? null : this, null, null, this);
            // The shutter button stays disabled until onPictureTaken re-enables it.
            this.shutterButton.setEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing the flag lets the next shutter click try again after a failed capture.
            this.captureInProgress = false;
        }
        return false;
    }

    @Override
    public void onShutter() {
    }

    public int getDisplayRotation() {
        return this.displayRotation;
    }

    public int[] getFocusArea() {
        return this.focusManager.getTouchSize();
    }

    public int getCameraOrientation() {
        return this.displayRotation;
    }

    public void startPreview() {
        if (this.camera != null) {
            this.camera.startPreview();
            this.previewState = 1;
        }
    }

    /** Stops the preview and starts it again (the capture screen's refresh). */
    public void restartPreview() {
        stopPreview();
        startPreview();
    }

    public void stopPreview() {
        if (this.camera != null && this.previewState != 0) {
            this.camera.stopPreview();
            this.previewState = 0;
        }
    }

    @Override
    public void onAutoFocus(boolean focused, Camera camera) {
        CameraLogger.info("PhotoModule", "onAutoFocus " + focused);
        this.focusInProgress = false;
        this.focusManager.onAutoFocus(focused);
        this.handler.removeCallbacks(this.focusTimeoutTask);
        if (this.continuousFocusSupported) {
            this.handler.postDelayed(this.continuousFocusTask, 2000L);
        }
    }

    @Override
    public void onError(int error, Camera camera) {
        CameraLogger.info("PhotoModule", "onError " + error);
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        CameraLogger.info("PhotoModule", "onPictureTaken ");
        this.shutterButton.setEnabled(true);
        this.captureInProgress = false;
        Camera.Size size = camera.getParameters().getPictureSize();
        boolean ret = this.captureCallback.onPreviewFrame(data, size.width, size.height);
        if (ret) {
            this.focusManager.resetFocus(0);
            this.startPreview();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // On the first frame the pending focus is cancelled, and without continuous focus a new
        // autofocus is scheduled 100 ms later. The shutter button, disabled in attach, is enabled
        // only now that the preview is delivering frames.
        if (this.firstPreview) {
            CameraLogger.info("PhotoModule", "onPreviewFrame mFirstPreview >>> " + this.firstPreview);
            this.cancelFocus();
            this.firstPreview = false;
            if (!this.continuousFocusSupported) {
                this.focusManager.scheduleAutoFocus(100L);
            }
            this.shutterButton.setEnabled(true);
        }
        // Every frame this callback receives is forwarded with the current preview dimensions.
        if (this.captureCallback != null) this.captureCallback.onPreviewBuffer(data, this.previewSize.width, this.previewSize.height);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (this.camera == null) {
            return false;
        }
        // A touch that dismisses an overlay is not used for focus, and false lets the view handle
        // it normally.
        boolean hasOverlay = OverlayManager.instance.removeOverlay();
        if (hasOverlay) {
            return false;
        }
        this.focusManager.onTouchEvent(motionEvent);
        return true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Only on one manufacturer and device pair at API level 21 or higher is the preview
        // restarted when the surface changes; all other devices ignore size and format changes.
        if (Build.VERSION.SDK_INT >= 21 && Build.MANUFACTURER.equals("LGE") && Build.DEVICE.equals("g3") && this.camera != null) {
            this.stopPreview();
            this.startPreview();
       }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.surfaceHolder = holder;
        // That device binds the preview synchronously on the callback thread; all others do the
        // setup on a new background thread.
        if (Build.VERSION.SDK_INT >= 21 && Build.MANUFACTURER.equals("LGE") && Build.DEVICE.equals("g3")) {
            this.bindPreview(holder);
        } else {
            new Thread(new SurfaceSetupTask(this, holder)).start();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the holder first keeps release() from starting a preview on a surface that no
        // longer exists.
        this.surfaceHolder = null;
        try {
            this.stopPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void attach(CameraActivity activity, ViewGroup layout, SettingsHost settings) {
        this.activity = activity;
        this.shutterButton = (ShutterButton)activity.findViewById(R.id.btn_capture);
        this.shutterButton.setEnabled(false);
        this.shutterButton.setListener(this);
        SurfaceView previewSurfaceView = (SurfaceView)layout.findViewById(R.id.preview_surface_view);
        this.surfaceHolder = previewSurfaceView.getHolder();
        this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        previewSurfaceView.setOnTouchListener(this);
        this.surfaceHolder.addCallback(this);
        // Left null here so that the holder becomes available only through surfaceCreated.
        this.surfaceHolder = null;
        this.previewSurface = previewSurfaceView;
        this.previewFrame = (PreviewFrameLayout)layout;
        this.focusManager = new FocusManager(activity.getMainLooper());
        this.focusIndicatorPanel = activity.findViewById(R.id.focus_indicator_panel);
        this.focusIndicator = (FocusIndicatorView)activity.findViewById(R.id.focus_indicator);
        AssetFileDescriptor focusSound = activity.getResources().openRawResourceFd(R.raw.focus_complete);
        if (focusSound != null) {
            try {
                focusSound.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        this.settings = settings;
        this.cameraId = CameraUtils.findBackCameraId();
    }

    /**
     * Camera.enableShutterSound exists from API level 17. Below that, or if the call throws, the
     * result is false.
     */
    private boolean enableShutterSound(boolean enabled) {
        if (Build.VERSION.SDK_INT >= 17 && this.camera != null) {
            boolean result = false;
            try {
                result = this.camera.enableShutterSound(enabled);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            return result;
        }
        return false;
    }

    @Override
    public void onChanged() {
        // canResetFocus false re-applies the full configuration after a settings change, not just
        // the focus areas.
        applyCameraParameters(false, false);
    }

    @Override
    public void setOrientation(int orientation) {
    }

    private boolean isExcludedModel(String model) {
        for (String s : tabletModels) {
            if (model.equals(s)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void resetView() {
        if (this.camera != null) {
            this.enableShutterSound(true);
            try {
                this.camera.setOneShotPreviewCallback(null);
                stopPreview();
                this.camera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.camera = null;
        }
        this.focusManager.reset();
    }

    @Override
    public Camera.Size getPreviewSize(int width, int height) {
        if (this.camera != null) {
            List<Camera.Size> supportedPreviewSizes = this.camera.getParameters().getSupportedPreviewSizes();
            Camera.Size optimalSize = null;
            double aspectRatio = (double) width / (double) height;
            double minDiff;
            if (supportedPreviewSizes != null) {
                minDiff = Double.MAX_VALUE;
                for (Camera.Size size : supportedPreviewSizes) {
                    if (Math.abs(((double) size.width / (double) size.height) - aspectRatio) <= 0.1 && Math.abs(size.height - height) < minDiff) {
                        optimalSize = size;
                        minDiff = Math.abs(size.height - height);
                    }
                }
                if (optimalSize == null) {
                    minDiff = Double.MAX_VALUE;
                    for (Camera.Size size : supportedPreviewSizes) {
                        if (Math.abs(size.height - height) < minDiff) {
                            optimalSize = size;
                            minDiff = Math.abs(size.height - height);
                        }
                    }
                }
            }
            this.previewSize = optimalSize;
        }
        // The capture callback hears about every size this returns, including the previous one
        // when no camera is open.
        if (this.captureCallback != null && this.previewSize != null) {
            this.captureCallback.onPreviewSize(this.previewSize.width, this.previewSize.height);
        }
        return this.previewSize;
    }

    public void setShutterEnabled(boolean enabled) {
        this.shutterButton.setEnabled(enabled);
    }

    /**
     * Returns the preferred size on an exact match. Otherwise it keeps 4:3 sizes (width * 3 ==
     * height * 4) and sorts them into three groups. Width over 1600 with area up to 6,000,000 goes
     * to greaterThan4x3 (2048x1536 → 3,145,728), larger areas go to greaterThan2M (3264x2448 →
     * 7,990,272), and widths 1024 to 1600 go to sizes4x3 (1280x960). Groups are tried in that
     * order and the first element after sorting is returned. Null means no 4:3 size qualified.
     */
    public Camera.Size choosePictureSize(List<Camera.Size> supportedPictureSizes) {
        List<Camera.Size> sizes4x3 = null;
        List<Camera.Size> greaterThan4x3 = null;
        List<Camera.Size> greaterThan2M = null;
        for (Camera.Size size : supportedPictureSizes) {
            if (size.width == this.preferredPictureSize[0] && size.height == this.preferredPictureSize[1]) {
                return size;
            }
            if (size.width * 3 == size.height * 4) {
                if (size.width > 1600) {
                    if (size.width * size.height <= 6000000) {
                        if (greaterThan4x3 == null) {
                            greaterThan4x3 = new ArrayList<>();
                        }
                        greaterThan4x3.add(size);
                    } else {
                        if (greaterThan2M == null) {
                            greaterThan2M = new ArrayList<>();
                        }
                        greaterThan2M.add(size);
                    }
                } else if (size.width >= 1024) {
                    if (sizes4x3 == null) {
                        sizes4x3 = new ArrayList<>();
                    }
                    sizes4x3.add(size);
                }
            }
        }
        if (greaterThan4x3 != null) {
            Collections.sort(greaterThan4x3, new AscendingSizeComparator(this));
            return greaterThan4x3.get(0);
        }
        if (sizes4x3 != null) {
            Collections.sort(sizes4x3, new DescendingSizeComparator(this));
            return sizes4x3.get(0);
        }
        if (greaterThan2M != null) {
            Collections.sort(greaterThan2M, new AscendingSizeComparatorAlt(this));
            return greaterThan2M.get(0);
        }
        CameraLogger.info("PhotoModule", "getPreferedPictureSize null");
        return null;
    }

    @Override
    public void setTouchEnabled(boolean enabled) {
        this.shutterButton.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setSizes(int frameWidth, int frameHeight, int previewWidth) {
        this.focusManager.focusAtScaled(frameWidth, frameHeight, previewWidth);
    }

    // Switches the cached parameters back to continuous focus and cancels any running autofocus
    void restoreContinuousFocus() {
        if (this.cameraParameters != null) {
            this.cameraParameters.setFocusMode("continuous-picture");
            if (this.camera != null) {
                try {
                    this.camera.setParameters(this.cameraParameters);
                    this.camera.cancelAutoFocus();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Attaches the surface, re-sends the cached parameters and starts the preview; with no open
     * camera it does nothing. Errors are printed, not thrown.
     */
    void bindPreview(SurfaceHolder holder) {
        try {
            if (this.camera != null) {
                this.camera.setPreviewDisplay(holder);
                if (this.cameraParameters != null) {
                    this.camera.setParameters(this.cameraParameters);
                }
                this.startPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setShowing(boolean show) {
        if (this.camera != null) {
            try {
                this.camera.setOneShotPreviewCallback(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isShowing() {
        return this.isNotJapanese();
    }

    public void updateParameters(boolean focusCamera, boolean canRestFocus) {
        applyCameraParameters(focusCamera, canRestFocus);
    }
}
