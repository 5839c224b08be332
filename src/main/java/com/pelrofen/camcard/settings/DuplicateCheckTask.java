/*
 * Counts duplicate contact groups and turns the result into app state: a check counter, a red-dot
 * flag, an assistant notice, a per-account last-check time and a callback to the current screen.
 * When duplicates exist, it builds an assistant message that carries the count and saves it
 * together with the id of any earlier duplicate notice. When there are none, it deletes notices
 * whose data5 is 1. The caller supplies the counter's current value and the time to record.
 */
package com.pelrofen.camcard.settings;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import app.util.AppUtils;
import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.assistant.AssistantUtil;
import com.pelrofen.camcard.main.fragments.PeopleFragment;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.nativelib.ContactMerger;
import com.pelrofen.tianshu.IdGenerator;
import com.pelrofen.tianshu.message.data.AssistantMessage;
import com.pelrofen.util.MessageUtil;

final class DuplicateCheckTask implements Runnable {
    final int checkCount;
    final SharedPreferences preferences;
    final Application appContext;
    final long accountId;
    final long lastCheckTime;

    DuplicateCheckTask(Application application, SharedPreferences sp, int checkCount, long accountId, long lastCheckTime) {
        this.appContext = application;
        this.preferences = sp;
        this.checkCount = checkCount;
        this.accountId = accountId;
        this.lastCheckTime = lastCheckTime;
    }


    @Override
    public void run() {
        int count = ContactMerger.getDuplicateGroupCount(appContext);
        Log.e("MergeContactUtil", "  getDuplicateGroupCount  " + count);
        // The counter only grows on runs that find duplicates; e.g. checkCount 2 with 3 groups
        // stores 3, while 0 groups leaves it unchanged.
        if (count > 0) {
            preferences.edit().putInt("KEY_CHECK_DUPLICATE_TIMES", checkCount + 1).commit();
        }
        MergeContactUtil.saveDuplicateRedDotFlag(appContext, count > 0);
        if (count > 0) {
            Context context = appContext;
            ContentResolver cr = context.getContentResolver();
            // Finds an earlier duplicate notice (type 1051, data5 1); the first row's _id, or -1
            // when no row matches or the cursor is null, is handed to saveAssistantMessage.
            Cursor cursor = cr.query(CardContract.Notify.CONTENT_URI, new String[]{"_id", "time"}, "type=1051 AND data5=1", null, null);
            long notifyId = -1;
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    notifyId = cursor.getLong(0);
                }
                cursor.close();
            }
            AssistantMessage message = new AssistantMessage(null);
            message.timestamp = System.currentTimeMillis();
            message.expire = Long.MAX_VALUE;
            message.content = new AssistantMessage.Content(null);
            message.content.desc = context.getString(R.string.cc_assistant_duplicate_contacts_dound);
            message.content.summary_l1 = context.getString(R.string.cc_assistant_duplicate_resolving_tips, count);
            message.content.button = 0;
            message.content.delete = 0;
            message.content.disappear = 1;
            message.content.skip_type = 0;
            message.content.skip_url = "101";
            message.content.type = 1;
            message.uuid = IdGenerator.generateUuid();
            // The timestamp goes in as seconds; e.g. 123456 ms becomes 123.
            MessageUtil.saveAssistantMessage(context, notifyId, message, "", message.timestamp / 1000, 0);
            CloudUtil.sendMsgBehavior(context, 120014, null, message.uuid, message.content.type);
        } else {
            AssistantUtil.deleteByData5(appContext, 1);
        }
        // The key has the account id appended, so each account keeps its own last-check time; it
        // is written whether or not duplicates were found.
        preferences.edit().putLong(AppUtils.newBuilderOf("KEY_LAST_CHECK_MERGE_CONTACT").append(accountId).toString(), lastCheckTime).commit();
        // The cast assumes the application object is a BcrApplication.
        Activity activity = ((BcrApplication) appContext).getCurrentActivity();
        if(count>0){
            LogAgent2.logEvent(101020);

        }
        // Only a current activity that implements PeopleFragment.ConfirmListener is told whether
        // duplicates were found.
        if (activity != null && activity instanceof PeopleFragment.ConfirmListener) {
            ((PeopleFragment.ConfirmListener) activity).onConfirm(count > 0);
        }
    }
}
