/*
 * Chooses the settings screen by edition. The asia edition or an active trial gets the asia
 * screen, the world edition gets the world screen, and anything else gets the default. The base
 * setup runs before the preferences are added and initPreferences runs after, so the preferences
 * exist when it runs.
 */
package com.pelrofen.BCRLite;

import android.os.Bundle;

import com.pelrofen.camcard.BcrSettingActivity;

public class CCSettingActivity extends BcrSettingActivity {
    public void onCreate(Bundle savedInstanceState) {
        super.callSuperOnCreate(savedInstanceState);
        if (CCApplication.isAsiaEdition() || ((CCApplication) getApplication()).isTrialActive()) {
            addPreferencesFromResource(R.xml.setting_asia);
        } else if (CCApplication.isWorldEdition()) {
            addPreferencesFromResource(R.xml.setting_world);
        } else {
            addPreferencesFromResource(R.xml.setting);
        }
        super.initPreferences();
    }
}
