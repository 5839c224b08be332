/*
 * Background job that refreshes two caches for the discovery module. It first sends the cached
 * navigation bar's timestamp, or 0 when nothing usable is cached, to the server and caches the
 * reply only if it is OK and has navigation bar content. It then refetches the industry list once
 * more than seven days have passed, writing it to industry.json and storing the fetch time in
 * preferences.
 */
package com.pelrofen.camcard.discoverymodule;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelrofen.camcard.discoverymodule.utils.CompanyCacheUtil;
import com.pelrofen.tianshu.connection.ConnectionApi;
import com.pelrofen.tianshu.connection.IndustryList;
import com.pelrofen.tianshu.enterpriseinfo.EnterpriseInfoApi;
import com.pelrofen.tianshu.enterpriseinfo.NavigationBarResult;

import org.json.JSONException;

class NavigationDataLoader implements Runnable {
    final Context context;
    final SharedPreferences preferences;

    NavigationDataLoader(DiscoveryApplication application, Context context, SharedPreferences preferences) {
        this.context = context;
        this.preferences = preferences;
    }

    @Override
    public void run() {
        long timestamp = 0;
        NavigationBarResult result = CompanyCacheUtil.getNavigationBarResult(context);
        // A cached result with empty navigation bar content is treated like no cache, so timestamp
        // 0 is sent.
        if (result != null && result.data != null && !TextUtils.isEmpty(result.data.navigationbar)) {
            timestamp = result.data.timestamp;
        }
        result = EnterpriseInfoApi.getInstance().getNavigationBar(timestamp);
        if (result != null && result.isOk() && result.data != null && !TextUtils.isEmpty(result.data.navigationbar)) {
            CompanyCacheUtil.saveNavigationBarResult(context, result);
        }

        //初始化行业列表
        long longData = preferences.getLong("load_inudstry_list_time", 0);
        // 7*24*60*60*1000L is 604,800,000 ms; the default of 0 makes a first run always fetch, and
        // a failed fetch leaves the stored time unchanged so the next run tries again.
        if (System.currentTimeMillis() - longData > 7 * 24 * 60 * 60 * 1000L) {
            try {
                IndustryList industryList = ConnectionApi.getInstance().getIndustryList();
                if (industryList != null && industryList.code == 0) {
                    CompanyCacheUtil.writeCacheFile(context.getApplicationContext(), "industry.json", industryList.toJSONObject().toString());
                    preferences.edit().putLong("load_inudstry_list_time", System.currentTimeMillis()).commit();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
