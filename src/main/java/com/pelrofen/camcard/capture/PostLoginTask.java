package com.pelrofen.camcard.capture;

import android.content.Context;

import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.gcm.GCMUtils;

final class PostLoginTask implements Runnable {
    final Context context;

    PostLoginTask(Context context) {
        this.context = context;
    }

    public void run() {
        // The cloud-check balance is queried on this thread, and only when cloud cost is available.
        // The GCM id is always sent.
        if (CloudUtil.isCloudCostAvailable(this.context)) {
            CloudUtil.queryDpsBalance(this.context);
        }

        GCMUtils.sendGcmId2Server(this.context, true);
    }
}
