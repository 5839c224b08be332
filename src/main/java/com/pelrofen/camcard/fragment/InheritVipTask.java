/*
 * Asks the TianShu service to inherit VIP status for the given account token. If the reply's ret
 * is 0, it clears the IF_HAS_UNINHERITED_VIP preference and refreshes both the logged-in and
 * not-logged-in VIP information. On any other ret, or on any exception, the flag is left as it was
 * and the failure is only logged.
 */
package com.pelrofen.camcard.fragment;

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

final class InheritVipTask implements Runnable{
    final String accountToken;
    final SharedPreferences preferences;
    final Context context;

    InheritVipTask(String _accountToken, SharedPreferences preferences, Context context){
        accountToken = _accountToken;
        this.preferences = preferences;
        this.context = context;
    }
    @Override
    public void run() {
        try {
            String inheritResult = TianShuAPI.inheritVip(accountToken);
            ApiContent result = new CommonApiContent(new JSONObject(inheritResult));
            Util.logDebug("LoginAccountActivity", "inherit vip result ret = " + result.ret + " err =  " + result.err);
            // Only ret 0 counts as success. Any other value logs ret and err and changes nothing.
            if (result.ret == 0) {
                // commit() writes synchronously, so the flag is stored before the VIP refresh
                // calls begin.
                preferences
                        .edit()
                        .putBoolean("IF_HAS_UNINHERITED_VIP", false)
                        .commit();
                VipAccountManager.getInstance(context).refreshVipInfo(context);
                VipAccountManager.getInstance(context).refreshUnloginVipInfo(context);
            }
        } catch (TianShuException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Util.logDebug("LoginAccountActivity", "inherit vip exception");
        }
    }
}
