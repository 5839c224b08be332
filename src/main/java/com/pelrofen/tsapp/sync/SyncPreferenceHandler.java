/*
 * Drives the sync row of a SyncPreference from messages: what 0 starts the icon's rotation, 1
 * clears it, 2 sets the last sync time from msg.obj, and other codes do nothing. The no-argument
 * Handler constructor ties it to the looper of the creating thread, so it must be created on a
 * thread that has one.
 */
package com.pelrofen.tsapp.sync;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.util.AppUtils;

class SyncPreferenceHandler extends Handler
{
    final SyncPreference preference;

    SyncPreferenceHandler(SyncPreference preference)
    {
        super();
        this.preference = preference;
    }

    @Override
    public void handleMessage(Message message)
    {
        int what = message.what;
        if (what == 0) {
            // The views may be null before the preference's view exists, so each step checks them.
            if (preference.syncIcon != null) {
                preference.syncIcon.startAnimation(preference.rotateAnimation);
            }
        } else {
            if (what == 1) {
                if (preference.syncIcon != null) {
                    preference.syncIcon.clearAnimation();
                    return;
                }
            } else {

                if (what == 2) {
                    if (message.obj != null) {
                        StringBuilder stringBuilder = AppUtils.newBuilderOf("   msg.obj  ");
                        stringBuilder.append(message.obj.toString());
                        Log.e("    xxxxxxxxxxx     ", stringBuilder.toString());
                        // The time is always kept in syncTime, and is also shown once the view
                        // exists.
                        preference.syncTime = message.obj.toString();
                        if (preference.syncTimeView != null) {
                            preference.syncTimeView.setText(message.obj.toString());
                        }
                        stringBuilder = AppUtils.newBuilderOf("  mSyncTime ");
                        stringBuilder.append(preference.syncTimeView);
                        Log.e("    xxxxxxx    ", stringBuilder.toString());
                    }
                }
            }
        }
    }
}
