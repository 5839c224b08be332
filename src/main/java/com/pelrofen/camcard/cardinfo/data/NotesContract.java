package com.pelrofen.camcard.cardinfo.data;

import android.net.Uri;
import android.provider.BaseColumns;

import com.pelrofen.camcard.provider.ProviderSyncHelper;

public class NotesContract implements BaseColumns {

    public static String authority = ProviderSyncHelper.authority;

    /**
     * Built once when the class loads; assigning authority later does not change this URI.
     */
    public static final Uri notesUri = Uri.parse("content://" + NotesContract.authority + "/" + "notes");
    public static int schemaVersion = 1;

}
