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

        String userId = ChatHelper.getUserId();
        // With a user id the switch is stored under its own key for each user, the key the post
        // screen and the privacy sync read. With none it keeps the shared base key.
        if (!TextUtils.isEmpty(userId)) {
            switchPreference.setKey("setting_swticher_preference" + userId);
        }
        // The switch shows what its key holds; posts go to everyone until it is turned off.
        switchPreference.setChecked(switchPreference.getSharedPreferences().getBoolean(switchPreference.getKey(), true));
    }
}
