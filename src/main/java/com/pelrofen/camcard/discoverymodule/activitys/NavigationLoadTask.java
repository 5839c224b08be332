/*
 * Runs off the UI thread to load the first-level navigation bar, preferring the cached result over
 * the network. A usable cached bar is parsed and sent as 258, with no progress shown. Otherwise
 * the task sends 256, fetches the bar, saves and sends any usable result as 258, and ends with 257
 * so the progress dialog is dismissed.
 */
package com.pelrofen.camcard.discoverymodule.activitys;

import android.os.Message;
import android.text.TextUtils;

import com.pelrofen.camcard.discoverymodule.utils.CompanyCacheUtil;
import com.pelrofen.camcard.discoverymodule.utils.Util;
import com.pelrofen.tianshu.enterpriseinfo.EnterpriseInfoApi;
import com.pelrofen.tianshu.enterpriseinfo.NavigationBarResult;

class NavigationLoadTask implements Runnable {

    private final FirstLevelNavigationListActivity activity;

    NavigationLoadTask(FirstLevelNavigationListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        //先加载缓存
        NavigationBarResult cacheResult = CompanyCacheUtil.getNavigationBarResult(activity);
        // The cache counts only if it has data and a non-empty navigationbar string. Returning
        // here skips the network, so a cached bar is not refreshed by this task.
        if (cacheResult != null && cacheResult.data != null && !TextUtils.isEmpty(cacheResult.data.navigationbar)) {
            Util.NavigationBarInfo info = Util.parseNavigationBarInfo(cacheResult.data.navigationbar);
            Message msg = activity.handler.obtainMessage(258, info);
            activity.handler.sendMessage(msg);
            return;
        }

        //缓存无效时加载网络数据
        activity.handler.sendEmptyMessage(256);
        NavigationBarResult result = EnterpriseInfoApi.getInstance().getNavigationBar(0L);
        if (result != null && result.isOk()) {
            // Only a result that is ok and carries a non-empty bar is cached and shown. Any other
            // result just hides the progress.
            if (result.data != null && !TextUtils.isEmpty(result.data.navigationbar)) {
                CompanyCacheUtil.saveNavigationBarResult(activity, result);
                Util.NavigationBarInfo info = Util.parseNavigationBarInfo(result.data.navigationbar);
                Message msg = activity.handler.obtainMessage(258, info);
                activity.handler.sendMessage(msg);
            }
        }
        // This is reached on both the success and failure paths, so the dialog shown by 256 is
        // always dismissed.
        activity.handler.sendEmptyMessage(257);
    }
}
