/*
 * Runs on a worker thread started by startRecover. It downloads the backup for one version,
 * decodes it into the activity's contacts, and then either starts the replace thread or reports
 * failure through the handler. A null reply or a nonzero ret sends message 3, while an empty
 * result or any exception inside the try sends 5.
 */
package com.pelrofen.camcard.contactsync;

import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.contactsync.data.ContactSyncData;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.contactsync.ContactDownloadBean;

import java.util.ArrayList;

class DownloadContactsTask implements Runnable {
    final ContactSyncHistoryActivity activity;
    final int version;

    DownloadContactsTask(ContactSyncHistoryActivity activity, int version) {
        this.activity = activity;
        this.version = version;

    }

    @Override
    public void run() {
        ContactDownloadBean bean = TianShuAPI.downloadContactSync(version);
        try {
            if (bean == null || bean.ret != 0) {
                activity.handler.sendEmptyMessage( 3 );
            } else {
                // contacts can be null here after an earlier run, because it is reassigned from
                // parseArray below and that result is itself checked for null.
                if (activity.contacts == null) {
                    activity.contacts = new ArrayList<>();
                }
                activity.contacts.clear();
                // bean.data is Base64 with no line breaks and decodes to zipped UTF-8 JSON, an array. This
                // assigns a new list, so contacts is no longer the list cleared above.
                activity.contacts = JSON.parseArray( ChatHelper.unzipToString( Base64.decode( bean.data, Base64.NO_WRAP ), "UTF-8" ), ContactSyncData.class );
                // An empty backup sends message 5, so no local contacts are replaced.
                if (activity.contacts == null || activity.contacts.size() <= 0) {
                    activity.handler.sendEmptyMessage( 5 );
                } else {
                    // The replace runs on yet another thread, and this one ends after starting it.
                    activity.startReplaceThread();
                }
            }
        } catch (Exception e) {
            Util.error( activity.TAG, "download List error:" + e.toString() );
            activity.handler.sendEmptyMessage( 5 );
            e.printStackTrace();
        }
    }
}
