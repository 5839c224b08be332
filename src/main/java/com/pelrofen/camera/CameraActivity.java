/*
 * Hosts the camera screen. onCreate picks a VideoModule when the intent action requests video and
 * a PhotoModule otherwise, inflates the matching control panel, builds icon buttons from the photo
 * preference XML, and attaches the module to the preview layout. Preview frames pass through to an
 * optional frameCallback. Buttons join the static CameraSettings.viewsToUpdate list, which the
 * orientation listener rotates and onDestroy prunes. onPause starts a FocusResetTask thread that
 * onResume joins before releasing the control panel.
 */
package com.pelrofen.camera;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.pelrofen.BCRLite.R;

public class CameraActivity extends FragmentActivity implements FrameCallback,
        ModeSwitch.ModeListener {
    PreviewController controlPanel;
    PreviewFrameLayout previewLayout;
    protected ModeSwitch modeSwitch;
    private LinearLayout panel2;
    private LinearLayout panel3;
    protected RelativeLayout panel3Layout;

    /**
     * Holds the thread started in onPause so that onResume can wait for it to finish.
     */
    private Thread closeCameraThread = null;
    boolean closeCameraOnPause = true;

    OrientationHandler orientationHandler;
    private int lastOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;

    public FrameCallback frameCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the end time below to log how long onCreate took.
        long start = System.currentTimeMillis();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature has to run before setContentView, which is why it comes first here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.main_camera);
        previewLayout = (PreviewFrameLayout) findViewById(R.id.main_content);
        ViewStub controls;

        Intent intent = getIntent();
        String action = intent.getAction();
        controls = (ViewStub) findViewById(R.id.control_panel);

        // Only this exact action selects video mode, which also hides the card line. A null or
        // different action falls through to photo mode.
        if (action != null && action.equals("com.pelrofen.camera.ACTION_VIDEO")) {
            Uri path = intent.getData();
            controlPanel = new VideoModule(this, path);
            controls.setLayoutResource(R.layout.video_control_panel);
            findViewById(R.id.card_line).setVisibility(View.GONE);
        } else {
            controlPanel = new PhotoModule(this);
            controls.setLayoutResource(R.layout.control_panel);
        }

        // Replaces the stub with the layout chosen above. The lookups that follow therefore run
        // against the inflated hierarchy.
        View ctrView = controls.inflate();
        panel2 = (LinearLayout) findViewById(R.id.control_panel2);
        panel3 = (LinearLayout) findViewById(R.id.control_panel3);
        panel3Layout = (RelativeLayout) findViewById(R.id.control_panel3_layout);

        CameraSettings cs = new CameraSettings(this, controlPanel);
        // This extra and the other two below all default to true, so an intent with no extras
        // shows the settings, the switcher and the control panel.
        boolean mShowSettings = intent.getBooleanExtra("EXTRA_SHOW_SETTINGS", true);
        if (mShowSettings) {
            Context cxt = panel3.getContext();
            PreferenceInflater xml = new PreferenceInflater(cs.context);
            PreferenceGroup prefGroup = (PreferenceGroup) xml.inflate(R.xml.photo_preferences);
            int count = prefGroup.getPreferenceCount();
            for (int i = 0; i < count; i++) {
                CameraPreference pref = prefGroup.getPreference(i);
                // Converts 8 dp to pixels with rounding. A density of 2.0 gives 16.5, which casts
                // to 16; a density of 1.5 gives 12.5, which casts to 12.
                int padding = (int) (8 * cxt.getResources().getDisplayMetrics().density + 0.5f);
                // Only IconListPreference entries get a button; other preference types in the
                // group are skipped.
                if (pref instanceof IconListPreference) {
                    IconPreferenceButton btn = new IconPreferenceButton(cxt, (IconListPreference) pref);
                    btn.listener = cs.controller;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.rightMargin = params.leftMargin = padding;
                    panel3.addView(btn, params);
                    // Registering the button in the static list lets OrientationHandler rotate it,
                    // and onDestroy takes it out again.
                    CameraSettings.viewsToUpdate.add(btn);
                }
            }
            // The torch starts disabled whenever the settings buttons are built.
            CameraSettings.setTorchEnabled(false);
        }

        // Runs after CameraSettings has its buttons, so the module is attached with the finished
        // settings object.
        controlPanel.attach(this, previewLayout, cs);

        modeSwitch = (ModeSwitch) findViewById(R.id.btn_switch);
        if (modeSwitch != null) {
            modeSwitch.setListener(this);
        }

        boolean showSwitcher = intent.getBooleanExtra("EXTRA_SHOW_SWITCHER", true);
        if (!showSwitcher) {
            modeSwitch.setVisibility(View.GONE);
        }

        boolean showControlPanel = intent.getBooleanExtra("EXTRA_SHOW_CONTROLPANEL", true);
        if (!showControlPanel) {
            ctrView.setVisibility(View.GONE);
        }

        if (mShowSettings){
            View settingView = View.inflate(this, R.layout.photo_setting, null);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Pins the setting view to the parent's right edge.
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            lp.rightMargin = getResources().getDimensionPixelOffset(R.dimen.setting_magin);
            panel3Layout.addView(settingView, lp);
            settingView.setOnClickListener(new SettingClickListener(this));
        }

        orientationHandler = new OrientationHandler(this);
        long end = System.currentTimeMillis();
        CameraLogger.info("CameraActivity", "xxxxxxxxms CameraActivity onCreate " +
                (end - start) + "ms");
    }

    @Override
    public void onPreviewSize(int width, int height) {
    }

    @Override
    public boolean onPreviewFrame(byte[] data, int width, int height) {
        // Every delivered frame hides the mode switch.
        modeSwitch.setVisibility(View.GONE);
        if (frameCallback != null) {
            return frameCallback.onPreviewFrame(data, width, height);
        }
        // With no frameCallback set, the frame is reported as handled by returning true.
        return true;
    }

    @Override
    public void onPreviewBuffer(byte[] data, int width, int height) {
        if (frameCallback != null) {
            frameCallback.onPreviewBuffer(data, width, height);
        }
    }

    @Override
    public void onCheckedChanged(boolean isChecked) {

    }

    public void setPanelsVisible(boolean bool) {
        panel2.setVisibility(bool ? View.VISIBLE : View.GONE);
        panel3.setVisibility(bool ? View.VISIBLE : View.GONE);
    }

    public void setControlPanelEnabled(boolean enabled) {
        // Only photo mode takes touch enabling; a VideoModule ignores this call.
        if (controlPanel instanceof PhotoModule) {
            controlPanel.setTouchEnabled(enabled);
        }
    }

    public void setModeSwitchVisible(boolean show) {
        modeSwitch.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // If removeOverlay returns true, the press is consumed by closing the overlay and the
        // activity stays. Otherwise the default back handling runs.
        if (!OverlayManager.instance.removeOverlay()) {
            super.onBackPressed();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list is static and outlives this activity. Removing this activity's buttons stops it
        // from keeping and rotating them after destroy.
        for (int i = 0; i < panel3.getChildCount(); i++) {
            CameraSettings.viewsToUpdate.remove(panel3.getChildAt(i));
        }
        CameraSettings.setTorchMode(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        orientationHandler.disable();
        if (closeCameraOnPause) {
            // The pause-time work runs on its own thread, so onPause returns without waiting for
            // it.
            closeCameraThread = new Thread(new FocusResetTask(CameraActivity.this));
            closeCameraThread.start();
        }
    }

    @Override
    protected void onResume() {
        long start = System.currentTimeMillis();
        super.onResume();
        orientationHandler.enable();
        if (closeCameraOnPause) {
            if (closeCameraThread != null) {
                try {
                    // Blocks until the thread from onPause has finished, so release() below never
                    // overlaps it. An interrupt is only logged, and resume carries on.
                    closeCameraThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    CameraLogger.info("CameraActivity", " mCloseCameraThread exception " + e);
                }
            }
        }
        controlPanel.release();
        OverlayManager.instance.removeOverlay();
        long end = System.currentTimeMillis();
        CameraLogger.info("CameraActivity", "xxxxxxxxms CameraActivity onResume " +
                (end - start) + "ms");
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    public PreviewController getControlPanel() {
        return controlPanel;
    }

    protected View findSettingView() {
        return panel3Layout.findViewById(R.id.setting_view);
    }

    public void onClickSetting(View v) {
    }

    protected void showCameraError() {
        new AlertDialog.Builder(this)
                .setTitle("Error")
                .setMessage("Can not open camera.")
                .setCancelable(false)
                .setPositiveButton("OK", new ExitDialogListener(this))
                .create().show();
    }

    private class OrientationHandler extends OrientationEventListener {
        public OrientationHandler(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Unknown readings are dropped, so they neither reach the module nor reset the snapped
            // value.
            if (orientation == ORIENTATION_UNKNOWN) {
                return;
            }
            // The module gets the raw reading, while the icons and overlay below get the snapped
            // multiple of 90.
            controlPanel.setOrientation(orientation);
            // lastOrientation starts at ORIENTATION_UNKNOWN, so the first reading always snaps.
            lastOrientation = snapOrientation(orientation, lastOrientation);
            int degrees = lastOrientation;
            for (RotateImageView view : CameraSettings.viewsToUpdate) {
                view.setOrientation(degrees, true);
            }

            View overlay = OverlayManager.instance.overlayView;
            // The overlay is rotated only when it implements Rotatable.
            if (overlay != null && overlay instanceof Rotatable) {
                ((Rotatable) overlay).setOrientation(degrees, true);
            }
        }

    }

    /**
     * Rounds the orientation to a multiple of 90 degrees, keeping the previous
     * value while the change stays below 50 degrees.
     *
     * @return The snapped orientation.
     */
    public static int snapOrientation(int orientation, int orientationHistory) {
        boolean changeOrientation;
        if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
            changeOrientation = true;
        } else {
            // Takes the shorter way around the circle. For 350 against 10, the raw distance is
            // 340, which becomes 20, so the value is kept.
            int dist = Math.abs(orientation - orientationHistory);
            dist = Math.min(dist, 360 - dist);
            changeOrientation = (dist >= 50);
        }
        if (changeOrientation) {
            // Adding 45 before the integer division rounds to the nearest quarter turn. For
            // example, 100 becomes 90, and 330 becomes 375, then 360, then 0.
            return ((orientation + 45) / 90 * 90) % 360;
        }
        return orientationHistory;
    }
}
