/*
 * Dispatches MainActivity messages by their what code and ignores any message that arrives after
 * the activity is finished. Code 809 checks for an app update and 812 shows the business dialog.
 * Code 813 shows a countdown banner and, once per preferences store, a VIP discount dialog.
 */
package com.pelrofen.camcard.main.activitys;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.pelrofen.advancedaccount.VipDiscountDialog;
import com.pelrofen.camcard.Util;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.tianshu.TianShuAPI;

class MainHandler extends Handler
{
    final MainActivity activity;

    MainHandler(MainActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        // This check keeps delayed messages from touching the views or dialogs of an activity that
        // is already finishing.
        if (Util.isActivityFinished(activity))
        {
            return;
        }
        switch (msg.what)
        {
            case 809:
                activity.checkAppUpdate();
                break;
            case 813:
                activity.showCountdown = true;
                activity.countdownLayout.setVisibility(View.VISIBLE);
                // remaining time until one day (86400000 ms) after the first login
                activity.countDownView.startCountDown(activity.prefs.getLong("KEY_FIRST_LOGIN_TIME"
                        + TianShuAPI.getUserInfo().getUserID(), 0L) + 86400000L - System.currentTimeMillis());
                LogAgent.trace("CCCardholder", "show_count_down_banner", null);
                // The shown flag is stored right after the dialog is shown, so it appears at most
                // once even if 813 is sent again. Unlike the first-login time, this key has no
                // user ID, so it is shared by every account in the same preferences.
                if (!activity.prefs.getBoolean("KEY_SHOWED_FIRST_DISCOUNT_DIALOG", false))
                {
                    new VipDiscountDialog(activity).show();
                    activity.prefs.edit().putBoolean("KEY_SHOWED_FIRST_DISCOUNT_DIALOG", true).apply();
                }
                break;
            case 812:
                activity.showBusinessDialog();
                break;
        }
    }
}
