/*
 * Runs start-up work in the background after the first-launch guide. At low priority it starts a
 * grayscale check and calls syncFullCode if mHasFullCode is false. When the full code is present,
 * it runs one-time migrations and cleanups, each guarded by a preference flag, and then starts
 * automatic sync. In every case it then checks the cloud status of all cards, uploads info for
 * users who are not logged in, asks the guide to open the update flow and sends pending feedback
 * and reports. Last, it trims duplicate avatar sync records. Each one-time step writes its flag
 * afterwards, so later runs skip it.
 */
package com.pelrofen.camcard;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import app.util.AppUtils;
import com.pelrofen.camcard.main.message.MessageContract;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.tmpmsg.CloudService;
import com.pelrofen.tmpmsg.cloud.CloudStatusTask;
import com.pelrofen.tmpmsg.robot.FeedbackFileManager;
import com.pelrofen.tmpmsg.robot.RobotMessageUtil;
import com.pelrofen.tsapp.service.ChannelService;
import com.pelrofen.tsapp.sync.SyncService;
import com.pelrofen.util.UploadInfoUtil;

import java.util.ArrayList;

class FirstLaunchInitTask implements Runnable {
    final Context context;
    final BcrFirstLaunchGuide guide;

    FirstLaunchInitTask(BcrFirstLaunchGuide bcrFirstLaunchGuide, Context context) {
        this.guide = bcrFirstLaunchGuide;
        this.context = context;
    }

