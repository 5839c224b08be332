/*
 * Acts on a dialog's confirm button by routing an action string, after logging an event on every
 * click. The codes 1 to 4 open login or a main-screen tab. Anything else is opened as a VIEW link,
 * and the fallback URL is tried if starting that link throws.
 */
package com.pelrofen.camcard.main.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tsapp.LoginAccountActivity;
import com.pelrofen.tsapp.RegisterAccountActivity;

class MainActivityLinkDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final String action;
    final String fallbackUrl;

    MainActivityLinkDialogListener(MainActivity activity, String action, String fallbackUrl) {
        this.activity = activity;
        this.action = action;
        this.fallbackUrl = fallbackUrl;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LogAgent2.onEvent(5050);
        if ("1".equals(this.action)) {
            Intent loginIntent = new Intent(this.activity, LoginAccountActivity.class);
            this.activity.startActivity(loginIntent);
        } else if ("2".equals(this.action)) {
            MainActivity.showFragment(this.activity, R.id.fragment_exchange);
        } else if ("3".equals(this.action)) {
            // For code 3, a logged-out user goes to login with a flag extra if an account exists,
            // or to registration if not; a logged-in user goes straight to the me tab.
            if (Util.isNotLoggedIn(this.activity)) {
                Intent go2MyCardIntent;
                if (Util.hasAccount(this.activity)) {
                    go2MyCardIntent = new Intent(this.activity, LoginAccountActivity.class);
                    go2MyCardIntent.putExtra("extra_from_go2_mycard", true);
                } else {
                    go2MyCardIntent = new Intent(this.activity, RegisterAccountActivity.class);
                }
                // Request code 40 lets the activity recognize this result when it returns.
                this.activity.startActivityForResult(go2MyCardIntent, 40);
            } else {
                MainActivity.showFragment(this.activity, R.id.fragment_me);
            }
        } else if ("4".equals(this.action)) {
            MainActivity.showFragment(this.activity, R.id.fragment_cardholder);
        } else {
            try {
                // A null action does nothing, and no fallback is tried because nothing throws.
                if (this.action != null) {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(this.action));
                    // Play Store links are pinned to the store app's package, so if no activity
                    // there can handle the link, the start throws and the fallback URL is opened.
                    if (this.action.startsWith("https://play.google.com")) {
                        intent.setPackage("com.android.vending");
                    }
                    this.activity.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (this.fallbackUrl != null) {
                    this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(this.fallbackUrl)));
                }
            }
        }
    }
}
