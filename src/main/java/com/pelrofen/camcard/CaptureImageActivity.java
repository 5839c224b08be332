package com.pelrofen.camcard;

import android.os.Bundle;
import android.view.View;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.capture.CaptureImageFragment;
import com.pelrofen.camera.CameraActivity;

/**
 * The camera screen that takes one picture for its caller (CaptureLauncher.startImageCapture, used
 * by the open API, and the screens that take a card picture of their own: my card's profile, the
 * card's picture viewer, the card editors): CaptureImageFragment over the camera returns the
 * picture's file Uri as the result. It has no batch mode, so the mode switch is hidden, and the
 * camera's More opens the fragment's options.
 */
public class CaptureImageActivity extends CameraActivity {
    private CaptureImageFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = new CaptureImageFragment();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.extra_content_panel, fragment, null)
                .commit();
        frameCallback = fragment;
        setModeSwitchVisible(false);
    }

    @Override
    public void onClickSetting(View v) {
        fragment.showMorePopup(v);
    }
}