    @Override
    public void run() {
        // Priority 10 is Process.THREAD_PRIORITY_BACKGROUND, so this long task yields to the UI
        // thread.
        android.os.Process.setThreadPriority(10);
        BcrApplication bcrApplication = (BcrApplication) this.context.getApplicationContext();
        new GrayscaleCheckThread(bcrApplication).start();
        // A failed syncFullCode is only logged; if mHasFullCode is still false afterwards, the
        // whole migration and sync block below is skipped.
        if (!bcrApplication.mHasFullCode) {
            try {
                bcrApplication.syncFullCode();
            } catch (Exception e) {
                Util.d("BcrFirstLaunchGuide", AppUtils.newBuilderOf("login failed! e=").append(e.getMessage()).toString());
            }
        }
        AppUtils.logBuilderFlag(AppUtils.newBuilderOf("app.mIsLoginSuccess="), bcrApplication.mHasFullCode, "BcrFirstLaunchGuide");
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        if (bcrApplication.mHasFullCode) {
            // The cloud status task runs on its own thread, and only for logged-in users in a
            // cloud cost region.
            if (!Util.isNotLoggedIn(bcrApplication) && CloudUtil.isInCloudCostRegion(bcrApplication)) {
                new Thread(new CloudStatusTask(bcrApplication)).start();
            }
            // One-time move of deep-search messages (type 9) into the notify table
            if (!defaultSharedPreferences.getBoolean("KEY_MIGRATION_DEEP_SEARCH_DATA", false)) {
                ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                // The projection order sets the indexes read below: 0 msg_id, 1 time, 2
                // user_read_time, 3 status, 4 data1, then 5 to 7 data2 to data4.
                Cursor messageCursor = bcrApplication.getContentResolver().query(MessageContract.CONTENT_URI, new String[]{"msg_id", "time", "user_read_time", "status", "data1", "data2", "data3", "data4"}, "type=9", null, null);
                if (messageCursor != null) {
                    while (messageCursor.moveToNext()) {
                        String msgId = messageCursor.getString(0);
                        long time = messageCursor.getLong(1);
                        int status = messageCursor.getInt(3);
                        long userReadTime = messageCursor.getLong(2);
                        String data2 = messageCursor.getString(5);
                        String data3 = messageCursor.getString(6);
                        String data4 = messageCursor.getString(7);
                        // The old msg_id is stored as data1 of the new notify row.
                        ContentValues contentValuesOf = AppUtils.contentValuesOf("data1", msgId);
                        contentValuesOf.put("time", Long.valueOf(time));
                        contentValuesOf.put("status", Integer.valueOf(status));
                        // Any positive read time gives process_status 1; a read time of 0 gives 0.
                        contentValuesOf.put("process_status", Integer.valueOf(userReadTime > 0 ? 1 : 0));
                        // The old data1 picks the new type: 43 maps to 1043, and any other value,
                        // such as 44, maps to 1044.
                        contentValuesOf.put("type", Integer.valueOf(messageCursor.getInt(4) == 43 ? 1043 : 1044));
                        contentValuesOf.put("data2", data2);
                        contentValuesOf.put("data3", data3);
                        contentValuesOf.put("data4", data4);
                        operations.add(ContentProviderOperation.newInsert(CardContract.Notify.CONTENT_URI).withValues(contentValuesOf).build());
                    }
                    messageCursor.close();
                }
                try {
                    // applyBatch is skipped when nothing was found; otherwise all rows are
                    // inserted in a single batch call.
                    if (operations.size() > 0) {
                        bcrApplication.getContentResolver().applyBatch(CardContract.AUTHORITY, operations);
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                // The delete and the flag follow the batch, so the type 9 rows leave the message
                // table and later launches skip this block.
                bcrApplication.getContentResolver().delete(MessageContract.CONTENT_URI, "type=9", null);
                AppUtils.putBooleanPref(defaultSharedPreferences, "KEY_MIGRATION_DEEP_SEARCH_DATA", true);
            }
            try {
                // Waits five seconds on this background thread before the card cleanup and the
                // sync start.
                Thread.sleep(5000);
            } catch (InterruptedException e3) {
                e3.printStackTrace();
            }
            // Runs once: removes cards with cardtype 0 that have no sync_cid.
            if (!defaultSharedPreferences.getBoolean("KEY_HAD_DELETED_NULL_VCF", false)) {
                bcrApplication.getContentResolver().delete(ProviderSyncHelper.CardsColumns.CONTENT_URI, "cardtype=0 AND sync_cid is null", null);
                AppUtils.putBooleanPref(defaultSharedPreferences, "KEY_HAD_DELETED_NULL_VCF", true);
            }
            Intent intent = new Intent(bcrApplication, SyncService.class);
            intent.setAction("com.pelrofen.camcard_SYNC_AUTO");
            // Auto sync starts only on the full-code path; the steps below run either way.
            ChannelService.startServiceSafely(bcrApplication, intent);
        }
        CloudService.getInstance().checkAllCardsCloudStatus(false);
        if (Util.isNotLoggedIn(bcrApplication)) {
            UploadInfoUtil.upload(bcrApplication);
        }
        // This call back into the guide runs on the worker thread, not the UI thread.
        this.guide.openUpdateApp();
        if (FeedbackFileManager.hasFeedbackFile(this.guide.getApplication())) {
            RobotMessageUtil.feedback2ServerInBackground(this.guide.getApplicationContext());
        }
        ReportLogActivity.checkPendingReport(bcrApplication);
        // Keep only one sync-state record for the own card's avatar file
        if (defaultSharedPreferences.getBoolean("key_fix_bigAvatarManyRecords_bug2", true)) {
            Cursor avatarCursor = bcrApplication.getContentResolver().query(ProviderSyncHelper.FileSyncStateColumns.CONTENT_URI, new String[]{"_id"}, "file_uid=?", new String[]{"mycard_avatar.jpg"}, null);
            if (avatarCursor != null) {
                // With two or more rows, the first row's _id is kept and every other
                // mycard_avatar.jpg row is deleted; for example, ids 5, 8 and 9 with 5 first leave
                // only 5.
                if (avatarCursor.getCount() > 1) {
                    if (avatarCursor.moveToFirst()) {
                        int deleted = bcrApplication.getContentResolver().delete(ProviderSyncHelper.FileSyncStateColumns.CONTENT_URI, AppUtils.concatStringLong("file_uid='mycard_avatar.jpg' AND _id!=", avatarCursor.getLong(0)), null);
                        Util.d("InitUtil", "fixBigAvatarManyRecordsBug delete " + deleted + " records!");
                    }
                } else {
                    Util.d("InitUtil", "fixBigAvatarManyRecordsBug getCount<=1!");
                }
                avatarCursor.close();
            }
            // The flag defaults to true, so this check runs once and is then switched off, even
            // when the cursor was null.
            AppUtils.putBooleanPref(defaultSharedPreferences, "key_fix_bigAvatarManyRecords_bug2", false);
        }
    }
}
