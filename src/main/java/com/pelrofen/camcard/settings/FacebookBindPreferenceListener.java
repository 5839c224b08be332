/*
 * Toggles the Facebook binding from a preference click: an unbound account starts a bind, and a
 * bound one gets an unbind confirmation dialog.
 */
package com.pelrofen.camcard.settings;

import android.preference.Preference;

import com.pelrofen.logagent.LogAgent;

class FacebookBindPreferenceListener implements Preference.OnPreferenceClickListener {
    final AccountBoxActivity activity;

    FacebookBindPreferenceListener(AccountBoxActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (!activity.isThirdPartBound("facebook")) {
            // Each branch logs its own OS_AccountSync action before acting, so bind and unbind
            // taps are counted apart.
            LogAgent.action("OS_AccountSync","thirdaccount_facebook_bind", null);
            activity.startThirdPartBind("facebook");
        } else {
            LogAgent.action("OS_AccountSync","thirdaccount_facebook_unbind", null);
            activity.showUnbindDialog("facebook");
        }
        // Returning true marks the click as handled.
        return true;
    }
}
