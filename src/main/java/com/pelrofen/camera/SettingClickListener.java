/*
 * Forwards every click, with its view, to CameraActivity.onClickSetting.
 */
package com.pelrofen.camera;

import android.view.View;

class SettingClickListener implements View.OnClickListener {

    final CameraActivity activity;

    SettingClickListener(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onClickSetting(v);
    }
}
