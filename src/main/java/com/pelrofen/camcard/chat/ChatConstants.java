package com.pelrofen.camcard.chat;

/**
 * Both fields are public, static and not final, so any code can reassign them.
 */
public class ChatConstants {

    public static String systemId = "5566";
    public static String systemName = "Default";

    /** The notification channel of the app's notices (Android 8 and later). */
    public static final String NOTIFICATION_CHANNEL_ID = "camcard_notice";
    public static final String NOTIFICATION_CHANNEL_NAME = "Notices";

}
