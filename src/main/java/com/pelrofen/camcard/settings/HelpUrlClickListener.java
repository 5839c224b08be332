/*
 * On click, opens the help page under the "help" key with the URL read through the delegate from
 * the help_url string resource, and returns true.
 */
package com.pelrofen.camcard.settings;

import android.preference.Preference;

import com.pelrofen.BCRLite.R;
import com.pelrofen.util.PermissionRequester;

class HelpUrlClickListener implements Preference.OnPreferenceClickListener
{
    final HelpSettingDelegate delegate;

    HelpUrlClickListener(HelpSettingDelegate delegate)
    {
        this.delegate = delegate;
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        PermissionRequester.openHelpPage("help", delegate.getString(R.string.help_url, new Object[0]), delegate.activity);
        return true;
    }
}
