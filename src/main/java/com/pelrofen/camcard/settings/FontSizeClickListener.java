package com.pelrofen.camcard.settings;

import android.view.View;

import com.pelrofen.BCRLite.R;

/**
 * Marks the tapped font size row: standard 0, big 1, large 2. The choice is saved when the screen
 * finishes.
 */
class FontSizeClickListener implements View.OnClickListener {
    final FontSizeSettingActivity activity;

    FontSizeClickListener(FontSizeSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.panel_set_font_size_standard) {
            activity.selectFontSize(0);
        } else if (id == R.id.panel_set_font_size_big) {
            activity.selectFontSize(1);
        } else if (id == R.id.panel_set_font_size_large) {
            activity.selectFontSize(2);
        }
    }
}
