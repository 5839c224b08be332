/*
 * Builds a preference screen of social links for either a fragment or an activity host through its
 * nested classes. onCreate loads R.xml.like and gives each link entry that it keeps a click
 * listener built with this delegate.
 */
package com.pelrofen.camcard.settings;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceGroup;

import com.pelrofen.BCRLite.R;

import app.cloud.AppConfig;

public class LikeSettingDelegate extends ActivityFragmentHelper {
    public LikeSettingDelegate(Activity activity, Object object) {
        super(activity, object);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        addPreferences(R.xml.like);
        setContentView(R.layout.preference_screen);

        // The international version drops the wechat and weibo entries from the about_us group
        // instead of wiring them; otherwise both get their listeners.
        if (AppConfig.getInstance().isInternationalVersion()) {
            ((PreferenceGroup) findPreference("about_us")).removePreference((findPreference("wechat")));
            ((PreferenceGroup) findPreference("about_us")).removePreference((findPreference("weibo")));
        } else {
            findPreference("wechat").setOnPreferenceClickListener(new WechatFollowClickListener(this));
            findPreference("weibo").setOnPreferenceClickListener(new WeiboClickListener(this));
        }

        // These three entries are wired in both versions.
        findPreference("facebook").setOnPreferenceClickListener(new FacebookClickListener(this));
        findPreference("twitter").setOnPreferenceClickListener(new TwitterClickListener(this));
        findPreference("google_plus").setOnPreferenceClickListener(new GooglePlusClickListener(this));
    }

    /**
     * The fragment passes its activity and itself, and the activity host below passes itself and
     * null.
     */
    public static class LikeSettingFragmentHD extends TemplateDelegatePreferenceFragment {
        @Override
        public ActivityFragmentHelper createDelegate() {
            return new LikeSettingDelegate(getActivity(), this);
        }
    }

    public static class LikeSettingActivity extends TemplateDelegatePreferenceActivity {
        @Override
        public ActivityFragmentHelper createDelegate() {
            return new LikeSettingDelegate(this, null);
        }
    }

}
