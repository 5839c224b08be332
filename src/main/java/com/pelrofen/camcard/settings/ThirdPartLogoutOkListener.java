/*
 * A dialog button handler that calls OauthLoginManager.logOutFacebook when clicked; the task
 * passed to the constructor is not kept.
 */
package com.pelrofen.camcard.settings;

import android.content.DialogInterface;

import com.pelrofen.camcard.thirdpartlogin.OauthLoginManager;

class ThirdPartLogoutOkListener implements DialogInterface.OnClickListener
{
    ThirdPartLogoutOkListener(ThirdBindDialogTask task)
    {
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        OauthLoginManager.logOutFacebook();
    }
}
