package com.pelrofen.camcard.settings;

import android.os.Bundle;
import android.text.TextUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.preference.SwitchCompatPfeference;

public class InfoFlowScopeSettingActivity extends CustomPreferenceActivity {

    private SwitchCompatPfeference switchPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.setting_scope_infoflow);
        switchPreference = (SwitchCompatPfeference) findPreference(
                "setting_swticher_preference");
        switchPreference.isChecked();

        String log_suffix = ChatHelper.getKeySuffix();
        // With a per-account suffix the switch is stored under its own key for each user. With no
        // suffix it keeps the shared base key.
        if (!TextUtils.isEmpty(log_suffix)) {
            switchPreference.setKey("setting_swticher_preference" + log_suffix);
        }
    }
}
