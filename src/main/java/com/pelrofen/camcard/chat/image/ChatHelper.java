package com.pelrofen.camcard.chat.image;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.tianshu.infoflow.ContactInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The chat module's queries on the IM database (friend, session, chat_msg, groups, gmembers,
 * notify, remind of the chat provider) and on the card holder, for the chat screens and the
 * services that receive messages.
 */
public class ChatHelper {

    private static Context appContext;

    /** Keeps the application context for the members that take none. */
    public static void initChat(Context context, boolean restart) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static String getUserId() {
        return ChatCallbackHolder.getInstance().getCallbacks().getUserId();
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
}
