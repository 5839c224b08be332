package com.pelrofen.camcard;

import android.os.Process;
import android.preference.PreferenceManager;

import com.pelrofen.camcard.discoverymodule.utils.CamCardSchemeUtil;

class ClearSearchContentTask implements Runnable {
    final BcrFirstLaunchGuide guide;

    ClearSearchContentTask(BcrFirstLaunchGuide guide) {

        this.guide = guide;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // The flag is removed only when rebuildSearchContent returns true. Otherwise it stays for a
        // later run.
        if (CamCardSchemeUtil.rebuildSearchContent(guide)) {
            PreferenceManager.getDefaultSharedPreferences(guide).edit()
                    .remove("key_update_search_content").commit();
        }
    }
}
