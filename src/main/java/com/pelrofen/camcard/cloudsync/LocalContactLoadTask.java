/*
 * Looks up a locally stored copy of a synced card and, when one exists, loads it into the detail
 * activity and marks the activity as syncing; when none exists it falls back to uploading the
 * vCard or fetching the card image. With fetchByCardId the card is rebuilt from its contact data
 * rows into syncCardData; otherwise it is loaded by contact id into cachedCardData. Each success
 * path sets activity.cardId and isSyncing, sends message 1 to uiHandler and then calls
 * reloadSavedCard.
 */
package com.pelrofen.camcard.cloudsync;

import android.database.Cursor;
import android.text.TextUtils;

import com.pelrofen.camcard.cardinfo.data.CardInfoData;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.tsapp.sync.ECardSyncHelper;

class LocalContactLoadTask implements Runnable {

    final SalesForceCardDetailActivity activity;

    final boolean fetchByCardId;

    final String cardId;

    LocalContactLoadTask(SalesForceCardDetailActivity activity, boolean fetchByCardId, String cardId) {
        this.activity = activity;
        this.fetchByCardId = fetchByCardId;
        this.cardId = cardId;
    }

    @Override
    public void run() {
        if (fetchByCardId) {
            String salesforceId = cardId.substring(0, cardId.indexOf(""));
            if (!TextUtils.isEmpty(salesforceId)) {
                long id = activity.findCardIdBySyncCid(activity, salesforceId);
                // Only an id above 0 is treated as a matching local card.
                if (id > 0) {
                    //找到对应的名片ID
                    activity.cardId = id;
                    // cardId is set before the query, so it stays updated even if the cursor comes
                    // back null and the method returns.
                    String selection = "contact_id=" + id;
                    Cursor cursor = activity.getContentResolver().query(
                            ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, null, selection, null,
                            "content_mimetype ASC, case when data2=2 then 0 when data2=3 then 1 else 2 end");
                    if (cursor == null) {
                        return;
                    } else {
                        CardInfoData card = ECardSyncHelper.buildCardFromCursor(activity, cursor, true);
                        activity.syncCardData = card;
                        cursor.close();
                        // isSyncing is set before message 1 goes out, and the upload and fetch
                        // fallbacks both check it.
                        activity.isSyncing = true;
                        activity.uiHandler.sendEmptyMessage(1);
                        activity.reloadSavedCard();
                    }
                } else {
                    // Skips the upload when an earlier load has already set isSyncing.
                    if (!activity.isSyncing) {
                        activity.uploadVcf(activity.vcfIdOrUid);
                    }
                    return;
                }
            } else {
                return;
            }
        } else {
            try {
                long id = activity.findCardIdBySyncCid(activity, cardId);
                if (id > 0) {
                    activity.cachedCardData = ECardSyncHelper.loadCardByContactId(activity, id);
                    if (activity.cachedCardData != null) {
                        activity.isSyncing = true;
                        activity.cardId = id;
                        activity.uiHandler.sendEmptyMessage(1);
                        activity.reloadSavedCard();
                    } else {
                        if (!activity.isSyncing) {
                            activity.fetchCardImage(activity.vcfIdOrUid);
                        }
                    }
                } else {
                    if (!activity.isSyncing) {
                        activity.fetchCardImage(activity.vcfIdOrUid);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
