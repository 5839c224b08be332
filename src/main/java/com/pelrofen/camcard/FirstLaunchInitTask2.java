/*
 * Background start-up work for the first-launch guide: it refreshes the start picture, then sets
 * up the GCM service and sends its id to the server, in that order.
 */
package com.pelrofen.camcard;

import android.content.Context;
import android.os.Process;

import app.startpicture.ExpandUtil;

import com.pelrofen.gcm.GCMUtils;

class FirstLaunchInitTask2 implements Runnable {
    final BcrFirstLaunchGuide guide;
    final Context context;

    FirstLaunchInitTask2(BcrFirstLaunchGuide guide, Context context) {

        this.guide = guide;
        this.context = context;
    }

    @Override
    public void run() {
        // The priority applies to the thread that calls run, so this runnable belongs on a worker
        // thread; on the main thread it would lower UI priority.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        BcrApplication bgContext = (BcrApplication) context.getApplicationContext();
        ExpandUtil.updateStartPicture(guide.getApplicationContext());
        GCMUtils.initGcmService(bgContext);
        GCMUtils.sendGcmId2Server(bgContext, true);
    }
}
