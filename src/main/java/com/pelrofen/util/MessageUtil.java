/*
 * Stores, reads, marks and deletes message rows in two content-provider tables, the message list
 * at MessageContract and the notice table at CardContract.Notify, and posts system notifications
 * for incoming server messages. Each save method builds a ContentValues row, looks for an existing
 * row by a key column, and then either updates that row or inserts a new one, so a message
 * delivered twice is overwritten rather than duplicated. The status column carries read state and
 * status_process or process_status carries handled state; the mark methods flip these. The show
 * methods share the static lastNotifyTime, so a notification posted within five seconds of the
 * previous one gets no sound or vibration.
 */
package com.pelrofen.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.CardDpsMergeActivity;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardupdate.CardUpdateHelper;
import com.pelrofen.camcard.chat.ChatConstants;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.NotifySettingFragment;
import com.pelrofen.camcard.data.GroupOrderOrCollectCardList;
import com.pelrofen.camcard.entity.CardUpdateEntity;
import com.pelrofen.camcard.entity.KeyValuePair;
import com.pelrofen.camcard.main.message.MessageContract;
import com.pelrofen.camcard.message.entity.AssistantEntity;
import com.pelrofen.camcard.message.receiver.NotificationClickReceiver;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.jcard.JCardInfo;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.message.MsgChannelMsg;
import com.pelrofen.tianshu.message.data.AssistantMessage;
import com.pelrofen.tianshu.message.data.DeepSearchMessage;
import com.pelrofen.tianshu.message.data.DpsCardUpdateMessage;
import com.pelrofen.tianshu.message.data.NotifyPrivateMsgReceiverMessage;
import com.pelrofen.tianshu.message.data.NotifyPrivateMsgSenderMessage;
import com.pelrofen.tianshu.message.data.OperationMessageV2;
import com.pelrofen.tianshu.message.data.OperationMessageV2List;
import com.pelrofen.tianshu.message.data.PlainTextMessage;
import com.pelrofen.tianshu.message.data.RequestExchangeMessage;
import com.pelrofen.tmpmsg.robot.MsgFileDownloadEntity;
import com.pelrofen.tmpmsg.robot.RobotMessageUtil;
import com.pelrofen.webview.ShareUrls;
import com.pelrofen.webview.WebViewActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageUtil {

    /**
     * Marks every type 2 row whose data1 equals msgId as downloaded and sets its status back to 0
     * (unread), so a finished download shows up as new in the list.
     */
    public static void markMessageDownloaded(Context context, String msgId, String localPath) {
        ContentValues cv = new ContentValues();
        cv.put("data_is_download", 1);
        cv.put("status", 0);
        // data6 is only overwritten when a path is given; a null localPath leaves the stored value
        // as it was.
        if (localPath != null) {
            cv.put("data6", localPath);
        }
        context.getContentResolver().update(MessageContract.CONTENT_URI, cv,
                "type='2' AND data1=?", new String[] { msgId });
    }

    /**
     * Collects the type 2, sub type 1 rows whose file is downloaded but whose status_process is
     * still 0, in the order the query gives. These are the rows that markMessageProcessed later
     * sets to 1.
     */
    public static ArrayList<CardUpdateEntity> getDownloadedCardUpdates(Context context) {
        // Every selected row has status_process 0, so the first sort key has no effect and the
        // order is effectively newest time first.
        Cursor cursor = context.getContentResolver().query(MessageContract.CONTENT_URI, null,
                "type='2' AND robot_sub_type='1' AND data_is_download=1 AND status_process=" + 0, null,
                "status_process ASC,time DESC");
        ArrayList<CardUpdateEntity> results = new ArrayList<CardUpdateEntity>();
        // A null cursor yields an empty list rather than null, so callers can iterate the result
        // without a check.
        if (cursor != null) {
            CardUpdateEntity cardupdateMessage;
            int id_index = cursor.getColumnIndex("_id");
            int vcfFile_index = cursor.getColumnIndex("data_download_file");
            int msgId_index = cursor.getColumnIndex("msg_id");
            int data6_index = cursor.getColumnIndex("data6");
            int data1_index = cursor.getColumnIndex("data1");
            int status_index = cursor.getColumnIndex("status_process");

            int robot_file_name_index = cursor.getColumnIndex("robot_file_name");
            int robot_msg_name_index = cursor.getColumnIndex("robot_msg_name");
            int robot_person_id_index = cursor.getColumnIndex("robot_person_id");
            int robot_vcf_source_type_index = cursor
                    .getColumnIndex("robot_vcf_source_type");
            int robot_msg_id_index = cursor.getColumnIndex("robot_msg_id");
            int msg_channel_type_index = cursor.getColumnIndex("msg_channel_type");
            int sub_type_index = cursor.getColumnIndex("robot_sub_type");
            int time_index = cursor.getColumnIndex("time");
            int name_index = cursor.getColumnIndex("data4");
            while (cursor.moveToNext()) {
                cardupdateMessage = new CardUpdateEntity();
                cardupdateMessage.fileName = cursor.getString(vcfFile_index);
                cardupdateMessage.msgId = cursor.getString(msgId_index);
                cardupdateMessage.mUpdateDetail = cursor.getString(data6_index);
                cardupdateMessage.mVCF_ID = cursor.getString(data1_index);
                cardupdateMessage.process_status = cursor.getInt(status_index);
                cardupdateMessage.robot_file_name = cursor.getString(robot_file_name_index);
                cardupdateMessage.robot_folder_name = cursor.getString(robot_msg_name_index);
                cardupdateMessage.robot_person_id = cursor.getString(robot_person_id_index);
                cardupdateMessage.robot_vcf_type = cursor.getString(robot_vcf_source_type_index);

                cardupdateMessage.rowId = cursor.getLong(cursor.getColumnIndex("_id"));

                // Only type 2 rows are selected, so the type is set as a constant instead of being
                // read from the cursor.
                cardupdateMessage.msgType = "2";
                cardupdateMessage.robotSubType = cursor.getInt(sub_type_index);
                cardupdateMessage.robotMsgId = cursor.getString(robot_msg_id_index);

                cardupdateMessage.name = cursor.getString(name_index);
                results.add(cardupdateMessage);
            }
            cursor.close();
        }
        return results;
    }

    /**
     * Sets status_process to 1 on the single row with this _id and stamps time in seconds
     * (currentTimeMillis / 1000), so that row no longer matches the status_process=0 queries
     * above.
     */
    public static void markMessageProcessed(Context context, long id) {
        ContentValues cv = new ContentValues();
        cv.put("status_process", 1);
        cv.put("time", System.currentTimeMillis() / 1000);
        context.getContentResolver().update(MessageContract.CONTENT_URI, cv,
                "_id=" + id, null);
    }

    /**
     * Returns true when at least one row under the type-specific URI has status_process equal to
     * 1. A null cursor counts as zero rows and yields false.
     */
    public static boolean hasUnprocessedMessages(Context context, String messageType) {
        Uri uri = Uri.parse(MessageContract.TYPE_URI_PREFIX + messageType);
        Cursor cursor = context.getContentResolver().query(uri, new String[] { "_id" },
                "status_process=1", null, null);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count > 0;
    }

    /**
     * Unlike markMessageProcessed, this matches data1 across all message types, so every row that
     * shares the value is marked, with time again in seconds.
     */
    public static void markProcessedByData1(Context context, String data1) {
        ContentValues cv = new ContentValues();
        cv.put("status_process", 1);
        cv.put("time", System.currentTimeMillis() / 1000);
        context.getContentResolver().update(MessageContract.CONTENT_URI, cv, "data1=?",
                new String[] { data1 });
    }

    /**
     * Sets status to 1 (read) on every row of the given type in one update.
     */
    public static void markStatusByType(Context context, String type) {
        ContentValues cv = new ContentValues();
        cv.put("status", 1);
        context.getContentResolver().update(MessageContract.CONTENT_URI, cv,
                        "type=?", new String[] { type });

    }

    /**
     * Gathers rows of type 7 or 2 whose data_is_download is 0, so a downloader can fetch their
     * files. Rows marked by markMessageDownloaded drop out of this result.
     */
    public static ArrayList<MsgFileDownloadEntity> getPendingFileDownloads(Context context) {
        Cursor cursor = context.getContentResolver().query(MessageContract.CONTENT_URI, null,
                "data_is_download=0 AND type IN(7,2)", null, null);
        ArrayList<MsgFileDownloadEntity> results = new ArrayList<MsgFileDownloadEntity>();
        Util.info("MessageUtil", "cursor=" + cursor);
        if (cursor != null) {
            int msgId_index = cursor.getColumnIndex("msg_id");
            int robotMsgId_index = cursor.getColumnIndex("robot_msg_id");
            int robotPersonId_index = cursor.getColumnIndex("robot_person_id");
            int robotFileName_index = cursor.getColumnIndex("robot_file_name");
            int type_index = cursor.getColumnIndex("type");
            int subType_index = cursor.getColumnIndex("robot_sub_type");
            int rowId_index = cursor.getColumnIndex("_id");
            int fileName_index = cursor.getColumnIndex("data_download_file");
            int robotFolderName_index = cursor.getColumnIndex("robot_msg_name");
            int robot_vcf_type_index = cursor.getColumnIndex("robot_vcf_source_type");
            int cardVcfId_index = cursor.getColumnIndex("data1");
            int shareVcfId_index = cursor.getColumnIndex("data1");
            Util.info("MessageUtil", "count =" + cursor.getCount());
            // Rows without a robot_msg_id are skipped and never reach the result, so a row missing
            // that id stays pending on every call.
            while (cursor.moveToNext()) {
                String msgId = cursor.getString(robotMsgId_index);
                String personId = cursor.getString(robotPersonId_index);
                String fileName = cursor.getString(robotFileName_index);
                String msgType = cursor.getString(type_index);
                int subType = cursor.getInt(subType_index);
                Util.info("MessageUtil", "msgId=" + msgId + " personId=" + personId);
                if (TextUtils.isEmpty(msgId))
                    continue;
                Util.info("MessageUtil", "msgId=" + msgId + " personId1=" + personId);
                MsgFileDownloadEntity message = new MsgFileDownloadEntity();
                message.rowId = cursor.getLong(rowId_index);
                message.msgType = msgType;
                message.fileName = cursor.getString(fileName_index);
                message.msgId = cursor.getString(msgId_index);
                message.robotMsgId = msgId;
                message.robot_file_name = fileName;
                message.robot_folder_name = cursor.getString(robotFolderName_index);
                message.robot_person_id = personId;
                message.robot_vcf_type = cursor.getString(robot_vcf_type_index);
                message.robotSubType = subType;
                // Both indices point at data1, so for either accepted type vcfId is the row's
                // data1 value.
                if ("2".equals(msgType)) {
                    message.vcfId = cursor.getString(shareVcfId_index);
                } else if ("7".equals(msgType)) {
                    message.vcfId = cursor.getString(cardVcfId_index);
                }
                results.add(message);
            }
            cursor.close();
        }
        return results;
    }

    /**
     * Returns the msg_id of every type 10 row with this data2 that is not yet processed. The array
     * length comes from getCount and each slot from the cursor position, so slot 0 holds the first
     * row. The result is an empty array when nothing matches and null only when the query returns
     * no cursor.
     */
    public static String[] getUnprocessedMsgIds(Context context, String data2) {
        Cursor cursor = context.getContentResolver().query(MessageContract.CONTENT_URI,
                new String[] { "_id", "msg_id" },
                "type='10' AND data2=? AND status_process=0", new String[] {
                    data2
                }, null);
        if (cursor != null) {
            String[] ids = new String[cursor.getCount()];
            while (cursor.moveToNext()) {
                ids[cursor.getPosition()] = cursor.getString(cursor
                        .getColumnIndex("msg_id"));
            }
            cursor.close();
            return ids;
        }
        return null;
    }

    /**
     * Looks up a row in the Notify table by data1 and numeric type and returns the first match's
     * _id, or -1 when nothing matches. The save methods below use this result to choose between
     * update and insert.
     */
    private static long getMessageIdByData1AndType(Context context, String data1, int type) {

        Cursor cursor = context.getContentResolver().query(CardContract.Notify.CONTENT_URI,
                new String[] { "_id" },
                "data1=? AND type='" + type + "'", new String[] { data1 }, null);
        long result = -1;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = cursor.getLong(0);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Removes every type 2 message whose data1 equals the given value, whoever it concerns.
     */
    public static void deleteRobotMessagesByData1(Context context, String data1) {
        context.getContentResolver().delete(
                MessageContract.CONTENT_URI,
                "type='2' AND data1=?", new String[] { data1 });
    }

    /** Removes the card update messages (type 2) about this person (robot_person_id). */
    public static void deleteRobotMessages(Context context, String personId) {
        context.getContentResolver().delete(MessageContract.CONTENT_URI,
                "type='2' AND robot_person_id=?", new String[] { personId });
    }

    /** Removes the received card messages (type 7) of this person (robot_person_id). */
    public static void deleteVcfMessages(Context context, String personId) {
        context.getContentResolver().delete(MessageContract.CONTENT_URI,
                "type='7' AND robot_person_id=?", new String[] { personId });
    }

    /**
     * Deletes the one message-list row with this _id; the id is concatenated into the selection,
     * not bound as an argument.
     */
    public static void deleteMessageById(Context context, long id) {
        context.getContentResolver().delete(MessageContract.CONTENT_URI, "_id=" + id,
                null);
    }

    /**
     * Time in milliseconds of the last notification posted by any show method. The start value of
     * -1 makes the first call always take the sound and vibrate branch. Every call overwrites it,
     * including silent ones, so calls arriving every three seconds all stay silent after the
     * first.
     */
    private static long lastNotifyTime = -1;

    /**
     * Posts notification 3001 announcing the results of a deep search. It returns early when
     * message is null, when Num is 0, or when the user has already read the channel message.
     */
    public static void showDeepSearchNotification(Context context,
                                                  DeepSearchMessage message, MsgChannelMsg msgChannelMsg) {
        if (message == null) {
            return;
        }
        int countOfNewCard = message.Num;
        if (countOfNewCard == 0) {
            return;
        }
        if (msgChannelMsg.user_read_time > 0) {
            return;
        }
        
        Intent intent = new Intent(context, NotificationClickReceiver.class);
        intent.putExtra("EXTRA_DEEP_SEARCH_MESSAGE", message);
        intent.putExtra("EXTRA_MSG_CHANNEL_MSG", msgChannelMsg);
        intent.putExtra("KEY_ACTIVITY_FROM_NOTIFICATION", true);
        // The channel sequence number serves as request code. With FLAG_UPDATE_CURRENT, a later
        // message with the same seq_num replaces the extras of the earlier pending intent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, msgChannelMsg.seq_num,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, ChatConstants.systemId);
        builder.setContentTitle(context.getString(R.string.cc_661_company_query));
        String content = context.getString(R.string.cc_661_deep_search_result_return, message.Keyword);
        builder.setContentText(content);
        builder.setSmallIcon(ChatMediaUtils.getNotifyIconRes());
        builder.setLargeIcon(largeIcon);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        Notification n = builder.build();
        long currentTime = System.currentTimeMillis();
        // Example: a first call at time t has sound and vibration as the settings allow; a second
        // call at t+3000 lands inside the 5000 ms window and has its defaults cleared, so it is
        // silent.
        if (currentTime - lastNotifyTime < 5000) {
            n.defaults = 0;
        } else {
            // Bit flag 2 in the user's notify setting enables sound and bit flag 1 enables
            // vibration. With neither flag set, the notification is still posted but stays silent.
            int settingStream = NotifySettingFragment.getNotifySetting(context);
            if (NotifySettingFragment.hasFlag(settingStream, 2)) {
                n.defaults |= Notification.DEFAULT_SOUND;
            }
            if (NotifySettingFragment.hasFlag(settingStream, 1)) {
                n.defaults |= Notification.DEFAULT_VIBRATE;
            }
        }
        lastNotifyTime = currentTime;
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is fixed, so a new deep search notification replaces the previous
        // one instead of adding another.
        nm.notify(3001, n);
        LogAgent2.traceEvent(101184);
    }

    /** Unread notices of the message list (status 0); card updates (type 10) show no count there. */
    public static int getUnreadCount(Context context) {
        Cursor cursor = context.getContentResolver().query(MessageContract.CONTENT_URI,
                new String[] { "_id" }, "status=0 AND type<>?", new String[] { "10" }, null);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

	/**
	 * Returns the time of a downloaded row of the given type and status_process, or -1 when none
	 * exists. LIMIT 1 is appended to the sort clause, so the cursor holds at most the newest row
	 * and the loop reads it once.
	 */
	public static long getLatestMessageTime(Context context, String type, int status) {
        Cursor cursor = context.getContentResolver().query(
                MessageContract.CONTENT_URI,
                new String[] { "time" },
                "type='" + type + "' AND "
                        + "data_is_download" + "=" + 1 + " AND "
                        + "status_process" + "=" + status, null,
                "status_process ASC,time DESC LIMIT 1");
        long timePoint = -1;

        if (cursor != null) {
            while (cursor.moveToNext()) {
                timePoint = cursor.getLong(0);
            }
            cursor.close();
        }
        return timePoint;
    }

	/**
	 * Keeps a single type 4 login notice whose data1 and data2 hold the pair's key and value. It
	 * does nothing when no user is logged in or the login message setting is off.
	 */
	public static void saveLoginMessage(Context context, KeyValuePair keyValuePair) {

        if (Util.isNotLoggedIn(context)) {
            return;
        }
        if (!Util.isLoginMessageEnabled(context)) {
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("type", "4");
        cv.put("data1", keyValuePair.key);
        cv.put("data2", keyValuePair.value);
        cv.put("status", 0);
        long login_message_id = -1;

        Cursor cursor = context.getContentResolver().query(
                MessageContract.CONTENT_URI,
                new String[] { "_id" },
                "type='4'", null,
                null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                login_message_id = cursor.getLong(0);
            }
            cursor.close();
            cursor = null;
        }

        // An existing type 4 row is overwritten with the new pair and reset to unread, so repeated
        // logins never add a second notice.
        if (login_message_id > 0) {
            Util.d("MessageUtil", "insertLoginMessage login message allready have");
            Uri uri = ContentUris.withAppendedId(MessageContract.CONTENT_URI, login_message_id);
            context.getContentResolver().update(uri, cv, null, null);
        } else {
            context.getContentResolver().insert(MessageContract.CONTENT_URI, cv);
        }

        // The preference flag is set after either the update or the insert, and commit writes it
        // synchronously.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("key_has_notice_5_cards", true).commit();
    }

    /**
     * 插入dps名片更新消息
     */
    public static void saveDpsCardUpdateMessage(Context context,
            DpsCardUpdateMessage updateMessage, String msgId, long time_value,
            long is_client_read) {
        // Saves or refreshes a type 48 row in the Notify table, keyed by msgId. The context must
        // be the BcrApplication instance because it is cast to read the current account.
        long card_id = -1;
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Check service send message initiate
        if (prefs.getLong("last_sync_time", 0) > 0) {
            card_id = CardUpdateHelper.getCardIdByVcfId(context,
                    ChatHelper.parseSyncCid(updateMessage.Vcf_id));
            if (card_id < 0) {
                return;
            }
        }
        ContentValues cv = new ContentValues();
        cv.put("account_id", ((BcrApplication)context).getCurrentAccount().getUid());
        cv.put("data1", msgId);
        cv.put("type", 48);
        // The server time arrives in seconds and is stored in milliseconds; for example, 1500
        // becomes 1500000.
        cv.put("time", time_value * 1000);
        // A positive is_client_read stores the row as both read and processed; 0 or a negative
        // value stores it as unread and unprocessed.
        cv.put("status", is_client_read > 0 ? 1 : 0);
        cv.put("process_status", is_client_read > 0 ? 1 : 0);
        cv.put("data2", ChatHelper.parseSyncCid(updateMessage.Vcf_id));
        // When the vcf data does not parse as a card, the exception is printed and data3 stays
        // unset, while the raw data is still stored in content below.
        try {
            JCardInfo jCard = new JCardInfo(new JSONObject(updateMessage.Vcf_data));
            String formatName = jCard.getName().getForamtedName();
            cv.put("data3", formatName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        cv.put("content", updateMessage.Vcf_data);

        long id = getMessageIdByData1AndType(context, msgId, 48);
        if (id > 0) {
            Uri uri = ContentUris.withAppendedId(CardContract.Notify.CONTENT_URI, id);
            context.getContentResolver().update(uri, cv, null, null);
        } else {
            context.getContentResolver().insert(CardContract.Notify.CONTENT_URI, cv);
        }
    }

    /**
     * 保存Deep Search消息到数据库
     */
    public static void saveDeepSearchMessage(Context context,
                                             DeepSearchMessage deepSearchMessage, MsgChannelMsg msgChannelMsg) {

        ContentValues cv = new ContentValues();
        cv.put("data1", msgChannelMsg.msgid);
        cv.put("account_id", ((BcrApplication)context).getCurrentAccount().getUid());
        cv.put("time", msgChannelMsg.time * 1000);
        cv.put("status", msgChannelMsg.user_read_time > 0 ? 1 : 0);
        cv.put("process_status", msgChannelMsg.user_read_time > 0 ? 1 : 0);
        cv.put("type", 1043);
        cv.put("data2", deepSearchMessage.Num);
        cv.put("data3", deepSearchMessage.Id);
        cv.put("data4", deepSearchMessage.Keyword);
        // If serialization fails, the row is still written, only without content.
        try {
            cv.put("content", deepSearchMessage.toJSONObject()
                    .toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        long id = getMessageIdByData1AndType(context, msgChannelMsg.msgid, 1043);
        if (id > 0) {
            Uri uri = ContentUris.withAppendedId(CardContract.Notify.CONTENT_URI, id);
            context.getContentResolver().update(uri, cv, null, null);
        } else {
            context.getContentResolver().insert(CardContract.Notify.CONTENT_URI, cv);
        }
    }

    /**
     * Saves a plain text notice as a type 1047 row keyed by the channel msgid, with title in data3
     * and text in data4. Read and processed flags follow user_read_time, and the time is converted
     * from seconds to milliseconds.
     */
    public static void savePlainTextMessage(Context context,
                                             PlainTextMessage plainTextMessage, MsgChannelMsg msgChannelMsg) {

        ContentValues cv = new ContentValues();
        cv.put("data1", msgChannelMsg.msgid);
        cv.put("account_id", ((BcrApplication)context).getCurrentAccount().getUid());
        cv.put("time", msgChannelMsg.time * 1000);
        cv.put("status", msgChannelMsg.user_read_time > 0 ? 1 : 0);
        cv.put("process_status", msgChannelMsg.user_read_time > 0 ? 1 : 0);
        cv.put("type", 1047);
        cv.put("data3", plainTextMessage.title);
        cv.put("data4", plainTextMessage.content);
        try {
            cv.put("content", plainTextMessage.toJSONObject()
                    .toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        long id = getMessageIdByData1AndType(context, msgChannelMsg.msgid, 1047);
        if (id > 0) {
            Uri uri = ContentUris.withAppendedId(CardContract.Notify.CONTENT_URI, id);
            context.getContentResolver().update(uri, cv, null, null);
        } else {
            context.getContentResolver().insert(CardContract.Notify.CONTENT_URI, cv);
        }
    }

    /**
     * Stores the answer to a private message the user sent (type 1045) for the system notices, which
     * read it from content; returns the row's id.
     */
    public static long savePrivateMsgSenderMessage(Context context,
                                             NotifyPrivateMsgSenderMessage message, MsgChannelMsg msgChannelMsg) {

        ContentValues cv = new ContentValues();
        cv.put("data1", msgChannelMsg.msgid);
        cv.put("account_id", ((BcrApplication)context).getCurrentAccount().getUid());
        cv.put("time", msgChannelMsg.time * 1000);
        cv.put("status", msgChannelMsg.user_read_time > 0 ? 1 : 0);
        cv.put("process_status", msgChannelMsg.user_read_time > 0 ? 1 : 0);
        cv.put("type", 1045);
        // Only content carries the message here; no data columns are filled.
        try {
            cv.put("content", message.toJSONObject()
                    .toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        long id = getMessageIdByData1AndType(context, msgChannelMsg.msgid, 1045);
        if (id > 0) {
            Uri uri = ContentUris.withAppendedId(CardContract.Notify.CONTENT_URI, id);
            context.getContentResolver().update(uri, cv, null, null);
        } else {
            // After an insert, the new row id is parsed from the returned URI, so both branches
            // return a row id that the sender notification then uses as its notification id.
            id = ContentUris.parseId(context.getContentResolver().insert(CardContract.Notify.CONTENT_URI, cv));
        }
        return id;
    }

    /**
     * Delegates with an empty extra string, so data2 is set to "" instead of being left unset.
     */
    public static long saveAssistantMessage( Context context, long msgIdKey,
                                              AssistantMessage assistantMessage,
                                              String msgId, long time_value, long is_client_read) {
        return saveAssistantMessageWithExtra( context, msgIdKey, assistantMessage, msgId, time_value, is_client_read, "");
    }
    /**
     * Saves an assistant message as a type 1051 row in the Notify table and returns its row id, or
     * -1 when the message cannot be turned into JSON, in which case nothing is written. msgIdKey
     * picks the row: a positive value updates that row directly, a negative one triggers a lookup
     * by uuid in data4, and 0 always inserts a new row.
     */
    public static long saveAssistantMessageWithExtra( Context context, long msgIdKey,
            AssistantMessage assistantMessage,
            String msgId, long time_value, long is_client_read, String extra) {
        ContentValues cv = new ContentValues();
        cv.put("data1", msgId);
        long result;
        cv.put("time", time_value * 1000);
        cv.put("status", is_client_read > 0 ? 1 : 0);
        cv.put("process_status", is_client_read > 0 ? 1 : 0);
        cv.put("type", 1051);
        
        cv.put("data2", extra);
        cv.put("data3", assistantMessage.expire);
        cv.put("data4", assistantMessage.uuid);
        // The content type is read through assistantMessage.content, so content must be present.
        cv.put("data5", assistantMessage.content.type);
        try {
            cv.put("content", assistantMessage.toJSONObject()
                    .toString());
            Util.d("MessageUtil", "AssistantMessage is " + assistantMessage.toJSONObject().toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
            return -1;
        }
        long id = msgIdKey;
        String uuid = assistantMessage.uuid;
        // The lookup only runs for a negative key and a non-empty uuid; when no row has that uuid,
        // id stays negative and a new row is inserted.
        if (msgIdKey < 0 && !TextUtils.isEmpty(uuid)) {
            Cursor c = context.getContentResolver().query(CardContract.Notify.CONTENT_URI,
                    new String[] { "_id" }, "data4=? AND type='1051'",
                    new String[] { uuid }, null);
            if (c != null && c.moveToFirst()) {
                id = c.getLong(0);
            }
            if (c != null) {
                c.close();
            }
        }
        if (id > 0) {
            Uri uri = ContentUris.withAppendedId(CardContract.Notify.CONTENT_URI, id);
            context.getContentResolver().update(uri, cv, null, null);
            result = id;
        } else {
            Uri resultUri = context.getContentResolver().insert(CardContract.Notify.CONTENT_URI,
                    cv);
            // The new row id is taken from the last path segment of the inserted URI.
            result = Long.valueOf(resultUri.getLastPathSegment());
        }
        return result;
    }

    /**
     * Keeps at most one type 5 exchange request per sender. The row is found by From_userid in
     * data3 and then overwritten or inserted. The status argument goes to status_process as given,
     * and only a status of 1 marks the row as read.
     */
    public static void saveCardExchangeMessage(Context context,
            String vcfId, RequestExchangeMessage requestExchangeMessage,
            MsgChannelMsg msgChannelMsg, int status) {

        ContentValues values = new ContentValues();

        Util.info("MessageUtil", "msgChannelMsg.msgid=" + msgChannelMsg.msgid +
                " requestExchangeMessage.Msg_type=" + requestExchangeMessage.Msg_type +
                " from_user=" + requestExchangeMessage.From_userid);
        values.put("msg_id", msgChannelMsg.msgid);
        values.put("peeruid", msgChannelMsg.peeruserid);
        values.put("seq_num", msgChannelMsg.seq_num);
        // Time is stored exactly as received from the channel message, without the
        // seconds-to-milliseconds conversion used for Notify rows.
        values.put("time", msgChannelMsg.time);
        values.put("client_read_time", msgChannelMsg.client_read_time);
        values.put("user_read_time", msgChannelMsg.user_read_time);
        values.put("type", "5");
        int isRead = status == 1 ? 1 : 0;
        values.put("status", isRead);
        values.put("status_process", status);
        values.put("data1", requestExchangeMessage.Exchange_token);
        values.put("data2", requestExchangeMessage.getMode());
        values.put("data3", requestExchangeMessage.From_userid);

        values.put("data4", vcfId);
        values.put("data5", requestExchangeMessage.Msg_type);
        values.put("data6", requestExchangeMessage.From_profile_key);


        String fromUserId = requestExchangeMessage.From_userid;
        long id = -1;
        String msgIdInDatabase = null;
        Cursor cursor = context.getContentResolver().query(
                MessageContract.CONTENT_URI, new String[] { "_id", "msg_id" },
                "data3=? AND type='5'",
                new String[] { fromUserId }, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getLong(0);
                msgIdInDatabase = cursor.getString(1);
            }
            cursor.close();
            cursor = null;
        }

        // Before the old request is overwritten, its previous msg_id is passed to
        // clearExchangeMessage so whatever it holds for that message is cleared first.
        if (id > 0) {
            Util.d("MessageUtil", "insertCardExchangeMessage this userId message allready have");
            CardUpdateHelper.clearExchangeMessage(((BcrApplication) context
                    .getApplicationContext()), msgIdInDatabase);
            Uri uri = ContentUris.withAppendedId(MessageContract.CONTENT_URI, id);
            context.getContentResolver().update(uri, values, null, null);
        } else {
            context.getContentResolver().insert(MessageContract.CONTENT_URI, values);
        }
    }

    /**
     * Deletes every type 10 row whose data2 matches the given value.
     */
    public static void deleteMessagesByData2(Context context, String data2) {
        context.getContentResolver().delete(MessageContract.CONTENT_URI,
                "type='10' AND data2=?",
                new String[] { data2 });
    }


    /**
     * Deletes the exchange, card update, received card and robot messages tied to the person
     * behind a local card. For a card with cardtype other than 0, that person is the card's
     * ecardid; for cardtype 0, the person is looked up from the card's sync_cid. When no person
     * can be found, nothing is deleted.
     */
    public static void deleteCardRelatedMessages(Context context, long id) {
        String[] proj = { "cardtype", "ecardid",
                "sync_cid" };
        Cursor mCursor = context.getContentResolver().query(
                ProviderSyncHelper.CardsColumns.CONTENT_URI, proj,
                "_id=" + id, null, null);
        String ecardId = null;
        if (mCursor != null) {
            if (mCursor.moveToFirst()) {
                int cardtype = mCursor.getInt(0);
                if (cardtype != 0) {
                    ecardId = mCursor.getString(1);
                } else {
                    String syncCid = mCursor.getString(2);
                    ecardId = ChatHelper.getUserIdBySyncCid(context, syncCid);
                }
            }
            mCursor.close();
        }
        // The sync cid is looked up whether or not a person id was found, and is only used for the
        // robot message deletion.
        String sync_cid = CardUpdateHelper.getSyncCidByCardId(context, id);
        if (!TextUtils.isEmpty(ecardId)) {
            context.getContentResolver().delete(
                    MessageContract.CONTENT_URI,
                    "type='5' AND data3=?",
                    new String[] { ecardId });
            deleteRobotMessages(context, ecardId);
            deleteVcfMessages(context, ecardId);
            RobotMessageUtil.deleteMessagesByData7(context, ecardId, sync_cid);
        }

    }

    /**
     * Only the exact string "1" counts as enabled; null, "0", "true" and every other value give
     * false.
     */
    public static boolean isFlagEnabled(String value) {
        return "1".equals(value);
    }

    /**
     * Posts the notification for an operation message list, titled with apn_title and without body
     * text. It uses request code and notification id 2000, which is the same id
     * showOperationNotification uses when apn_page is "1", so each replaces the other.
     */
    public static void showOperationListNotification(Context context, OperationMessageV2List operationMessageList) {

        // The notify setting is read before the five-second check here, so it is read even when
        // the notification ends up silent.
        int settingStream = NotifySettingFragment.getNotifySetting(context);

        Intent intent = new Intent("com.pelrofen.im.action_notify_operation_view");
        intent.setPackage(context.getPackageName());
        intent.putExtra("EXTRA_OPERATION_RICH_TEXT_NOTIFY", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("KEY_ACTIVITY_FROM_NOTIFICATION", true);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 2000, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, ChatConstants.systemId);
        builder.setContentTitle(operationMessageList.apn_title);
        builder.setSmallIcon(ChatMediaUtils.getNotifyIconRes());
        builder.setLargeIcon(largeIcon);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        Notification n = builder.build();

        long currentTime = System.currentTimeMillis();
        if (currentTime - lastNotifyTime < 5000) {
            n.defaults = 0;
        } else {
            if (NotifySettingFragment.hasFlag(settingStream, 2)) {
                n.defaults |= Notification.DEFAULT_SOUND;
            }
            if (NotifySettingFragment.hasFlag(settingStream, 1)) {
                n.defaults |= Notification.DEFAULT_VIBRATE;
            }
        }
        lastNotifyTime = currentTime;
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(2000, n);
        LogAgent2.traceEvent(101184);

    }

    /**
     * Posts a notification for a single operation message. The notification opens the operation
     * view with an AssistantEntity built from the message's middle page and URL info.
     */
    public static void showOperationNotification(Context context, OperationMessageV2 message) {

        int settingStream = NotifySettingFragment.getNotifySetting(context);

        Intent intent = new Intent("com.pelrofen.im.action_notify_operation_view");
        intent.setPackage(context.getPackageName());
        intent.putExtra("EXTRA_OPERATION_MESSAGE_NOTIFY", true);
        intent.putExtra("apn_page", message.apn_page);

        AssistantEntity assistantEntity = new AssistantEntity();
        assistantEntity.msgId = message.msg_id;
        assistantEntity.subType = message.msg_type;
        assistantEntity.hasMiddlePage = message.is_middle_page;
        if (null != message.middle_page_info) {
            assistantEntity.content_url = message.middle_page_info.content;
            assistantEntity.urlLabel = message.middle_page_info.btn_name;
        }
        if (null != message.url_info) {
            assistantEntity.takeToken = (1 == message.url_info.is_take_register);
            assistantEntity.inSide = message.url_info.is_inside;
            assistantEntity.url = message.url_info.scheme_url;
            // An empty scheme_url falls back to the plain url, so scheme_url wins whenever both
            // are set.
            if (TextUtils.isEmpty(assistantEntity.url)) {
                assistantEntity.url = message.url_info.url;
            }
        }
        // apn_page "1" maps to id 2000 and "2" to id 3000; any other value, including null, leaves
        // -1. The chosen number serves as both request code and notification id.
        int notify_id = -1;
        if ("1".equals(message.apn_page)) {
            notify_id = 2000;
        } else if ("2".equals(message.apn_page)) {
            notify_id = 3000;
        }
        Util.info("XXXXXX", "operation message notify id = " + notify_id);
        intent.putExtra("AssistantMessageDeatailActivityV2.intent_assistant_entity", assistantEntity);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("KEY_ACTIVITY_FROM_NOTIFICATION", true);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, notify_id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, ChatConstants.systemId);
        builder.setContentTitle(message.apn_title);
        builder.setContentText(message.summary);
        builder.setSmallIcon(ChatMediaUtils.getNotifyIconRes());
        builder.setLargeIcon(largeIcon);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        Notification n = builder.build();

        long currentTime = System.currentTimeMillis();
        if (currentTime - lastNotifyTime < 5000) {
            n.defaults = 0;
        } else {
            if (NotifySettingFragment.hasFlag(settingStream, 2)) {
                n.defaults |= Notification.DEFAULT_SOUND;
            }
            if (NotifySettingFragment.hasFlag(settingStream, 1)) {
                n.defaults |= Notification.DEFAULT_VIBRATE;
            }
        }
        lastNotifyTime = currentTime;
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(notify_id, n);
        LogAgent2.traceEvent(101184);
    }

    /**
     * Posts notification 3003 for a received private message, which opens the message Url in the
     * web view. Nothing is posted when the channel message is already read or when Snd_content is
     * empty.
     */
    public static void showPrivateMsgNotification(Context context,
            NotifyPrivateMsgReceiverMessage message, MsgChannelMsg msgChannelMsg) {

        if (msgChannelMsg.user_read_time > 0) {
            return;
        }
        if (TextUtils.isEmpty(message.Snd_content)) {
            return;
        }

        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("targeturl", message.Url);
        intent.putExtra("isshowmoremenu", false);
        Log.d("MessageUtil", String.valueOf(message.Url));

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 3003, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, ChatConstants.systemId);
        builder.setContentTitle(context.getString(R.string.cc_cm_16_private_msg));
        builder.setContentText(message.Snd_content);
        builder.setSmallIcon(ChatMediaUtils.getNotifyIconRes());
        builder.setLargeIcon(largeIcon);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        Notification n = builder.build();

        long currentTime = System.currentTimeMillis();
        if (currentTime - lastNotifyTime < 5000) {
            n.defaults = 0;
        } else {
            int settingStream = NotifySettingFragment.getNotifySetting(context);
            if (NotifySettingFragment.hasFlag(settingStream, 2)) {
                n.defaults |= Notification.DEFAULT_SOUND;
            }
            if (NotifySettingFragment.hasFlag(settingStream, 1)) {
                n.defaults |= Notification.DEFAULT_VIBRATE;
            }
        }
        lastNotifyTime = currentTime;
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(3003, n);
        LogAgent2.traceEvent(101184);

    }
    /**
     * Posts a notification about the answer to a private message the user sent. msgIdKey, normally
     * the row id returned by savePrivateMsgSenderMessage, is cast to int and used as both request
     * code and notification id, so each stored message gets its own notification. It does nothing
     * when the channel message is already read.
     */
    public static void showPrivateMsgSenderNotification(Context context,
            NotifyPrivateMsgSenderMessage message, MsgChannelMsg msgChannelMsg,long msgIdKey) {

        if (msgChannelMsg.user_read_time > 0) {
            return;
        }

        String companyName = message.Company_name;
        String department = message.Department;
        String title = message.Title;
        // The status tag picks the "replied" string when isReplied() is true and the "not
        // interested" string otherwise.
        String tag = message.isReplied() ? context.getString(R.string.cc_cm_16_notify_private_msg_sender_notification_status_replied)
                : context.getString(R.string.cc_cm_16_notify_private_msg_sender_notification_not_interested);
        StringBuffer sb = new StringBuffer();
        // Department and title are joined with a space only when a department exists: "Sales" and
        // "Manager" give "Sales Manager", while an empty department gives just "Manager".
        if (!TextUtils.isEmpty(department)) {
            sb.append(department);
            sb.append(" ");
        }
        sb.append(title);
        String content = context.getString(
                R.string.cc_cm_16_notify_private_msg_sender_notification_content, companyName,
                sb.toString(), tag);

        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("targeturl", ShareUrls.getMsgInfoUrl(message.Msg_group_id));
        intent.putExtra("isshowmoremenu", true);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int)msgIdKey, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, ChatConstants.systemId);
        builder.setContentTitle(context.getString(R.string.cc_cm_16_private_msg));
        builder.setContentText(content);
        builder.setSmallIcon(ChatMediaUtils.getNotifyIconRes());
        builder.setLargeIcon(largeIcon);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        Notification n = builder.build();

        long currentTime = System.currentTimeMillis();
        if (currentTime - lastNotifyTime < 5000) {
            n.defaults = 0;
        } else {
            int settingStream = NotifySettingFragment.getNotifySetting(context);
            if (NotifySettingFragment.hasFlag(settingStream, 2)) {
                n.defaults |= Notification.DEFAULT_SOUND;
            }
            if (NotifySettingFragment.hasFlag(settingStream, 1)) {
                n.defaults |= Notification.DEFAULT_VIBRATE;
            }
        }
        lastNotifyTime = currentTime;
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify((int)msgIdKey, n);
        LogAgent2.traceEvent(101184);

    }

    /**
     * Posts notification 3002 summarizing every unread type 48 update of the current account. It
     * returns early when the message is null, when its vcf id or vcf data is empty, or when the
     * channel message is already read. The context must be the BcrApplication instance.
     */
    public static void showDpsCardNotification(Context context,
            DpsCardUpdateMessage message, MsgChannelMsg msgChannelMsg) {
        if (message == null) {
            return;
        }
        if (TextUtils.isEmpty(message.Vcf_id)) {
            return;
        }
        if (TextUtils.isEmpty(message.Vcf_data)) {
            return;
        }
        if (msgChannelMsg.user_read_time > 0) {
            return;
        }

        // Starts at -1 and takes the cursor's row count on the first row. If no row is read, the
        // value stays -1, which the check below treats as nothing to show.
        int countOfNewVcf = -1;
        ArrayList<String> Vcf_id_list = new ArrayList<String>();
        ArrayList<String> Vcf_info_string_list = new ArrayList<String>();

        ContentResolver resolver = context.getContentResolver();
        String accountId = ((BcrApplication) context)
                .getCurrentAccount().getUid();

        final String[] proj = { "data2", "data3",
                "content" };
        final String selection = "type =? AND status =? AND account_id =? ";
        final String[] selectionArgs = new String[] {
                String.valueOf(48),
                String.valueOf(0), accountId };
        final String orderBy = "time  DESC ";
        Cursor cursor = resolver.query(
                CardContract.Notify.CONTENT_URI, proj, selection, selectionArgs,
                orderBy);
        String gender = "";

        if (cursor != null) {
            while (cursor.moveToNext()) {
                if (countOfNewVcf < 0) {
                    countOfNewVcf = cursor.getCount();
                }
                // This variable takes the first non-empty data3 among the newest-first rows;
                // saveDpsCardUpdateMessage stores the formatted card name in that column.
                if (TextUtils.isEmpty(gender)) {
                    gender = cursor.getString(1);
                }
                // The two lists stay index-aligned, with each row's data2 (sync cid) at the same
                // position as its stored content.
                Vcf_id_list.add(cursor.getString(0));
                Vcf_info_string_list.add(cursor.getString(2));
            }
            cursor.close();
        }

        // Nothing is posted when no unread rows exist or when none of them has a data3 value.
        if (countOfNewVcf < 1 || TextUtils.isEmpty(gender)) {
            return;
        }

        Intent intent = new Intent(context, CardDpsMergeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_DPS_NOTIFY", true);
        intent.putExtra("EXTRA_DPS_VCF_ID_COUNT", countOfNewVcf);
        intent.putExtra("EXTRA_DPS_VCF_ID_LIST", Vcf_id_list);
        intent.putExtra("EXTRA_DPS_VCF_INFO_STRING_LIST",
                Vcf_info_string_list);
        intent.putExtra("KEY_ACTIVITY_FROM_NOTIFICATION", true);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, msgChannelMsg.seq_num,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, ChatConstants.systemId);
        builder.setContentTitle(context
                .getString(R.string.c_cloud_title));
        builder.setContentText(context.getString(R.string.cc_base_11_dps_header_title,
                countOfNewVcf, gender));
        builder.setSmallIcon(ChatMediaUtils.getNotifyIconRes());
        builder.setLargeIcon(largeIcon);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        Notification n = builder.build();

        long currentTime = System.currentTimeMillis();
        if (currentTime - lastNotifyTime < 5000) {
            n.defaults = 0;
        } else {
            int settingStream = NotifySettingFragment.getNotifySetting(context);
            if (NotifySettingFragment.hasFlag(settingStream, 2)) {
                n.defaults |= Notification.DEFAULT_SOUND;
            }
            if (NotifySettingFragment.hasFlag(settingStream, 1)) {
                n.defaults |= Notification.DEFAULT_VIBRATE;
            }
        }
        lastNotifyTime = currentTime;
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(3002, n);
        LogAgent2.traceEvent(101184);
    }

    /**
     * Writes each group's position in the server list into group_index for the current account, in
     * a single batch. It returns without changes for a null or empty list, a null context, no
     * account, or the default no-account uid.
     */
    public static void updateGroupOrderIndexes(Context context,
            GroupOrderOrCollectCardList list) {
        if (list == null) {
            return;
        }

        final GroupOrderOrCollectCardList.Data[] datas = list.data;
        if (datas == null || datas.length <= 0) {
            return;
        }

        final ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        if (context == null) {
            return;
        }
        final ContentResolver resolver = context.getContentResolver();
        String[] group_proj__column = new String[] { "_id",
                "group_name", "group_index" };

        BcrApplication.AccountState state = ((BcrApplication) context
                .getApplicationContext()).getCurrentAccount();
        if (state == null || "noaccount@default".equals(state.getUid())) {
            return;
        }

        // Groups with sync_state 2 are excluded, and the account id is concatenated into the
        // selection while the sync id is bound as an argument.
        String selection = "sync_gid =? AND sync_state!=2 AND sync_account_id=" + state.getId();

        for (int i = 0; i < datas.length; i++) {
            if (datas[i].file_name == null) {
                continue;
            }
            // The sync id is the file name with every ".group" occurrence removed.
            String syncId = datas[i].file_name.replace(".group", "");
            String[] args = new String[] { syncId };
            Cursor cursor = resolver.query(ProviderSyncHelper.GroupsColumns.CONTENT_URI,
                    group_proj__column, selection, args, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        long groupId = cursor.getLong(0);
                        ContentProviderOperation.Builder builder = ContentProviderOperation
                                .newUpdate(ContentUris.withAppendedId(ProviderSyncHelper.GroupsColumns.CONTENT_URI, groupId));

                        // Indexes are one-based and follow the array position, even across skipped
                        // entries: for entries "a.group", null and "b.group", group a gets 1, the
                        // null entry is skipped, and group b gets 3. Every local group sharing a
                        // sync id gets the same index.
                        builder.withValue("group_index", (i + 1));
                        Util.d("MessageUtil", "Sync group" + syncId);
                        operationList.add(builder.build());

                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

        }
        // The batch is only applied when at least one group matched; an exception from applyBatch
        // is printed and not rethrown.
        if (operationList.size() > 0) {
            try {
                resolver.applyBatch(ProviderSyncHelper.authority, operationList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
