package com.pelrofen.camcard.chat.image;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.chat.ChatConstants;
import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.camcard.infoflow.cache.InfoFlowCacheManager;
import com.pelrofen.tianshu.IdGenerator;
import com.pelrofen.tianshu.imhttp.AbstractMessge;
import com.pelrofen.tianshu.imhttp.ExchangeStatus;
import com.pelrofen.tianshu.imhttp.LinkMsg;
import com.pelrofen.tianshu.imhttp.TextMsg;
import com.pelrofen.tianshu.imhttp.UnknowMsg;
import com.pelrofen.tianshu.imhttp.group.GroupInfo;
import com.pelrofen.tianshu.imhttp.notification.InfoFlowExmaineStatus;
import com.pelrofen.tianshu.imhttp.notification.InfoLikeStatus;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.tianshu.infoflow.InfoFlowList;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

/**
 * The chat module's queries on the IM database (friend, session, chat_msg, groups, gmembers,
 * notify, remind of the chat provider) and on the card holder, for the chat screens and the
 * services that receive messages.
 */
public class ChatHelper {

    private static Context appContext;

    /*
     * The IM provider's tables (CardContract's, whose provider builds with the host app), named by
     * their content URIs so that this helper builds on its own.
     */
    private static final String IM_AUTHORITY = "content://com.pelrofen.camcard.im.provider/";
    private static final Uri FRIEND_URI = Uri.parse(IM_AUTHORITY + "friend");
    private static final Uri BLACKLIST_URI = Uri.parse(IM_AUTHORITY + "blacklist");
    private static final Uri SESSION_URI = Uri.parse(IM_AUTHORITY + "session");
    private static final Uri REMIND_URI = Uri.parse(IM_AUTHORITY + "remind");
    private static final Uri MESSAGE_URI = Uri.parse(IM_AUTHORITY + "chat_msg");
    private static final Uri GROUPS_URI = Uri.parse(IM_AUTHORITY + "groups");
    private static final Uri MEMBERS_URI = Uri.parse(IM_AUTHORITY + "gmembers");
    private static final Uri NOTIFY_URI = Uri.parse(IM_AUTHORITY + "notify");

    /** Receives the exchange states that a query of chat users brings back. */
    public interface ExchangeStatusListener {
        void onExchangeStatus(List<ExchangeStatus> statusList);
    }

    /** Told when a chat picture has been fetched into the local file path. */
    public interface ImageDownloadCallback {
        void onDownloaded(Context context, boolean success, String path);
    }

    /** Told whether sharing a message or card worked. */
    public interface ShareResultListener {
        void onShareResult(Context context, boolean shareResult, String shareType);
    }

    /** Keeps an input's text as the screen's draft in the settings (key "draft_" and the screen's class name); empty text drops it. */
    public static void saveTextToDraft(Context context, android.widget.EditText editText) {
        String key = "draft_" + context.getClass().getName();
        String text = editText.getText().toString();
        android.content.SharedPreferences.Editor editor = android.preference.PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        (TextUtils.isEmpty(text) ? editor.remove(key) : editor.putString(key, text)).apply();
    }

    /** Keeps the application context for the members that take none. */
    public static void initChat(Context context, boolean restart) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static String getUserId() {
        return ChatCallbackHolder.getInstance().getCallbacks().getCurrentUserId();
    }

    public static String getAccountId() {
        return ChatCallbackHolder.getInstance().getCallbacks().getAccountId();
    }

    /** True while the chat client is logged in (status 1). */
    public static boolean isLoggedIn() {
        return ChatCallbackHolder.getInstance().getCallbacks().getStatus() == 1;
    }

    /** The phone numbers on the local card of a chat user; empty when there is none. */
    public static List<String> getPhonesByUid(Context context, String userId) {
        List<String> phones = new ArrayList<>();
        ChatCallbackHolder.ChatCallbacks callbacks = ChatCallbackHolder.getInstance().getCallbacks();
        long cardId = TextUtils.isEmpty(userId) ? -1 : callbacks.findCardIdByUid(userId);
        ContactInfo info = cardId > 0 ? callbacks.getContactInfo(cardId) : null;
        if (info != null && info.getPhones() != null) {
            for (ContactInfo.PhoneData phone : info.getPhones()) {
                if (!TextUtils.isEmpty(phone.data)) {
                    phones.add(phone.data);
                }
            }
        }
        return phones;
    }

    /** The local card of a card sync id, or -1. */
    public static long getContactId(String syncCid) {
        if (TextUtils.isEmpty(syncCid)) {
            return -1;
        }
        return ChatCallbackHolder.getInstance().getCallbacks().getCardIdBySyncCids(Collections.singletonList(syncCid));
    }

    /** True for the chat's own system account, whose messages are notices, not a person's. */
    public static boolean isSystemUser(String userId) {
        return TextUtils.equals(userId, ChatConstants.systemId);
    }

