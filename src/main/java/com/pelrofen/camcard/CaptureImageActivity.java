package com.pelrofen.camcard;

import android.os.Bundle;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.capture.CaptureImageFragment;
import com.pelrofen.camera.CameraActivity;

/**
 * The camera screen that takes one picture for its caller (CaptureLauncher.startImageCapture, used
 * by the open API): CaptureImageFragment over the camera returns the picture's file Uri as the
 * result.
 */
public class CaptureImageActivity extends CameraActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CaptureImageFragment fragment = new CaptureImageFragment();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.extra_content_panel, fragment, null)
                .commit();
        frameCallback = fragment;
    }
}
