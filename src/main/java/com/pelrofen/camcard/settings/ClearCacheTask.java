/*
 * Logs out of the application's message manager and then calls OauthLoginManager.logOutFacebook,
 * printing any exception instead of letting it escape run.
 */
package com.pelrofen.camcard.settings;

import android.content.Context;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.thirdpartlogin.OauthLoginManager;

final class ClearCacheTask implements Runnable
{
    final Context context;

    ClearCacheTask(Context context)
    {
        this.context = context;
    }

    @Override
    public void run()
    {
        // Both calls share one try, so a failure in the first logout skips the second.
        try {
            ((BcrApplication)context.getApplicationContext()).getMessageManager().logout();
            OauthLoginManager.logOutFacebook();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
