/*
 * Practice capture screen whose shutter button shakes until pressed. The press runs CaptureTask,
 * which feeds a bundled sample card (English or Chinese by region) to BCREngine, saves the bytes
 * as a jpg, and opens ImageProcessFragment.Activity with the result before finishing. Back asks
 * for camera permission; when it is granted, the real capture starts through returnToCardHolder,
 * and the screen finishes either way. An OrientationListener, made anew in each onResume and
 * disabled in onPause, keeps rotation current.
 */
package com.pelrofen.camcard;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camera.CameraUtils;
import com.pelrofen.camera.ShutterButton;
import com.pelrofen.nativelib.BCREngine;
import com.pelrofen.util.PermissionRequester;
import com.pelrofen.util.NotchUtils;

import app.capture.CaptureLauncher;
import app.cloud.RegionHelper;
import app.util.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class SimulateCaptureActivity extends Activity implements ShutterButton.ShutterButtonListener,
        ActivityCompat.OnRequestPermissionsResultCallback {
    private ShutterButton shutterButton;
    private Animation shakeAnimation;
    private ProgressBar progressBar;
    /**
     * Fed back into CameraUtils.getDisplayRotation so each reading is judged against the previous
     * one; starts unknown.
     */
    private int smoothedOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
    private OrientationListener orientationListener;
    /**
     * Set on the first press and never cleared, since the task finishes this activity; later
     * presses are ignored.
     */
    boolean captureStarted = false;
    public int rotation;

    @Override
    public void onShutterClick() {
        if (captureStarted) {
            return;
        }
        shutterButton.clearAnimation();
        shutterButton.setPressed(true);
        // The task keeps this activity as its context and finishes it after starting the result
        // screen.
        new CaptureTask(this, progressBar).execute();
        captureStarted = true;
    }

    @Override
    public void onPressedChanged(boolean pressed) {

    }

    @Override
    public void onBackPressed() {
        // The camera permission answer decides whether the real capture flow opens, and
        // onRequestPermissionsResult then finishes this screen. Request code 123 must match the
        // check there.
        PermissionRequester.requestPermission(this,
                Manifest.permission.CAMERA,
                123,
                true,
                getString(R.string.cc659_open_camera_permission_warning));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_simulate_capture);
        ImageView assistImageView = findViewById(R.id.iv_simulate_assist);
        progressBar = findViewById(R.id.pb_processing);
        shutterButton = findViewById(R.id.shutter_button);
        shutterButton.setListener(this);
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.btn_shake);
        // Cutout handling applies only from Android P, where the platform added display cutout
        // support.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && NotchUtils.hasNotch()) {
            NotchUtils.applyNotchMode(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Created in onResume, which always runs before onPause, so it is set here.
        this.orientationListener.disable();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode
            , String[] permissions, int[] grantResults) {
        if (requestCode == 123) {
            // Empty results, as when the request is cancelled, skip the loop and just finish; the
            // grant is confirmed with checkSelfPermission rather than grantResults.
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    if (TextUtils.equals(permissions[i], Manifest.permission.CAMERA)
                            && ContextCompat.checkSelfPermission(
                            this, permissions[i]) == PackageManager.PERMISSION_GRANTED) {
                        returnToCardHolder();
                        super.onBackPressed();
                        return;
                    }
                }
            }
            super.onBackPressed();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    class CaptureTask extends AsyncTask<Void, Integer, Integer> {
        /** Lets the engine's progress callback move the bar. */
        void publishPercent(int percent) {
            // publishProgress is protected in AsyncTask, so the listener reaches it through this
            // wrapper.
            publishProgress(percent);
        }

        Context context;
        String imagePath;
        int engineResId;
        ProgressBar progressBar;

        public CaptureTask(Context context, ProgressBar progressBar) {
            this.context = context;
            if (!RegionHelper.isSimplifiedChinese()) {
                engineResId = R.raw.fake_card2_en_engine;
            } else {
                engineResId = R.raw.fake_card2_cn_engine;
            }
            this.progressBar = progressBar;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            SimulateCaptureProgressListener simulateCaptureProgressListener =
                    new SimulateCaptureProgressListener(this);
            // The listener is set only around recognition and cleared right after, so the engine
            // stops calling this task once it returns.
            BCREngine.setBCRProgressCallback(simulateCaptureProgressListener);
            // The path is imgsDir with '.jpg' appended; the same bytes the engine read are written
            // there.
            imagePath = AppUtils.appendAndBuild(new StringBuilder(), PathConstants.imgsDir, ".jpg");

            byte[] data = readRawResource(engineResId);
            BCREngine.ResultCard result = BCREngine.RecognizeCard(data, 2);
            BCREngine.setBCRProgressCallback(null);
            Util.writeBytes(data, imagePath);
            // Extras of the intent that opened this screen are forwarded, then the capture extras
            // are added, replacing any with the same names.
            Intent callingIntent = ((Activity) context).getIntent();
            Bundle extras = null;
            if (callingIntent != null)
                extras = callingIntent.getExtras();

            Intent intent = new Intent(context,
                    ImageProcessFragment.Activity.class);
            if (extras != null)
                intent.putExtras(extras);

            intent.setData(Uri.parse(AppUtils.newBuilderOf("file://")
                    .append(imagePath).toString()));
            intent.putExtra("from_capture_activity", true);
            intent.putExtra("intent_is_capture_assist", true);
            intent.putExtra("edit_contact_from", 2);
            intent.putExtra("result_card_object", result);
            ((Activity) context).startActivity(intent);
            ((Activity) context).finish();

            // The code reaches onPostExecute, which ignores it.
            return result.getResultCode();
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);

        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // values[0] is the percent from publishPercent, applied on the main thread.
            progressBar.setProgress(values[0]);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        orientationListener = new OrientationListener(this);
        orientationListener.enable();
        // Restarts the shake that onShutterClick clears.
        shutterButton.startAnimation(shakeAnimation);
    }

    public void returnToCardHolder() {
        Intent intent = new Intent();
        intent.putExtra("CardHolderList.isFromCardHolder", true);
        intent.putExtra("no_card_to_capture", true);
        CaptureLauncher.startBcrCapture(this, -1, intent, false, -1L);
    }

    private void onOrientationUpdated() {
    }

    /**
     * Reads a raw resource in 1 KB chunks; returns null on any failure, and the stream is closed
     * in every case.
     */
    private byte[] readRawResource(int resId) {
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            is = getResources().openRawResource(resId);
            byte[] temp = new byte[1024];
            int readCount = 0;
            while ((readCount = is.read(temp)) != -1) {
                baos.write(temp, 0, readCount);
            }
            return baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            Util.closeQuietly(is);
        }
        return null;
    }

    private class OrientationListener extends OrientationEventListener {
        public OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Readings of unknown, as when the device lies flat, are ignored so the last value
            // stands.
            if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN)
                return;
            smoothedOrientation = CameraUtils.getDisplayRotation(orientation,
                    smoothedOrientation);

            int camera_rotation = 0;
            int uiRotation = smoothedOrientation;
            // getOrientation gives a Surface.ROTATION_* constant; the switch turns it into
            // degrees, with anything else as 0.
            int defRotation = getWindowManager().getDefaultDisplay().getOrientation();
            switch (defRotation) {
                case Surface.ROTATION_0:
                    break;
                case Surface.ROTATION_90:
                    defRotation = 90;
                    break;
                case Surface.ROTATION_180:
                    defRotation = 180;
                    break;
                case Surface.ROTATION_270:
                    defRotation = 270;
                    break;
                default:
                    defRotation = 0;
            }

            // Example: smoothed 90 with the display at ROTATION_90 gives 180; the sum is not
            // wrapped.
            camera_rotation = uiRotation + defRotation;

            // Only a changed value updates rotation and calls onOrientationUpdated.
            if (rotation != camera_rotation) {
                rotation = camera_rotation;
                onOrientationUpdated();
            }
        }
    }
}
