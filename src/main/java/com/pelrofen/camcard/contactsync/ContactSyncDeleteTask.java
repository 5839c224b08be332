/*
 * Runs on a worker thread and asks the server to delete the sync snapshot identified by the detail
 * activity's history version, then reports the outcome to the activity's handler.
 */
package com.pelrofen.camcard.contactsync;

import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.imhttp.Stoken;

class ContactSyncDeleteTask implements Runnable {
    final ContactSyncDeleteConfirmListener owner;

    ContactSyncDeleteTask(ContactSyncDeleteConfirmListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            Stoken stoken = TianShuAPI.deleteContactSync(owner.activity.history.version);
            // Only a non-null reply with ret 0 counts as success and posts message 7, which closes
            // the screen. A null reply, any other ret, or a thrown exception posts message 4.
            if (null != stoken && stoken.ret == 0) {
                owner.activity.handler.sendEmptyMessage(7);
            } else {
                owner.activity.handler.sendEmptyMessage(4);
                return;
            }
        } catch (Exception e) {
            owner.activity.handler.sendEmptyMessage(4);
            e.printStackTrace();
        }
    }
}
