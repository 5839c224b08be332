/*
 * Fragment version of the IM settings screen, filled from the same im_settings preference XML as
 * IMSettingsActivity.
 */
package com.pelrofen.camcard.chat;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.pelrofen.BCRLite.R;

public class ImSettingsFragmentHD extends PreferenceFragment  {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.im_settings);
    }
}
