package com.pelrofen.camcard;

import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;

/** The system camera can be chosen only when it can write its picture; else the switch turns back. */
final class SystemCameraClickListener implements Preference.OnPreferenceClickListener {
    private final BcrSettingActivity activity;
    private final CheckBoxPreference preference;

    SystemCameraClickListener(BcrSettingActivity activity, CheckBoxPreference preference) {
        this.activity = activity;
        this.preference = preference;
    }

    @Override
    public boolean onPreferenceClick(Preference clicked) {
        if (preference.isChecked() && !CardUtils.canUseSystemCamera()) {
            preference.setChecked(false);
            Toast.makeText(activity, R.string.msg_sdcard_not_writable, Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }
}
