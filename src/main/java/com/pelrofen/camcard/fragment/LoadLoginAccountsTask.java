/*
 * Queries the TianShu service for accounts used on this device, keyed by BcrApplication.deviceId
 * and the ANDROID_ID setting, and traces how many came back. It collects the non-empty account
 * names whose login_way is account-mobile or account-email. It then posts them, along with the
 * first entry's login_way, to the UI thread through LoginAccountRetryTask. Failures trace an
 * interface value of 0 with a count of 0.
 */
package com.pelrofen.camcard.fragment;

import android.provider.Settings;
import android.text.TextUtils;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LoadLoginAccountsTask implements Runnable {

    final LoginAccountFragment fragment;

    LoadLoginAccountsTask(LoginAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            // getActivity() is dereferenced at once. If the fragment is detached, the
            // NullPointerException lands in the generic catch below.
            String icdid = Settings.System.getString(fragment.getActivity().getContentResolver(),
                    Settings.System.ANDROID_ID);

            String result = TianShuAPI.queryLoginAccounts(BcrApplication.deviceId, null, null, icdid);
            // The reply must be a JSON array, otherwise JSONException takes the failure trace
            // path.
            JSONArray array = new JSONArray(result);
            LogAgent.trace("CCAccountsLogin", "show_account_info", LogAgent.json().add("interface", 1).add("account_num", array.length()).get());
            List<String> accountHistotys = new ArrayList<String>();

            String accounts[] = new String[array.length()];
            // Stays empty when the array is empty.
            String firsthistory = "";
            for (int i = 0, len = array.length(); i < len; i++) {
                JSONObject json = array.getJSONObject(i);
                String way = json.optString("login_way");
                // The first entry's login_way is recorded whatever its type.
                if (i == 0) {
                    firsthistory = way;
                }
                if ("account-mobile".equals(way) || "account-email".equals(way)) {
                    // Blank accounts are skipped and duplicates are kept. For example,
                    // [{"login_way":"account-mobile","account":"a"},{"login_way":"other"}] gives
                    // the list [a] and first way account-mobile.
                    if (!TextUtils.isEmpty(json.optString("account")))
                        accountHistotys.add(json.optString("account"));
                }
            }
            // Checked again because the fragment may detach during the request. In that case the
            // results are dropped.
            if (fragment.getActivity() != null)
                fragment.getActivity().runOnUiThread(new LoginAccountRetryTask(this, accountHistotys, firsthistory));
        } catch (JSONException | TianShuException e) {
            LogAgent.trace("CCAccountsLogin", "show_account_info", LogAgent.json().add("interface", 0).add("account_num", 0).get());
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
