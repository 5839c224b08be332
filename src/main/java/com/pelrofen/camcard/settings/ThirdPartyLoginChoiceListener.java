/*
 * A dialog button handler that unbinds the third-party provider named by key, passing the token
 * the activity holds for that provider.
 */
package com.pelrofen.camcard.settings;

import android.content.DialogInterface;

class ThirdPartyLoginChoiceListener implements DialogInterface.OnClickListener
{
    final AccountBoxActivity activity;
    final String key;

    ThirdPartyLoginChoiceListener(AccountBoxActivity activity, String s)
    {
        this.activity = activity;
        key = s;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The key is compared by reference with == against each literal; when none is the same
        // instance, nothing is unbound.
        if(key == "google") {
            activity.unbindThirdAccount("google", activity.getThirdPartToken("google"));
        } else if(key == "facebook") {
            activity.unbindThirdAccount("facebook", activity.getThirdPartToken("facebook"));
        } else if(key == "linkedIn") {
            activity.unbindThirdAccount("linkedIn", activity.getThirdPartToken("linkedIn"));
        }
    }
}
