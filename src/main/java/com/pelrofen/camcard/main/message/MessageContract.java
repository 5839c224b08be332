package com.pelrofen.camcard.main.message;

import android.net.Uri;
import android.provider.BaseColumns;

import app.util.AppUtils;

import com.pelrofen.camcard.provider.ProviderSyncHelper;

public class MessageContract implements BaseColumns {
    /**
     * This field is not final, but both URIs below are built when the class initializes, so
     * changing it later does not change them.
     */
    public static String authority = ProviderSyncHelper.authority;
    public static final Uri CONTENT_URI = AppUtils.buildUriThree(AppUtils.newBuilderOf("content://"), authority, "/", "messages");
    public static final String TYPE_URI_PREFIX = AppUtils.buildStringThreeParts(AppUtils.newBuilderOf("content://"), authority, "/", "messages/type/");
}
