/*
 * On click, opens a fixed social-media page in WebViewActivity from the delegate's activity, and
 * returns true to mark the click as handled.
 */
package com.pelrofen.camcard.settings;

import android.preference.Preference;

import com.pelrofen.webview.WebViewActivity;

class FacebookClickListener implements Preference.OnPreferenceClickListener
{
    final LikeSettingDelegate delegate;

    FacebookClickListener(LikeSettingDelegate delegate)
    {
        this.delegate = delegate;
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        WebViewActivity.start(delegate.getActivity(), "http://www.facebook.com/pages/example/000000000000000");
        return true;
    }
}
