/*
 * Toggles the LinkedIn binding from a preference click: an unbound account starts a bind, and a
 * bound one gets an unbind confirmation dialog.
 */
package com.pelrofen.camcard.settings;

import android.preference.Preference;

import com.pelrofen.logagent.LogAgent;

class LinkedInBindPreferenceListener implements Preference.OnPreferenceClickListener {
    final AccountBoxActivity activity;

    LinkedInBindPreferenceListener(AccountBoxActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (!activity.isThirdPartBound("linkedIn")) {
            // Each branch logs its own OS_AccountSync action before acting, so bind and unbind
            // taps are counted apart.
            LogAgent.action("OS_AccountSync","thirdaccount_linkedin_bind", null);
            activity.startThirdPartBind("linkedIn");
        } else {
            LogAgent.action("OS_AccountSync","thirdaccount_linkedin_unbind", null);
            activity.showUnbindDialog("linkedIn");
        }
        // Returning true marks the click as handled.
        return true;
    }
}
