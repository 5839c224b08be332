/*
 * Calls TianShuAPI.bindThird with the captured credentials and hands the result to the callback.
 * On any exception it posts DismissProgressTask2 to the UI thread, which closes the progress
 * dialog and resets the bind flags.
 */
package com.pelrofen.camcard.settings;

import com.pelrofen.camcard.thirdpartlogin.ThirdLoginCallback;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.base.BindThirdResult;

class ThirdLoginTask implements Runnable
{
    final AccountBoxActivity activity;
    final String userName;
    final String password;
    final String clientId;
    final String accessToken;
    final String nickName;
    final ThirdLoginCallback callback;

    ThirdLoginTask(AccountBoxActivity activity, String s, String s1, String s2, String s3, String s4, ThirdLoginCallback loginCallback)
    {
        this.activity = activity;
        userName = s;
        password = s1;
        clientId = s2;
        accessToken = s3;
        nickName = s4;
        callback = loginCallback;
    }

    @Override
    public void run()
    {
        try
        {
            // Unlike BindThirdAccountTask, this call passes the access token in the fourth
            // position and null as the final argument.
            BindThirdResult result = TianShuAPI.bindThird(userName, password, clientId,
                accessToken, false,
                false, nickName,
                false, null);
            callback.onBindResult(result);
        } catch (Exception e) {
            activity.getHostActivity().runOnUiThread(new DismissProgressTask2(this));
            e.printStackTrace();
        }
    }
}
