/*
 * On click, opens a fixed social-media page in WebViewActivity from the delegate's activity, and
 * returns true so no default handling follows.
 */
package com.pelrofen.camcard.settings;

import android.preference.Preference;

import com.pelrofen.webview.WebViewActivity;

class TwitterClickListener implements Preference.OnPreferenceClickListener
{
    final LikeSettingDelegate delegate;

    TwitterClickListener(LikeSettingDelegate delegate)
    {
        this.delegate = delegate;
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        WebViewActivity.start(delegate.getActivity(), "http://twitter.com/example");
        return true;
    }
}
