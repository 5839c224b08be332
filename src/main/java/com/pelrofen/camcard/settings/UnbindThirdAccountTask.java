/*
 * Unbinds a third-party account through TianShuAPI and logs out of the OAuth session when the
 * server reports success. It then syncs the bind status and posts RefreshAccountTask to the UI
 * thread to refresh the summaries.
 */
package com.pelrofen.camcard.settings;

import com.pelrofen.camcard.thirdpartlogin.OauthLoginManager;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;

class UnbindThirdAccountTask implements Runnable
{
    final AccountBoxActivity activity;
    final String userId;
    final String token;
    final String email;

    UnbindThirdAccountTask(AccountBoxActivity activity, String s1, String s2, String s3)
    {
        this.activity = activity;
        userId = s1;
        token = s2;
        email = s3;
    }

    @Override
    public void run()
    {
        try
        {
            if(TianShuAPI.unbindThird(userId, token, email, false))
                OauthLoginManager.logOutFacebook();
            activity.thirdPartLoginManager.syncBindStatus();
            activity.getHostActivity().runOnUiThread(new RefreshAccountTask(this));
        } catch(TianShuException e) {
            e.printStackTrace();
        }
    }
}
