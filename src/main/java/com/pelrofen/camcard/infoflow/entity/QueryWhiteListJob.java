/*
 * Asks InfoFlowApi for the info flow white list status. On a successful response, status 1 counts
 * as in the list and any other value as not. The flag is stored in InfoFlowCacheManager and passed
 * to WebViewFragment.ignoreCode as 1 or 0. doExecute returns true whether or not the response
 * succeeded.
 */
package com.pelrofen.camcard.infoflow.entity;

import android.app.Application;

import app.cloud.BackgroundWorkService;

import com.pelrofen.camcard.infoflow.api.InfoFlowApi;
import com.pelrofen.camcard.infoflow.cache.InfoFlowCacheManager;
import com.pelrofen.tianshu.infoflow.InfoFlowInWhiteList;
import com.pelrofen.webview.WebViewFragment;

public class QueryWhiteListJob extends BackgroundWorkService.Job {
	public QueryWhiteListJob(String userId) {
        super(userId);
	}

    @Override
    public boolean doExecute(Object object, Application application) {
        String uuid = (String)object;
        InfoFlowInWhiteList whiteList = InfoFlowApi.getInfoFlowWhiteList();
        if (whiteList.isSuccess()) {
            boolean inWhiteList = (whiteList.status == 1) ? true : false;
            InfoFlowCacheManager.getInstance().setInWhitelist(inWhiteList);
            WebViewFragment.ignoreCode(inWhiteList ? 1 : 0);
        }
        return true;
    }
}
