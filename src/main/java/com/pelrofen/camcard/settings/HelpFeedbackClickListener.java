/*
 * On click, opens the feedback screen through PermissionRequester.openFeedback with the delegate's
 * activity, and returns true so no default handling follows.
 */
package com.pelrofen.camcard.settings;

import android.preference.Preference;

import com.pelrofen.util.PermissionRequester;

class HelpFeedbackClickListener implements Preference.OnPreferenceClickListener
{
    final HelpSettingDelegate delegate;

    HelpFeedbackClickListener(HelpSettingDelegate delegate)
    {
        this.delegate = delegate;
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        PermissionRequester.openFeedback(delegate.activity);
        return true;
    }
}
