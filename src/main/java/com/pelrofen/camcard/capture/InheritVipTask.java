/*
 * Asks the server to move VIP status onto the account behind the token. The response is parsed as
 * a common API reply. Only ret 0 clears the IF_HAS_UNINHERITED_VIP flag and refreshes both the
 * logged-in and the logged-out VIP info. Any failure is logged or printed and leaves the flag as
 * it was.
 */
package com.pelrofen.camcard.capture;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelrofen.advancedaccount.VipAccountManager;
import com.pelrofen.camcard.Util;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.base.ApiContent;
import com.pelrofen.tianshu.base.CommonApiContent;
import com.pelrofen.tianshu.exception.TianShuException;

import org.json.JSONException;
import org.json.JSONObject;

final class InheritVipTask implements Runnable {
    final String token;
    final SharedPreferences prefs;
    final Context context;

    InheritVipTask(String token, SharedPreferences prefs, Context context) {
        this.token = token;
        this.prefs = prefs;
        this.context = context;
    }

    public void run() {
        try {
            String response = TianShuAPI.inheritVip(this.token);
            ApiContent content = new CommonApiContent(new JSONObject(response));
            Util.d("LoginAccountActivity", "inherit vip result ret = " + content.ret + " err =  " + content.err);
            if (content.ret == 0) {
                // commit() writes the flag synchronously, before either refresh starts.
                this.prefs.edit().putBoolean("IF_HAS_UNINHERITED_VIP", false).commit();
                VipAccountManager.getInstance(this.context).refreshVipInfo(this.context);
                VipAccountManager.getInstance(this.context).refreshUnloginVipInfo(this.context);
            }
        } catch (TianShuException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Util.d("LoginAccountActivity", "inherit vip exception");
        }
    }
}
