/*
 * On click, logs an event, copies a fixed account name to the clipboard and shows a dialog with
 * the follow title and message, then returns true.
 */
package com.pelrofen.camcard.settings;

import android.preference.Preference;
import android.text.ClipboardManager;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;
import com.pelrofen.log.LogAgent2;

class WechatFollowClickListener implements Preference.OnPreferenceClickListener
{
    final LikeSettingDelegate delegate;

    WechatFollowClickListener(LikeSettingDelegate delegate)
    {
        this.delegate = delegate;
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        LogAgent2.logEvent(100346);
        ((ClipboardManager) delegate.getSystemService("clipboard")).setText("demo-account");
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(delegate.getActivity());
        alertDialogBuilder.setTitle(R.string.cc_623_title_follow_on_wechat);
        alertDialogBuilder.setMessage(R.string.cc_623_msg_follow_wechat);
        alertDialogBuilder.create().show();
        return true;
    }
}
