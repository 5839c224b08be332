/*
 * Reads the backup history from the server on whatever thread runs it and copies its premium and
 * normal upload limits into the shared static fields of ContactUploadLimits, so later readers of
 * those fields see the server's values.
 */
package com.pelrofen.camcard.contactsync;

import com.alibaba.fastjson.JSON;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.contactsync.ContactHistoryBean;

/** Takes the backup limits the server gives; a missing number keeps the current limit. */
class ContactUploadLimitLoader implements Runnable {
    private final ContactSyncActivity activity;

    ContactUploadLimitLoader(ContactSyncActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // If the query or the parsing fails, the exception is caught below and only printed,
            // so both limits stay as they were.
            ContactHistoryBean bean = JSON.parseObject(TianShuAPI.queryContactHistory(""), ContactHistoryBean.class);
            if (bean != null && bean.data != null) {
                if (bean.data.vip_user_upload_num != null) {
                    ContactUploadLimits.vipUserUploadNum = bean.data.vip_user_upload_num;
                }
                if (bean.data.normal_user_upload_num != null) {
                    ContactUploadLimits.normalUserUploadNum = bean.data.normal_user_upload_num;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
