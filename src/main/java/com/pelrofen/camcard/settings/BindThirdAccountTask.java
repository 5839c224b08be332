/*
 * Binds a third-party account through TianShuAPI.bindThird, using the credentials captured at
 * construction plus the activity's accountName. It then writes the stored email onto the result
 * and hands the result to the activity.
 */
package com.pelrofen.camcard.settings;

import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.base.BindThirdResult;
import com.pelrofen.tianshu.exception.TianShuException;

class BindThirdAccountTask implements Runnable
{
    final AccountBoxActivity activity;
    final String userName;
    final String password;
    final String clientId;
    final String accessToken;
    final String nickName;
    final String email;

    BindThirdAccountTask(AccountBoxActivity activity, String s, String s1, String s2, String s3, String s4, String s5)
    {
        this.activity = activity;
        userName = s;
        password = s1;
        clientId = s2;
        accessToken = s3;
        nickName = s4;
        email = s5;
    }

    @Override
    public void run()
    {
        try
        {
            BindThirdResult result = TianShuAPI.bindThird(userName, password, clientId, activity.accountName,
                    false,
                    false,
                    accessToken,
                    true, nickName);
            // The email passed to the constructor replaces whatever the server put in auth_info,
            // so the activity sees the caller's address.
            result.auth_info.email = email;
            activity.onBindResult(result);
        } catch (TianShuException e1) {
            e1.printStackTrace();
        }
    }
}
