/*
 * On click, opens the help page under the "faq" key with no explicit URL, using the delegate's
 * activity, and reports the click as handled.
 */
package com.pelrofen.camcard.settings;

import android.preference.Preference;

import com.pelrofen.util.PermissionRequester;

class FaqClickListener implements Preference.OnPreferenceClickListener
{
    final HelpSettingDelegate delegate;

    FaqClickListener(HelpSettingDelegate delegate)
    {
        this.delegate = delegate;
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        PermissionRequester.openHelpPage("faq", null, delegate.activity);
        return true;
    }
}
