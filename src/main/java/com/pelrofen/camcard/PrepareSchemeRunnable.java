package com.pelrofen.camcard;

import android.os.Process;

import com.pelrofen.camcard.discoverymodule.utils.CamCardSchemeUtil;

class PrepareSchemeRunnable implements Runnable {
    final BcrFirstLaunchGuide guide;

    PrepareSchemeRunnable(BcrFirstLaunchGuide guide) {

        this.guide = guide;
    }

    @Override
    public void run() {
        // Background priority. Unlike ClearSearchContentTask, the result of the rebuild is ignored.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        CamCardSchemeUtil.rebuildSearchContent(guide);
    }
}
