/*
 * Content URIs for the messages table of the sync provider, built from that provider's authority.
 */
package com.pelrofen.camcard.main.data;

import android.net.Uri;
import android.provider.BaseColumns;

import com.pelrofen.camcard.provider.ProviderSyncHelper;

public class MessageContract implements BaseColumns {
    /**
     * This is not final, but both URIs below are built once at class load, so reassigning it later
     * leaves them unchanged.
     */
    public static String authority = ProviderSyncHelper.authority;

    public static final Uri messagesUri = Uri.parse("content://" + authority + "/" + "messages");

    /**
     * This is only a prefix; a type must be appended to form a per-type URI.
     */
    public static final String messagesTypeUri = "content://" + authority + "/" + "messages/type/";
}
