package com.pelrofen.camcard.cardupdate;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.entity.CardUpdateEntity;
import com.pelrofen.camcard.main.message.MessageContract;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.tsapp.sync.ContactSyncUtil;
import com.pelrofen.vcard.VCard;
import com.pelrofen.vcard.VCardEntry;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Card updates: the downloaded update files of a card (one folder per vcf id or account uid under
 * CARD_UPDATE_DIR, holding card.vcf, frontImage.jpg, backImage.jpg and tempAvatar), the local card
 * that a vcf id names (the card whose sync_cid is the id without ".vcf"), the card's update flag
 * (hypercard_updated, hypercard__update_msgid) and the message rows of the updates (type 2 rows of
 * the message table keyed by data1 = vcf id; notify rows keyed by data1 = msg id).
 */
public class CardUpdateHelper {

    /** Folder of the downloaded card updates; ends with a separator. */
    public static final String CARD_UPDATE_DIR = PathConstants.tmpDir + "cardUpdate/";
    public static final String cardDir = CARD_UPDATE_DIR;
    public static final String cardUpdateDir = CARD_UPDATE_DIR;
    public static final String basePath = CARD_UPDATE_DIR;
    public static final String baseDir = CARD_UPDATE_DIR;
    public static final String cacheDir = CARD_UPDATE_DIR;

    private static final String CARD_VCF = "card.vcf";

    // ---- local cards ----

