package com.pelrofen.camcard.chat.image;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;

import com.pelrofen.camcard.chat.ChatConstants;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.tianshu.imhttp.ExchangeStatus;
import com.pelrofen.tianshu.infoflow.ContactInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The chat module's queries on the IM database (friend, session, chat_msg, groups, gmembers,
 * notify, remind of the chat provider) and on the card holder, for the chat screens and the
 * services that receive messages.
 */
public class ChatHelper {

    private static Context appContext;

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
}
