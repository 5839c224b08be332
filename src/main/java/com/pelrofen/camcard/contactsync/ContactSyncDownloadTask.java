/*
 * Fetches one contact-sync snapshot by id on a worker thread, decodes it and hands the parsed
 * contacts to the detail activity through loadContacts. Progress goes to the handler as message 1
 * (unzipping) and 2 (sorting). A non-zero ret, a null reply or any exception while decoding posts
 * 6, so the empty view is shown.
 */
package com.pelrofen.camcard.contactsync;

import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.contactsync.data.ContactSyncData;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.contactsync.ContactDownloadBean;

import java.util.ArrayList;
import java.util.List;

class ContactSyncDownloadTask implements Runnable {
    final ContactSyncDetailActivity activity;
    final int syncId;

    ContactSyncDownloadTask(ContactSyncDetailActivity activity, int syncId) {
        this.activity = activity;
        this.syncId = syncId;
    }

    @Override
    public void run() {
        ContactDownloadBean bean = TianShuAPI.downloadContactSync(syncId);

        try {
            List list = new ArrayList();
            List parsed;
            if (null != bean && bean.ret == 0) {
                activity.handler.sendEmptyMessage(1);

                // The payload is Base64 text without line wrapping. It is decoded to bytes,
                // unzipped into a UTF-8 JSON string, and parsed as an array of ContactSyncData.
                parsed = JSON.parseArray(ChatHelper.unzipToString(Base64.decode(bean.data, Base64.NO_WRAP),"UTF-8"),
                        ContactSyncData.class);

                activity.handler.sendEmptyMessage(2);
                list.addAll(parsed);

                if (list.size() >= 0) {
                    activity.loadContacts(list);
                } else {
                    activity.handler.sendEmptyMessage(6);
                }
            } else {
                activity.handler.sendEmptyMessage(6);
            }
        } catch (Exception e) {
            activity.handler.sendEmptyMessage(6);
            e.printStackTrace();
        }
    }
}