    /** The local card of a vcf id ("abc" or "abc.vcf"), or -1 when the card holder has none. */
    public static long getCardIdByVcfId(Context context, String vcfId) {
        if (TextUtils.isEmpty(vcfId)) {
            return -1;
        }
        String syncCid = vcfId.endsWith(".vcf") ? vcfId.substring(0, vcfId.length() - 4) : vcfId;
        Cursor cursor = context.getContentResolver().query(ProviderSyncHelper.CardsColumns.CONTENT_URI,
                new String[] { "_id" }, "sync_cid=?", new String[] { syncCid }, null);
        long id = -1;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
            cursor.close();
        }
        return id;
    }

    public static long getContactIdByVcfId(Context context, String vcfId) {
        return getCardIdByVcfId(context, vcfId);
    }

    public static long getCardIdByKey(Context context, String key) {
        return getCardIdByVcfId(context, key);
    }

    public static long findContactId(Context context, String vcfId) {
        return getCardIdByVcfId(context, vcfId);
    }

    public static long getDpsContactId(Context context, String vcfId) {
        return getCardIdByVcfId(context, vcfId);
    }

    /** The sync id of a local card (its cloud vcf name), or null. */
    public static String getSyncCidByCardId(Context context, long cardId) {
        Cursor cursor = context.getContentResolver().query(ProviderSyncHelper.CardsColumns.CONTENT_URI,
                new String[] { "sync_cid" }, "_id=" + cardId, null, null);
        String syncCid = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                syncCid = cursor.getString(0);
            }
            cursor.close();
        }
        return syncCid;
    }

    public static String getSyncId(Context context, long cardId) {
        return getSyncCidByCardId(context, cardId);
    }

    public static String getSyncCardId(Context context, long cardId) {
        return getSyncCidByCardId(context, cardId);
    }

    /** The cloud file name of the card's vCard, which FileDownloader.downloadVCF takes. */
    public static String getVCardUrl(Context context, long cardId) {
        return getSyncCidByCardId(context, cardId);
    }

    /** The update keys of a card: the vcf id that its update messages carry in data1. */
    public static List<String> getUpdateKey(Context context, long cardId) {
        List<String> keys = new ArrayList<String>();
        String syncCid = getSyncCidByCardId(context, cardId);
        if (!TextUtils.isEmpty(syncCid)) {
            keys.add(syncCid);
            keys.add(syncCid + ".vcf");
        }
        return keys;
    }

    private static String getCardData(Context context, long cardId, int mimetype, String column) {
        if (cardId <= 0) {
            return null;
        }
        Uri uri = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, cardId);
        Cursor cursor = context.getContentResolver().query(uri, new String[] { column },
                "content_mimetype=" + mimetype, null, "is_primary DESC");
        String value = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                value = cursor.getString(0);
            }
            cursor.close();
        }
        return value;
    }

    /** The avatar file of a local card (mimetype 15), or null. */
    public static String getAvatarPath(Context context, long cardId) {
        return getCardData(context, cardId, 15, "data1");
    }

    /** The name on the local card of a vcf id (mimetype 1), or null. */
    public static String getCardName(Context context, String vcfId) {
        return getCardData(context, getCardIdByVcfId(context, vcfId), 1, "data1");
    }

    // ---- update flag of a card ----

    /** Stores the update state of a card (hypercard_updated). */
    public static void saveUpdateState(Context context, long cardId, int state) {
        ContentValues cv = new ContentValues();
        cv.put("hypercard_updated", state);
        context.getContentResolver().update(
                ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.CONTENT_URI, cardId), cv, null, null);
    }

    private static void setUpdateFlagByMsgId(Context context, String msgId, int flag) {
        if (TextUtils.isEmpty(msgId)) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("hypercard_updated", flag);
        context.getContentResolver().update(ProviderSyncHelper.CardsColumns.CONTENT_URI, cv,
                "hypercard__update_msgid=?", new String[] { msgId });
    }

    /**
     * Flags the card named by a saved dps update message (notify row data1 = msgId, data2 = vcf
     * id) as updated, with the message id.
     */
    public static void updateCardByMessageId(BcrApplication app, String msgId) {
        Cursor cursor = app.getContentResolver().query(CardContract.Notify.CONTENT_URI,
                new String[] { "data2" }, "data1=?", new String[] { msgId }, null);
        String vcfId = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                vcfId = cursor.getString(0);
            }
            cursor.close();
        }
        long cardId = getCardIdByVcfId(app, vcfId);
        if (cardId > 0) {
            ContentValues cv = new ContentValues();
            cv.put("hypercard_updated", 1);
            cv.put("hypercard__update_msgid", msgId);
            app.getContentResolver().update(
                    ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.CONTENT_URI, cardId), cv, null, null);
        }
    }

    /** The update of this message was taken into the card: the card's flag is cleared. */
    public static void markCardUpdated(BcrApplication app, String msgId) {
        setUpdateFlagByMsgId(app, msgId, 0);
        markMessageRead(app, msgId);
    }

    /** The downloaded update holds no change: the card's flag is cleared. */
    public static void resetUpdateFlag(BcrApplication app, String msgId) {
        setUpdateFlagByMsgId(app, msgId, 0);
    }

    // ---- message rows ----

    /** Marks the notify rows of a message read. */
    public static void markMessageRead(BcrApplication app, String msgId) {
        if (TextUtils.isEmpty(msgId)) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("status", 1);
        app.getContentResolver().update(CardContract.Notify.CONTENT_URI, cv, "data1=?", new String[] { msgId });
    }

    /** Marks each message row of these msg ids read. */
    public static void markMessagesRead(String[] msgIds) {
        markMessagesRead(java.util.Arrays.asList(msgIds));
    }

    public static void markMessagesRead(List<String> msgIds) {
        Context context = BcrApplication.getAppInstance();
        ContentValues cv = new ContentValues();
        cv.put("status", 1);
        for (String msgId : msgIds) {
            if (!TextUtils.isEmpty(msgId)) {
                context.getContentResolver().update(MessageContract.CONTENT_URI, cv, "msg_id=?", new String[] { msgId });
            }
        }
    }

    /** A message was deleted while unread: its notify rows read as handled. */
    public static void updateUnread(BcrApplication app, String msgId) {
        markMessageRead(app, msgId);
    }

    /** Marks the message rows of a msg id processed. */
    public static void markMessageProcessed(BcrApplication app, String msgId) {
        if (TextUtils.isEmpty(msgId)) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("status_process", 1);
        cv.put("time", System.currentTimeMillis() / 1000);
        app.getContentResolver().update(MessageContract.CONTENT_URI, cv, "msg_id=?", new String[] { msgId });
    }

    public static void onMessageHandled(BcrApplication app, String msgId) {
        markMessageRead(app, msgId);
    }

    public static void clearUpdateRecord(BcrApplication app, String msgId) {
        markMessageRead(app, msgId);
    }

    /** Deletes the notify rows of a message. */
    public static void removeMessage(BcrApplication app, String msgId) {
        if (TextUtils.isEmpty(msgId)) {
            return;
        }
        app.getContentResolver().delete(CardContract.Notify.CONTENT_URI, "data1=?", new String[] { msgId });
    }

    public static void deleteChannelMessage(BcrApplication app, String msgId) {
        removeMessage(app, msgId);
    }

    public static void clearExchangeMessage(BcrApplication app, String msgId) {
        removeMessage(app, msgId);
    }

    /** Deletes the message rows of these msg ids. */
    public static void removeByIds(String[] msgIds) {
        Context context = BcrApplication.getAppInstance();
        for (String msgId : msgIds) {
            if (!TextUtils.isEmpty(msgId)) {
                context.getContentResolver().delete(MessageContract.CONTENT_URI, "msg_id=?", new String[] { msgId });
            }
        }
    }

    /** Whether the message list leaves out the type 3 rows whose data1 is "2". */
    public static boolean isFilterEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("KEY_MESSAGE_FILTER", false);
    }

    // ---- updates of a card ----

    /**
     * Removes the update of a vcf id: its type 2 message rows and its downloaded files. True when
     * a row was removed.
     */
    public static boolean removeCardUpdate(Context context, String vcfId) {
        if (TextUtils.isEmpty(vcfId)) {
            return false;
        }
        int rows = context.getContentResolver().delete(MessageContract.CONTENT_URI,
                "type='2' AND data1=?", new String[] { vcfId });
        deleteUpdateFiles(vcfId);
        return rows > 0;
    }

    public static void deleteCardUpdate(Context context, String vcfId) {
        removeCardUpdate(context, vcfId);
    }

    /** The update is ignored: its rows are marked processed and the card's flag cleared. */
    public static boolean ignoreCardUpdate(Context context, String vcfId) {
        if (TextUtils.isEmpty(vcfId)) {
            return false;
        }
        ContentValues cv = new ContentValues();
        cv.put("status_process", 1);
        int rows = context.getContentResolver().update(MessageContract.CONTENT_URI, cv,
                "type='2' AND data1=?", new String[] { vcfId });
        long cardId = getCardIdByVcfId(context, vcfId);
        if (cardId > 0) {
            saveUpdateState(context, cardId, 0);
        }
        return rows > 0;
    }

    /** Removes every update of a local card, and clears its flag. */
    public static void clearCardUpdate(Context context, long cardId) {
        for (String key : getUpdateKey(context, cardId)) {
            removeCardUpdate(context, key);
        }
        saveUpdateState(context, cardId, 0);
    }

    public static void clearUpdates(Context context, long cardId) {
        clearCardUpdate(context, cardId);
    }

    public static void deleteCardUpdates(Context context, long cardId) {
        clearCardUpdate(context, cardId);
    }

    public static void onCardDeleted(Context context, long cardId) {
        clearCardUpdate(context, cardId);
    }

    /** Deletes the local card whose sync id is given, with its update files. */
    public static void deleteCardFileWithApp(BcrApplication app, String syncCid) {
        long cardId = getCardIdByVcfId(app, syncCid);
        if (cardId > 0) {
            clearCardUpdate(app, cardId);
            app.getContentResolver().delete(
                    ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.CONTENT_URI, cardId), null, null);
        }
        deleteUpdateFiles(syncCid);
    }

    /** Downloads the update files of a card update message into its folder. */
    public static void downloadCardUpdate(Context context, CardUpdateEntity entity) throws TianShuException {
        if (TextUtils.isEmpty(entity.msgType)) {
            entity.msgType = "2";
        }
        if (TextUtils.isEmpty(entity.fileName)) {
            entity.fileName = entity.mVCF_ID;
        }
        NewCardDownloadThread.downloadFile(context, entity);
    }

    /** Takes the downloaded card.vcf of a vcf id into its local card, then drops the files. */
    public static void applyCardUpdate(Context context, String vcfId) throws Exception {
        long cardId = getCardIdByVcfId(context, vcfId);
        if (cardId <= 0) {
            throw new IllegalStateException("no local card for " + vcfId);
        }
        FileInputStream in = new FileInputStream(CARD_UPDATE_DIR + vcfId + "/" + CARD_VCF);
        VCardEntry entry;
        try {
            entry = VCard.parse(in).get(0);
        } finally {
            Util.closeQuietly(in);
        }
        entry.setCardState(4);
        ContactSyncUtil.saveContactFull(entry, cardId, context.getContentResolver(), context,
                Util.RecognizieType.UNKNOWN, null, false, false);
        saveUpdateState(context, cardId, 0);
        deleteUpdateFiles(vcfId);
    }

    // ---- files ----

    public static boolean isCardDownloaded(String vcfId) {
        return !TextUtils.isEmpty(vcfId) && new File(CARD_UPDATE_DIR + vcfId + "/" + CARD_VCF).exists();
    }

    public static boolean hasUpdateFiles(String vcfId) {
        return !TextUtils.isEmpty(vcfId) && new File(CARD_UPDATE_DIR + vcfId).exists();
    }

    public static void deleteUpdateFiles(String vcfId) {
        if (!TextUtils.isEmpty(vcfId)) {
            Util.deletePath(CARD_UPDATE_DIR + vcfId);
        }
    }

    public static void deleteCardFiles(Context context, String fileName) {
        deleteUpdateFiles(fileName);
    }

    /** Makes the folder, replacing a plain file that stands at its path. */
    public static boolean createDirectory(String path) {
        File folder = new File(path);
        if (folder.exists() && !folder.isDirectory()) {
            folder.delete();
        }
        return folder.isDirectory() || folder.mkdirs();
    }

    /** Deletes a file or a folder with all it holds. */
    public static boolean deletePath(String path) {
        return Util.deletePath(path);
    }

    public static boolean deleteFile(String path) {
        return Util.deletePath(path);
    }

    public static boolean deleteCardFile(String path) {
        return Util.deletePath(path);
    }

    // ---- network ----

    public static boolean isNetworkAvailable(Context context) {
        return Util.isNetworkAvailable(context);
    }

    /** Uploads run on a network the sync setting allows: Wi-Fi only unless it is turned off. */
    public static boolean isUploadAllowed(Context context) {
        if (!Util.isNetworkAvailable(context)) {
            return false;
        }
        boolean wifiOnly = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("KEY_SYNC_ON_WIFI", true);
        return !wifiOnly || Util.isWifiConnected(context);
    }
}
