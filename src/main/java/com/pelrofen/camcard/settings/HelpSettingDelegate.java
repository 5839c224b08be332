/*
 * Builds the help settings screen from an XML preference resource and sets click listeners on the
 * tips, FAQ and online help entries. The same delegate serves two hosts: the fragment class
 * creates it with itself as the fragment, and the activity class passes null. The title is set
 * last, from the help and report string.
 */
package com.pelrofen.camcard.settings;

import android.app.Activity;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import log.Log2;

public class HelpSettingDelegate extends ActivityFragmentHelper {
    static {
        Log2.getLogger("HelpPreference");
    }

    public HelpSettingDelegate(Activity activity, Object fragment) {
        super(activity, fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        addPreferences(R.xml.help);
        setContentView(R.layout.preference_screen);

        Preference hignLightPref = findPreference(getString(R.string.KEY_SETTING_HELP_TIPS));
        hignLightPref.setOnPreferenceClickListener(new HelpFeedbackClickListener(this));

        Preference faqPref = findPreference(getString(R.string.KEY_SETTING_HELP_FAQ));
        faqPref.setOnPreferenceClickListener(new FaqClickListener(this));

        Preference helpPref = findPreference(getString(R.string.KEY_SETTING_HELP_HELP_ONLINE));
        Preference reportPref = findPreference(getString(R.string.KEY_SETTING_Category_HELP));
        // The report entry is removed from through PreferenceCategory, so this cast throws
        // ClassCastException if that key names a preference of another type.
        PreferenceCategory category = (PreferenceCategory) reportPref;

        // Any language code containing "zh" removes online help from the category, so no listener
        // is needed; every other code gets the URL listener.
        if (Util.getLanguageCode().contains("zh")) {
            category.removePreference(helpPref);
        } else {
            helpPref.setOnPreferenceClickListener(new HelpUrlClickListener(this));
        }

        setTitle(getResources().getString(R.string.cc_633_help_and_report));
    }

    public static class HelpSettingFragmentHD extends TemplateDelegatePreferenceFragment {
        @Override
        public ActivityFragmentHelper createDelegate() {
            return new HelpSettingDelegate(getActivity(), this);
        }
    }

    public static class HelpSettingActivity extends TemplateDelegatePreferenceActivity {
        @Override
        public ActivityFragmentHelper createDelegate() {
            return new HelpSettingDelegate(this, null);
        }
    }
}
