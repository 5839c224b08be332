package com.pelrofen.camcard.capture;

import android.content.Context;

import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.gcm.GCMUtils;
import com.pelrofen.tmpmsg.request.RequestTask;

final class PostLoginTask implements Runnable {
    final Context context;

    PostLoginTask(Context context) {
        this.context = context;
    }

    public void run() {
        // RequestTask runs synchronously on this thread and only when cloud cost is available. The
        // GCM id is always sent.
        if (CloudUtil.isCloudCostAvailable(this.context)) {
            new RequestTask(this.context).run();
        }

        GCMUtils.sendGcmId2Server(this.context, true);
    }
}
