package com.pelrofen.camcard.settings;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceGroup;

import com.pelrofen.BCRLite.R;

import app.cloud.AppConfig;

/**
 * Page of social links, shared by the tablet fragment and the phone activity nested below.
 */
public class LikeSettingDelegate extends ActivityFragmentHelper {
    public LikeSettingDelegate(Activity activity, Object object) {
        super(activity, object);
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        addPreferences(R.xml.like);
        setContentView2(R.layout.preference_screen);

        // The international version removes the wechat and weibo entries from about_us. Other
        // builds give those entries click listeners instead. facebook, twitter and google_plus are
        // wired in both cases.
        if (AppConfig.getInstance().isInternationalVersion()) {
            ((PreferenceGroup) findPreference2("about_us")).removePreference((findPreference2("wechat")));
            ((PreferenceGroup) findPreference2("about_us")).removePreference((findPreference2("weibo")));
        } else {
            findPreference2("wechat").setOnPreferenceClickListener(new WechatFollowClickListener(this));
            findPreference2("weibo").setOnPreferenceClickListener(new WeiboClickListener(this));
        }

        findPreference2("facebook").setOnPreferenceClickListener(new FacebookClickListener(this));
        findPreference2("twitter").setOnPreferenceClickListener(new TwitterClickListener(this));
        findPreference2("google_plus").setOnPreferenceClickListener(new GooglePlusClickListener(this));
    }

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
