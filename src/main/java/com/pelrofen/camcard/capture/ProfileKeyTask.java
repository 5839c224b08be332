/*
 * Reads the profile key from the server's user info. It saves the key under the account name
 * captured when the task was built.
 */
package com.pelrofen.camcard.capture;

import android.text.TextUtils;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.tianshu.TianShuAPI;

/*
    根据当前登录账号查询服务器上的ProfileKey，如果存在就保存下来。
*/
class ProfileKeyTask implements Runnable {
    final String accountName;

    ProfileKeyTask(LoginResultHandler handler, String accountName) {
        this.accountName = accountName;
    }

    public void run() {
        String profile_key = TianShuAPI.getUserInfo().getProfileKey();
        // TextUtils.isEmpty treats null and "" alike, so in either case nothing is saved.
        if(!TextUtils.isEmpty(profile_key)){
            CloudUtil.saveProfileKey(BcrApplication.getAppInstance(), accountName, profile_key);
        }
    }
}
