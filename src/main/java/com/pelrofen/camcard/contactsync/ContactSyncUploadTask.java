package com.pelrofen.camcard.contactsync;

import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.contactsync.ContactSyncBean;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Backs the device contacts up: they go up as zipped UTF-8 JSON in Base64, the form a download
 * gives back. Ends with 22 (done) or 23 (failed).
 */
class ContactSyncUploadTask implements Runnable {
    private final ContactSyncActivity activity;

    ContactSyncUploadTask(ContactSyncActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            String json = JSON.toJSONString(activity.syncHelper.getLocalContacts());
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            GZIPOutputStream zip = new GZIPOutputStream(bytes);
            zip.write(json.getBytes("UTF-8"));
            zip.close();
            ContactSyncBean bean = TianShuAPI.uploadContactSync(
                    Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP), activity.contactCount);
            activity.syncHandler.sendEmptyMessage(bean != null && bean.ret == 0 ? 22 : 23);
        } catch (Exception e) {
            e.printStackTrace();
            activity.syncHandler.sendEmptyMessage(23);
        }
    }
}
