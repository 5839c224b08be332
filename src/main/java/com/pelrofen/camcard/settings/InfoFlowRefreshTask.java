/*
 * Fetches the not-to-see user list from the server and writes it to the cache, posting nothing to
 * any screen.
 */
package com.pelrofen.camcard.settings;

import com.pelrofen.camcard.infoflow.api.InfoFlowApi;
import com.pelrofen.camcard.infoflow.cache.InfoFlowCacheManager;

class InfoFlowRefreshTask implements Runnable {
    InfoFlowRefreshTask(BlackTAInfoFlowActivity activity) {
    }

    @Override
    public void run() {
        InfoFlowCacheManager.getInstance().saveNoSeeUsers(InfoFlowApi.getNotToSeeUserList());
    }
}
