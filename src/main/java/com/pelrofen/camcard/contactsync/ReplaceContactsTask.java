package com.pelrofen.camcard.contactsync;

import com.pelrofen.camcard.Util;

import java.util.List;

/**
 * Replaces the device's contacts with the downloaded backup on a worker thread. It first records
 * the lookup keys of the existing local contacts, then saves activity.contacts, and only after a
 * successful save deletes the recorded contacts. Handler messages mark the steps: 4 after the keys
 * are read, 9 after the save, 7 when done, and 5 on a failed save or any exception.
 */
class ReplaceContactsTask implements Runnable {
    final ContactSyncHistoryActivity activity;

    ReplaceContactsTask(ContactSyncHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // The keys are read before the save, so the list holds only the older contacts and the
            // newly saved ones are not deleted.
            List<String> deleteList = activity.syncManager.getLocalLookupKeys( activity );
            activity.handler.sendEmptyMessage( 4 );
            if (activity.syncManager.saveContacts( activity.contacts, activity )) {
                activity.handler.sendEmptyMessage( 9 );
                // With no older contacts, the delete is skipped but message 7 is still sent, so
                // completion is signalled the same way in both cases.
                if (deleteList != null && deleteList.size() > 0) {
                    activity.syncManager.deleteLocalContacts( activity, activity, deleteList);
                    activity.handler.sendEmptyMessage( 7 );
                } else {
                    activity.handler.sendEmptyMessage( 7 );
                }
            } else {
                activity.handler.sendEmptyMessage( 5 );
            }
        } catch (Exception e) {
            Util.error( activity.TAG, "replace error:" + e.toString() );
            e.printStackTrace();
            activity.handler.sendEmptyMessage( 5 );
        }
    }
}
