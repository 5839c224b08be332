/*
 * Queries the cloud backup history on a background thread, stores the total, the number of listed
 * entries and the first entry on the activity, then posts 24 so ContactSyncHandler shows them.
 */
package com.pelrofen.camcard.contactsync;

import com.alibaba.fastjson.JSON;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.contactsync.ContactHistoryBean;

/** Reads how many backups the cloud holds and the latest one (24). */
class ContactSyncCountLoader implements Runnable {
    private final ContactSyncActivity activity;

    ContactSyncCountLoader(ContactSyncActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            ContactHistoryBean bean = JSON.parseObject(TianShuAPI.queryContactHistory(""), ContactHistoryBean.class);
            // After a failed query or an exception nothing is stored and no message is sent, so
            // the screen keeps its old values.
            if (bean != null && bean.ret == 0 && bean.data != null) {
                activity.backupCount = bean.data.total;
                activity.historyCount = bean.data.history_list == null ? 0 : bean.data.history_list.length;
                // An empty or missing list leaves null, which hides the details row.
                activity.contactSyncHistory = activity.historyCount > 0 ? bean.data.history_list[0] : null;
                activity.syncHandler.sendEmptyMessage(24);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
