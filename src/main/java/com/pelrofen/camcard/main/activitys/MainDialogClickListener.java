/*
 * Handles a dialog button by logging an event and then routing on an action code. Codes "1" to "4"
 * either open login or registration or switch MainActivity to one of its fragments. Any other
 * non-null value is treated as a URI and opened with a view intent. If starting that intent
 * throws, the fallback URL is opened instead, but only when one was given.
 */
package com.pelrofen.camcard.main.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.login.LoginActivity;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tsapp.RegisterAccountActivity;

class MainDialogClickListener implements DialogInterface.OnClickListener
{
    final MainActivity activity;
    final String action;
    final String fallbackUrl;

    MainDialogClickListener(MainActivity activity, String action, String fallbackUrl)
    {
        this.activity = activity;
        this.action = action;
        this.fallbackUrl = fallbackUrl;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Event 5050 is logged on every click before the action is examined, even when the action
        // is null.
        LogAgent2.logEvent(5050);
        if ("1".equals(this.action))
        {
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
        }
        else if ("2".equals(this.action))
        {
            MainActivity.showFragment(activity, R.id.fragment_exchange);
        }
        else if ("3".equals(this.action))
        {
            // When not logged in, users who already have an account go to login, marked as coming
            // from my card, and everyone else goes to registration. The result comes back with
            // request code 40.
            if (Util.isNotLoggedIn(activity))
            {
                // 还没登录，出登录/注册选择界面
                Intent intent;
                if (Util.hasAccount(activity)) {
                    intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("extra_from_go2_mycard", true);
                }else{
                    intent = new Intent(activity, RegisterAccountActivity.class);
                }
                activity.startActivityForResult(intent,
                        40);
            }
            else
            {
                MainActivity.showFragment(activity, R.id.fragment_me);
            }
        }
        else if ("4".equals(this.action))
        {
            MainActivity.showFragment(activity, R.id.fragment_cardholder);
        }
        else
        {
            try
            {
                // A null action does nothing beyond the logged event, because the fallback is
                // reached only when starting the intent throws.
                if (action != null)
                {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(this.action));
                    // Play Store links are pinned to the Play Store package so that only that app
                    // can handle the view intent. If that app is missing, startActivity throws
                    // ActivityNotFoundException and the fallback URL is used.
                    if (action.startsWith("https://play.google.com"))
                    {
                        i.setPackage("com.android.vending");
                    }
                    activity.startActivity(i);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                if (fallbackUrl != null)
                {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl));
                    activity.startActivity(i);
                }
            }
        }

    }
}