    /** The local card of a chat user, through the host's card holder; -1 if none. */
    public static long getContactIdByUserId(Context context, String userId) {
        if (TextUtils.isEmpty(userId)) {
            return -1;
        }
        return ChatCallbackHolder.getInstance().getCallbacks().findCardIdByUid(userId);
    }

    /** Whether the card holder keeps a card of this chat user. */
    public static boolean hasLocalCard(String userId, Context context) {
        return getContactIdByUserId(context, userId) > 0;
    }

    /** The card of a local card id, from the host's card holder. */
    public static ContactInfo getContactInfo(long cardId) {
        return ChatCallbackHolder.getInstance().getCallbacks().getContactInfo(cardId);
    }

    /** The local card of a chat user, or null when the card holder has none. */
    public static ContactInfo getContactInfo(Context context, String userId) {
        long cardId = getContactIdByUserId(context, userId);
        return cardId > 0 ? getContactInfo(cardId) : null;
    }

    /** A card's sync id without the ".vcf" of its file name: "abc.vcf" gives "abc". */
    public static String parseSyncCid(String vcfId) {
        if (vcfId != null && vcfId.endsWith(".vcf")) {
            return vcfId.substring(0, vcfId.length() - 4);
        }
        return vcfId;
    }

    /**
     * A message time for lists: the time of day for today, else the date, the year left out within
     * this year; withTime adds the time of day to a date.
     */
    public static String formatTime(Resources res, long time, boolean withTime) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        String pattern;
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            pattern = "HH:mm";
        } else if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            pattern = withTime ? "MM-dd HH:mm" : "MM-dd";
        } else {
            pattern = withTime ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd";
        }
        return formatDate(time, pattern);
    }

    public static String formatDate(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /** A file size for a button: bytes, KB or MB with one decimal, e.g. 1536 gives "1.5KB". */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.1fKB", size / 1024f);
        }
        return String.format(Locale.US, "%.1fMB", size / (1024f * 1024f));
    }

    /** The app's version name, "" when the package cannot be read. */
    public static String getAppVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The last path segment of a link, without its query: the local file name of what it points at. */
    public static String getFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** A count carried as text in a message; 0 when it is no number. */
    public static int parseCount(String count) {
        try {
            return Integer.parseInt(count.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Opens a link of a chat through the host app. */
    public static void openUrl(Context context, String url) {
        ChatCallbackHolder.getInstance().getCallbacks().openUrl(context, url);
    }

    /** A link as the host app resolves it (e.g. a short link to its full form). */
    public static String resolveUrl(String url) {
        return ChatCallbackHolder.getInstance().getCallbacks().resolveUrl(url);
    }

    /** A link the browser can open: "http://" is put before a link with no scheme. */
    public static String normalizeUrl(String url) {
        if (TextUtils.isEmpty(url) || url.contains("://")) {
            return url;
        }
        return "http://" + url;
    }
    /** A user id as the number the message headers carry; 0 when it is no number. */
    public static int getNumericId(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return 0;
        }
        try {
            return Integer.parseInt(userId.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The user's own card, from the host's card holder; with no card yet, a contact that holds
     * only the user id (no card id), as the callers that check getCardId() take it.
     */
    public static ContactInfo getMyContactInfo() {
        long cardId = Util.getMyCardId(appContext);
        ContactInfo info = cardId > 0 ? ChatCallbackHolder.getInstance().getCallbacks().newContactInfo(cardId) : null;
        if (info == null) {
            info = new ContactInfo();
        }
        if (TextUtils.isEmpty(info.getUserId())) {
            info.setUserId(getUserId());
        }
        return info;
    }

    /** The user id of the chat user whose card is this local card, or null. */
    public static String getUserIdByCardId(Context context, long cardId) {
        return getUserIdBySyncCid(context, ChatCallbackHolder.getInstance().getCallbacks().getSyncCid(cardId));
    }

    /** The user id of the chat user whose card has this sync id, or null. */
    public static String getUserIdBySyncCid(Context context, String syncCid) {
        if (TextUtils.isEmpty(syncCid)) {
            return null;
        }
        return queryString(context, FRIEND_URI, "user_id", "sync_cid=?", syncCid);
    }

    /** The sync ids of the cards that the friend table holds for a chat user. */
    public static ArrayList<String> getSyncCids(Context context, String userId) {
        ArrayList<String> ids = new ArrayList<>();
        Cursor c = context.getContentResolver().query(FRIEND_URI, new String[] {"sync_cid"},
                "user_id=?", new String[] {userId}, null);
        if (c != null) {
            while (c.moveToNext()) {
                if (!TextUtils.isEmpty(c.getString(0))) {
                    ids.add(c.getString(0));
                }
            }
            c.close();
        }
        return ids;
    }

    /** The friend flag (friend.type) of a chat user: 0 blocks the exchange, -1 when none is kept. */
    public static int getFriendFlag(Context context, String userId) {
        String type = queryString(context, FRIEND_URI, "type", "user_id=?", userId);
        return type == null ? -1 : parseCount(type);
    }

    /** Drops a chat user from the friend table, or the exchanged friend row (type 0) of this relation id (data1). */
    public static void removeFriend(Context context, String userId) {
        if (!TextUtils.isEmpty(userId)) {
            context.getContentResolver().delete(FRIEND_URI, "user_id=? OR (type=0 AND data1=?)", new String[] {userId, userId});
        }
    }

    /**
     * A friend's local card was deleted (merged into another card): the friend row keeps no card,
     * as a friend whose card stands only as an e-card (sync_cid empty).
     */
    public static void onCardDeleted(Context context, String userId) {
        if (!TextUtils.isEmpty(userId)) {
            ContentValues cv = new ContentValues();
            cv.putNull("sync_cid");
            context.getContentResolver().update(FRIEND_URI, cv, "user_id=?", new String[] {userId});
        }
    }

    public static boolean isInBlacklist(Context context, String userId) {
        return !TextUtils.isEmpty(userId)
                && queryString(context, BLACKLIST_URI, "user_id", "user_id=?", userId) != null;
    }

    /** The local avatar of a chat user: the picture of its local card, else the chat's avatar file. */
    public static String getAvatarPath(Context context, String userId) {
        ContactInfo info = getContactInfo(context, userId);
        if (info != null && !TextUtils.isEmpty(info.getAvatarLocalPath())) {
            return info.getAvatarLocalPath();
        }
        return Const.imOriginalDir + userId;
    }

    public static String getAvatarUrl(Context context, String userId) {
        return ChatCallbackHolder.getInstance().getCallbacks().getAvatarUrl(userId);
    }

    /** Whether chat messages of this user raise a notice: on unless the remind table turns it off. */
    public static boolean isSessionRemind(Context context, String userId) {
        String remind = queryString(context, REMIND_URI, "remind", "user_id=?", userId);
        return remind == null || parseCount(remind) != 0;
    }

    /** Keeps whether a chat user's messages raise a notice. */
    public static void updateRemindState(Context context, String userId, long time, boolean remind) {
        ContentValues cv = new ContentValues();
        cv.put("remind", remind ? 1 : 0);
        ContentResolver cr = context.getContentResolver();
        if (cr.update(REMIND_URI, cv, "user_id=?", new String[] {userId}) <= 0) {
            cv.put("user_id", userId);
            cr.insert(REMIND_URI, cv);
        }
    }

    // ---- sessions ----

    /** The session with a user or group id, or -1. */
    public static long getSessionId(Context context, String targetId) {
        if (TextUtils.isEmpty(targetId)) {
            return -1;
        }
        String id = queryString(context, SESSION_URI, "_id", "target_id=?", targetId);
        return id == null ? -1 : Long.parseLong(id);
    }

    /** The session with a user, else the one with the card of this sync id; -1 when neither is kept. */
    public static long getSessionId(Context context, String userId, String syncCid, String sourceId) {
        long id = getSessionId(context, userId);
        if (id < 0 && !TextUtils.isEmpty(syncCid)) {
            String row = queryString(context, SESSION_URI, "_id", "target_vcf=?", syncCid);
            id = row == null ? -1 : Long.parseLong(row);
        }
        return id;
    }

    /** The unread messages of a session, which its row in the message list counts. */
    public static int getMessageType(Context context, long sessionId) {
        return getUnreadCount(context, sessionId);
    }

    public static String getSessionName(Context context, long sessionId) {
        return queryString(context, SESSION_URI, "title", "_id=?", String.valueOf(sessionId));
    }

    public static long createSession(Context context, String title, String icon, int type, String targetId,
            String syncCid) {
        return createSession(context, title, icon, type, targetId, syncCid, -1L, null, 0, null);
    }

    /**
     * Adds a session row and returns its id (-1 when it could not be written); a time below 0
     * stands for now. The source columns tell where the chat was started from.
     */
    public static long createSession(Context context, String title, String icon, int type, String targetId,
            String syncCid, long time, String sourceId, int sourceType, String sourceData) {
        ContentValues cv = new ContentValues();
        cv.put("title", title);
        cv.put("icon", icon);
        cv.put("type", type);
        cv.put("target_id", targetId);
        cv.put("target_vcf", syncCid);
        cv.put("time", time < 0 ? System.currentTimeMillis() : time);
        cv.put("source_id", sourceId);
        cv.put("source_type", sourceType);
        cv.put("source_data", sourceData);
        Uri uri = context.getContentResolver().insert(SESSION_URI, cv);
        return uri == null ? -1 : ContentUris.parseId(uri);
    }

    public static int updateSession(Context context, ContentValues values, long sessionId) {
        return context.getContentResolver().update(SESSION_URI, values, "_id=?",
                new String[] {String.valueOf(sessionId)});
    }

    /** Sets or clears a session's badge (at_me), which the session list shows. */
    public static void setSessionFlag(Context context, long sessionId, boolean flag) {
        ContentValues cv = new ContentValues();
        cv.put("at_me", flag ? 1 : 0);
        updateSession(context, cv, sessionId);
    }

    /** Deletes a session; its messages go with it. */
    public static void removeSession(Context context, long sessionId) {
        context.getContentResolver().delete(SESSION_URI, "_id=?", new String[] {String.valueOf(sessionId)});
    }

    /** Deletes the session with a user or group, with its messages. */
    public static void deleteSession(Context context, String targetId) {
        context.getContentResolver().delete(SESSION_URI, "target_id=?", new String[] {targetId});
    }

    /** Deletes the messages of the session with a user or group; the session stays. */
    public static void clearSessionMessages(Context context, String targetId) {
        long sessionId = getSessionId(context, targetId);
        if (sessionId > 0) {
            clearChatHistory(context, sessionId, null);
        }
    }

    /** Deletes every message of a session, then runs onCleared when one is given. */
    public static void clearChatHistory(Context context, long sessionId, Runnable onCleared) {
        context.getContentResolver().delete(MESSAGE_URI, "session_id=?",
                new String[] {String.valueOf(sessionId)});
        if (onCleared != null) {
            onCleared.run();
        }
    }

    // ---- messages ----

    /**
     * Stores a chat message in a session and returns its row id (-1 when it could not be written).
     * recordId is the local card that a card message carries (-1 for none), kept in data1.
     */
    public static long addChatMessage(Context context, String creatorId, String creatorName, long sessionId,
            String content, String messageId, int state, long time, int type, boolean isSend, int hasRead,
            int recordId) {
        ContentValues cv = new ContentValues();
        cv.put("message_id", messageId);
        cv.put("session_id", sessionId);
        cv.put("creator_id", creatorId);
        cv.put("creator_name", creatorName);
        cv.put("is_send", isSend ? 1 : 0);
        cv.put("state", state);
        cv.put("hasread", hasRead);
        cv.put("type", type);
        cv.put("time", time);
        cv.put("content", content);
        if (recordId >= 0) {
            cv.put("data1", recordId);
        }
        // A received voice is unheard (extra_state 0) until it plays; the next unheard one is found by it.
        if (!isSend) {
            cv.put("extra_state", 0);
        }
        Uri uri = context.getContentResolver().insert(MESSAGE_URI, cv);
        return uri == null ? -1 : ContentUris.parseId(uri);
    }

    /** A received message (hasRead tells whether it is read already), or a sent one with no card. */
    public static long addChatMessageBriefFull(Context context, String creatorId, String creatorName,
            long sessionId, String content, String messageId, int state, long time, int type, boolean hasRead) {
        return addChatMessage(context, creatorId, creatorName, sessionId, content, messageId, state, time, type,
                TextUtils.equals(creatorId, getUserId()), hasRead ? 1 : 0, -1);
    }

    /** A notice line (type -1) in the session with a user, when there is one. */
    public static long insertSystemMessage(Context context, String userId, String text, long time) {
        long sessionId = getSessionId(context, userId);
        if (sessionId <= 0) {
            return -1;
        }
        return addChatMessage(context, userId, null, sessionId, text, IdGenerator.nextId(), 2, time, -1, false, 1, -1);
    }

    public static long addGroupNotification(Context context, String groupId, String content, long time) {
        return addGroupNotificationWithFlag(context, groupId, content, time, -1);
    }

    /**
     * A notice line in a group's session, which is made when the group has none yet; flag is the
     * card it carries (-1 for none). Returns the message row, or -1.
     */
    public static long addGroupNotificationWithFlag(Context context, String groupId, String content, long time,
            int flag) {
        long sessionId = getSessionId(context, groupId);
        if (sessionId <= 0) {
            sessionId = createSession(context, getGroupName(context, groupId), Const.ICON_DIR + groupId, 1,
                    groupId, null);
        }
        if (sessionId <= 0) {
            return -1;
        }
        return addChatMessage(context, groupId, null, sessionId, content, IdGenerator.nextId(), 2, time, -1,
                false, 1, flag);
    }

    /** Sets the state of the message with this message id (1 sending, 2 sent, 3 failed, 5 loading). */
    public static void updateMessageStatus(Context context, String messageId, int state) {
        ContentValues cv = new ContentValues();
        cv.put("state", state);
        context.getContentResolver().update(MESSAGE_URI, cv, "message_id=?", new String[] {messageId});
    }

    /** Sets the state of a message row. */
    public static void setMessageState(Context context, long recordId, int state) {
        ContentValues cv = new ContentValues();
        cv.put("state", state);
        context.getContentResolver().update(MESSAGE_URI, cv, "_id=?",
                new String[] {String.valueOf(recordId)});
    }

    /** Deletes the given message rows of a session; returns how many went. */
    public static int deleteMessages(Context context, long sessionId, long[] ids) {
        int count = 0;
        for (long id : ids) {
            count += context.getContentResolver().delete(MESSAGE_URI, "_id=? AND session_id=?",
                    new String[] {String.valueOf(id), String.valueOf(sessionId)});
        }
        return count;
    }

    /** Marks all messages of a session read. */
    public static void clearUnread(Context context, long sessionId) {
        ContentValues cv = new ContentValues();
        cv.put("hasread", 1);
        context.getContentResolver().update(MESSAGE_URI, cv, "session_id=? AND hasread=0",
                new String[] {String.valueOf(sessionId)});
    }

    public static int getUnreadCount(Context context, long sessionId) {
        int count = 0;
        Cursor c = context.getContentResolver().query(MESSAGE_URI, new String[] {"_id"},
                "session_id=? AND hasread=0", new String[] {String.valueOf(sessionId)}, null);
        if (c != null) {
            count = c.getCount();
            c.close();
        }
        return count;
    }

    /**
     * Unread chat messages in the account's person and group chats; remindOnly leaves out the chats
     * of users whose notices are off (the remind table).
     */
    public static int countUnreadMessages(Context context, boolean remindOnly) {
        Cursor c = context.getContentResolver().query(SESSION_URI, new String[] {"_id"},
                remindOnly ? "target_id NOT IN (SELECT user_id FROM remind WHERE remind=0)" : null, null, null);
        int count = 0;
        if (c != null) {
            while (c.moveToNext()) {
                count += getUnreadCount(context, c.getLong(0));
            }
            c.close();
        }
        return count;
    }

    /**
     * Unread group and system notifications of the account, of the types the notification list
     * shows. Notifications have no remind setting, so remindOnly changes nothing here.
     */
    public static int countUnreadNotifications(Context context, boolean remindOnly) {
        Cursor c = context.getContentResolver().query(NOTIFY_URI, new String[] {"_id"},
                "status=0 AND type IN (12,13,3,17,1043,1044,1045,1047)", null, null);
        int count = 0;
        if (c != null) {
            count = c.getCount();
            c.close();
        }
        return count;
    }

    /**
     * A copy of a message to pass on: sent by the user, to a user (toUid, toName) or to a group
     * (groupId), with a new id and the time now. Null when the message cannot be copied.
     */
    public static AbstractMessge createMessage(Context context, AbstractMessge message, String toUid, String toName,
            String groupId) {
        try {
            AbstractMessge copy = AbstractMessge.parseInternal(message.toJSONObject());
            ContactInfo me = getMyContactInfo();
            int from = getNumericId(me != null ? me.getUserId() : getUserId());
            String fromName = me != null ? me.getName() : null;
            long now = System.currentTimeMillis();
            if (!TextUtils.isEmpty(groupId)) {
                copy.setHeader(from, fromName, groupId, now, IdGenerator.nextId());
            } else {
                copy.setHeader(from, fromName, getNumericId(toUid), toName, now, IdGenerator.nextId());
            }
            return copy;
        } catch (JSONException e) {
            return null;
        }
    }

    /** The text a list or notice shows for a message. */
    public static String getMessageText(Context context, AbstractMessge message) {
        if (message instanceof TextMsg) {
            TextMsg text = (TextMsg) message;
            return text.content != null ? text.content.text : "";
        } else if (message instanceof LinkMsg) {
            LinkMsg link = (LinkMsg) message;
            return link.content == null ? "" : TextUtils.isEmpty(link.content.title) ? link.content.url
                    : link.content.title;
        } else if (message instanceof UnknowMsg) {
            UnknowMsg unknown = (UnknowMsg) message;
            return unknown.content == null ? "" : getUnknownText(unknown.content.getObj());
        }
        try {
            JSONObject content = message.toJSONObject().optJSONObject("content");
            return content == null ? "" : getUnknownText(content);
        } catch (JSONException e) {
            return "";
        }
    }

    public static CharSequence getUnknownMessageText(Context context, UnknowMsg message) {
        return message.content == null ? "" : getUnknownText(message.content.getObj());
    }

    /** The text that a message of a type this version does not show carries for older clients. */
    public static String getUnknownText(JSONObject content) {
        if (content == null) {
            return "";
        }
        String text = content.optString("text");
        return TextUtils.isEmpty(text) ? content.optString("title") : text;
    }

    /** Types this version cannot show: a notice asks to update the app. */
    public static boolean isNewVersionMsg(int type) {
        AbstractMessge parsed;
        try {
            parsed = AbstractMessge.parseInternal(new JSONObject().put("type", type));
        } catch (JSONException e) {
            return true;
        }
        return parsed instanceof UnknowMsg;
    }

    /** Message types whose text can be copied and passed on like a text message: private-chat text (43). */
    public static boolean isSpecialType(int type) {
        return type == 43;
    }

    public static boolean isAnimatedImage(String url) {
        return url != null && url.toLowerCase(Locale.US).endsWith(".gif");
    }

    /** Whether a text message is a group's invitation link. */
    public static boolean isLinkMessage(TextMsg message) {
        return message.content != null && isGroupShareLink(message.content.text);
    }

    /** A group's invitation link names the group with a gid parameter. */
    public static boolean isGroupShareLink(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(normalizeUrl(url.trim()));
        return uri.isHierarchical() && !TextUtils.isEmpty(uri.getQueryParameter("gid"));
    }

    /** The group id of an invitation link or group QR text: its gid parameter, else its last path part. */
    public static String parseId(String link) {
        if (TextUtils.isEmpty(link)) {
            return link;
        }
        Uri uri = Uri.parse(normalizeUrl(link.trim()));
        String gid = uri.isHierarchical() ? uri.getQueryParameter("gid") : null;
        return TextUtils.isEmpty(gid) ? uri.getLastPathSegment() : gid;
    }

    // ---- groups ----

    /** The local row of a group; an empty one (gid set) when the group is not kept. */
    public static GroupInfo.GroupInfoData getGroupById(Context context, String groupId) {
        GroupInfo.GroupInfoData data = new GroupInfo.GroupInfoData();
        data.gid = groupId;
        Cursor c = context.getContentResolver().query(GROUPS_URI,
                new String[] {"gname", "size", "remind", "type", "capacity", "gnumber", "master_uid", "introduce",
                        "industry", "region", "label", "is_public", "join_check", "access_member", "icon"},
                "gid=?", new String[] {groupId}, null);
        if (c != null) {
            if (c.moveToFirst()) {
                data.gname = c.getString(0);
                data.size = c.getInt(1);
                data.remind = c.getInt(2);
                data.type = c.getInt(3);
                data.capacity = c.getInt(4);
                data.gnumber = c.getString(5);
                data.master = c.getString(6);
                data.introduce = c.getString(7);
                data.industry = c.getString(8);
                data.region = c.getInt(9);
                data.setLabel(c.getString(10));
                data.is_public = c.getInt(11);
                data.join_check = c.getInt(12);
                data.access_member = c.getInt(13);
                data.setIcon(c.getString(14));
            }
            c.close();
        }
        return data;
    }

    public static String getGroupName(Context context, String groupId) {
        return queryString(context, GROUPS_URI, "gname", "gid=?", groupId);
    }

    public static boolean hasLocalGroup(Context context, String groupId) {
        return !TextUtils.isEmpty(groupId) && queryString(context, GROUPS_URI, "gid", "gid=?", groupId) != null;
    }

    /** Whether the user is in a group: its row is kept and not marked left (data2). */
    public static boolean isGroupMember(Context context, String groupId) {
        return !TextUtils.isEmpty(groupId) && queryString(context, GROUPS_URI, "gid",
                "gid=? AND (data2=0 OR data2 IS NULL)", groupId) != null;
    }

    /** Whether a user is among a group's members. */
    public static boolean isGroupMember(Context context, String groupId, String userId) {
        return queryString(context, MEMBERS_URI, "uid", "gid=? AND uid=?", groupId, userId) != null;
    }

    /** The number of members kept for a group. */
    public static int getMemberCount(Context context, String groupId, String userId) {
        int count = 0;
        Cursor c = context.getContentResolver().query(MEMBERS_URI, new String[] {"_id"}, "gid=?",
                new String[] {groupId}, null);
        if (c != null) {
            count = c.getCount();
            c.close();
        }
        return count;
    }

    /** A member's state in a group (0 invited, 1 joined), or -1 when the member is not kept. */
    public static int getGroupState(Context context, String groupId, String userId) {
        String status = queryString(context, MEMBERS_URI, "status", "gid=? AND uid=?", groupId, userId);
        return status == null ? -1 : parseCount(status);
    }

    public static void updateGroupMember(Context context, String groupId, String userId, int status) {
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        context.getContentResolver().update(MEMBERS_URI, cv, "gid=? AND uid=?",
                new String[] {groupId, userId});
    }

    /** The user's own state in a group (1 joined, 0 not). */
    public static void setGroupState(Context context, String groupId, int state) {
        updateGroupMember(context, groupId, getUserId(), state);
    }

    public static void updateGroupName(ContentResolver resolver, String groupId, String name) {
        ContentValues cv = new ContentValues();
        cv.put("gname", name);
        resolver.update(GROUPS_URI, cv, "gid=?", new String[] {groupId});
    }

    // ---- notices (notify table) ----

    /** Sets the status of the notices of these types that have status from. */
    public static void updateNotifyStatus(Context context, int from, int to, int... types) {
        ContentValues cv = new ContentValues();
        cv.put("status", to);
        for (int type : types) {
            context.getContentResolver().update(NOTIFY_URI, cv, "status=? AND type=?",
                    new String[] {String.valueOf(from), String.valueOf(type)});
        }
    }

    /**
     * Sets the process state of a user's notices of one type (data1 is the user) that have process
     * state from: an exchange request (type 10) with process_status 1 is agreed.
     */
    public static void updateNotifyStatus(Context context, String userId, int type, int from, int to) {
        ContentValues cv = new ContentValues();
        cv.put("process_status", to);
        context.getContentResolver().update(NOTIFY_URI, cv, "data1=? AND type=? AND process_status=?",
                new String[] {userId, String.valueOf(type), String.valueOf(from)});
    }

    /**
     * A review result for one of the user's posts: the notice of that post (type 17, data1 the post),
     * whose content is the post (from the user's cached posts) with the review state and text.
     */
    public static void updateExamineStatus(Context context, InfoFlowExmaineStatus examine, int status) {
        ContentValues cv = new ContentValues();
        cv.put("data2", String.valueOf(examine.state));
        InfoFlowList.InfoFlowEntity post = new InfoFlowList.InfoFlowEntity(null);
        post.info_id = examine.info_id;
        InfoFlowList mine = InfoFlowCacheManager.getInstance().loadMeInfoFlows();
        for (InfoFlowList.InfoFlowEntity entity : mine != null && mine.data != null ? mine.data : new InfoFlowList.InfoFlowEntity[0]) {
            if (TextUtils.equals(entity.info_id, examine.info_id)) {
                post = entity;
            }
        }
        post.examine_state = examine.state;
        post.examine_text = examine.examine_text;
        try {
            cv.put("content", post.toJSONObject().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        putPostNotice(context, 17, examine.info_id, status, cv);
    }

    /**
     * A like or unlike of one of the user's posts: the notice of that post (type 18, data1 the
     * post, data2 the op, data3 the like count); the new-like list counts status 0 with op 1.
     */
    public static void updateInfoLikeStatus(Context context, InfoLikeStatus like, int status) {
        ContentValues cv = new ContentValues();
        cv.put("data2", String.valueOf(like.op));
        cv.put("data3", String.valueOf(like.reliable_num));
        putPostNotice(context, 18, like.info_id, status, cv);
    }

    private static void putPostNotice(Context context, int type, String infoId, int status, ContentValues cv) {
        if (TextUtils.isEmpty(infoId)) {
            return;
        }
        cv.put("status", status);
        cv.put("time", System.currentTimeMillis());
        ContentResolver resolver = context.getContentResolver();
        if (resolver.update(NOTIFY_URI, cv, "type=? AND data1=?",
                new String[] {String.valueOf(type), infoId}) <= 0) {
            cv.put("type", type);
            cv.put("data1", infoId);
            resolver.insert(NOTIFY_URI, cv);
        }
    }

    /** Deletes a conversation of the message list (its session id), with its messages. */
    public static void deleteNotification(Context context, long id) {
        removeSession(context, id);
    }

    /** Drops the exchange request (type 10) of a user. */
    public static void deleteExchangeRequest(Context context, String userId) {
        context.getContentResolver().delete(NOTIFY_URI, "type=10 AND data1=?", new String[] {userId});
    }

    /** The process state of a user's exchange request (type 10): 0 waiting; -1 when there is none. */
    public static int getRequestStatus(Context context, String userId) {
        String status = queryString(context, NOTIFY_URI, "process_status", "type=10 AND data1=?", userId);
        return status == null ? -1 : parseCount(status);
    }

    /** The row of a user's exchange request (type 10), or -1. */
    public static long getExchangeId(Context context, String userId) {
        String id = queryString(context, NOTIFY_URI, "_id", "type=10 AND data1=?", userId);
        return id == null ? -1 : Long.parseLong(id);
    }

    /** Drops the recommendations (type 1000) of a user. */
    public static void removeRecommendByUid(Context context, String userId) {
        context.getContentResolver().delete(NOTIFY_URI, "type=1000 AND data1=?", new String[] {userId});
    }

    /** Drops the recommendation (type 1000) of this id. */
    public static void removeRecommendById(Context context, String id) {
        context.getContentResolver().delete(NOTIFY_URI, "type=1000 AND data2=?", new String[] {id});
    }

    /** One column of the first row that matches, or null. */
    private static String queryString(Context context, Uri uri, String column, String where, String... args) {
        String value = null;
        Cursor c = context.getContentResolver().query(uri, new String[] {column}, where, args, null);
        if (c != null) {
            if (c.moveToFirst()) {
                value = c.getString(0);
            }
            c.close();
        }
        return value;
    }
    // ---- opening chats ----

    /*
     * The chat and group screens belong to the chat module's screens, which build together with the
     * host app; they are named by class here, so that this helper builds on its own.
     */
    private static final String CHAT_SCREEN = "com.pelrofen.camcard.chat.ChatsDetailFragment$Activity";
    private static final String GROUP_INFO_SCREEN = "com.pelrofen.camcard.chat.group.ServerGroupInfoFragment$Activity";

    /**
     * Opens a group's chat; fromSource tells the chat where it was opened from, showKeyboard opens it
     * with the keyboard up, and animate false opens it with no transition.
     */
    public static void openChatPageWithFlags(Activity activity, String groupId, int fromSource,
            boolean showKeyboard, boolean animate) {
        Intent intent = new Intent().setClassName(activity, CHAT_SCREEN);
        intent.putExtra("EXTRA_GROUP_ID", groupId);
        intent.putExtra("EXTRA_SESSION_TYPE", 1);
        intent.putExtra("EXTRA_SESSION_ID", getSessionId(activity, groupId));
        intent.putExtra("EXTRA_FROM_SOURCE", fromSource);
        intent.putExtra("EXTRA_SHOW_KEYBOARD_DEFAULT", showKeyboard);
        activity.startActivity(intent);
        if (!animate) {
            activity.overridePendingTransition(0, 0);
        }
    }

    /** A group's invitation link: members go to the group's chat, others to the group's page to apply. */
    public static void openTag(Activity activity, String link) {
        String groupId = parseId(resolveUrl(link));
        if (isGroupMember(activity, groupId)) {
            openChatPageWithFlags(activity, groupId, 2, true, true);
        } else {
            Intent intent = new Intent().setClassName(activity, GROUP_INFO_SCREEN);
            intent.putExtra("EXTRA_GROUP_LINK", link);
            intent.putExtra("EXTRA_FROM_TYPE", 2);
            intent.putExtra("EXTRA_SHOW_APPLY_BTN", true);
            activity.startActivity(intent);
        }
    }

    /** The part of a source id before its last "_": the card's sync id (see formatSourceVcfId callers). */
    public static String parseSourceId(String sourceId) {
        if (TextUtils.isEmpty(sourceId) || sourceId.lastIndexOf('_') < 0) {
            return sourceId;
        }
        return sourceId.substring(0, sourceId.lastIndexOf('_'));
    }
    /** Whether a text to send is a web link (sent as text of type "1", shown as a link card). */
    public static boolean hasSpecialContent(String text) {
        return !TextUtils.isEmpty(text) && Patterns.WEB_URL.matcher(text.trim()).matches();
    }
    /** The type a user has as a group member (0 an ordinary member), or -1 when it is no member. */
    public static int getMemberType(Context context, String userId) {
        String type = queryString(context, MEMBERS_URI, "type", "uid=?", userId);
        return type == null ? -1 : parseCount(type);
    }
    /** The text an exchange request carries unless the user writes another: it names the user. */
    public static String getDefaultExchangeMessage(Context context) {
        ContactInfo me = getMyContactInfo();
        String name = me != null && !TextUtils.isEmpty(me.getName()) ? me.getName() : "";
        return context.getString(R.string.c_request_exchange_default_msg, name);
    }
    /** Whether a card's company can be looked up (its company page opens by name). */
    public static boolean hasCompanyUrl(String company) {
        return !TextUtils.isEmpty(company) && !TextUtils.isEmpty(company.trim());
    }

    /**
     * The user that a session is with: the local card, or with no card kept the session's user id,
     * title and source; null for group sessions.
     */
    public static ContactInfo getContactById(Context context, long sessionId) {
        String userId = queryString(context, SESSION_URI, "target_id", "_id=? AND type=0",
                String.valueOf(sessionId));
        ContactInfo info = TextUtils.isEmpty(userId) ? null : getContactInfo(context, userId);
        if (info == null && !TextUtils.isEmpty(userId)) {
            info = new ContactInfo();
            info.setUserId(userId);
            Cursor c = context.getContentResolver().query(ContentUris.withAppendedId(SESSION_URI, sessionId),
                    new String[] {"title", "source_type", "source_data"}, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    info.setName(c.getString(0));
                    info.setSourceType(c.getInt(1));
                    info.setSourceData(c.getString(2));
                }
                c.close();
            }
        }
        return info;
    }
    /**
     * The card exchange state with each of these users, through the host's IM client: the listener
     * hears the kept states at once, then the server's.
     */
    public static void queryExchangeStatus(Context context, List<String> userIds, ExchangeStatusListener listener) {
        ChatCallbackHolder.getInstance().getCallbacks().queryExchangeStatus(context, userIds, listener);
    }

    /** The card exchange state with one user. */
    public static void queryExchangeStatus(Context context, String userId, ExchangeStatusListener listener) {
        if (!TextUtils.isEmpty(userId)) {
            queryExchangeStatus(context, Collections.singletonList(userId), listener);
        }
    }
    /** The suffix of settings kept for each chat user: "_" and the user id, "" with no user. */
    public static String getKeySuffix() {
        String userId = getUserId();
        return TextUtils.isEmpty(userId) ? "" : "_" + userId;
    }
    /** Text of gzip-compressed bytes in a charset; null when they cannot be read. */
    public static String unzipToString(byte[] data, String charset) {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return out.toString(charset);
        } catch (IOException e) {
            return null;
        }
    }
}
