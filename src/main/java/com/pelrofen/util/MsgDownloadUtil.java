package com.pelrofen.util;

import android.content.Context;

import com.pelrofen.camcard.main.message.MessageContract;
import com.pelrofen.tmpmsg.robot.MsgFileDownloadEntity;

import java.util.ArrayList;

/**
 * The message-download rows: message rows of types 2 and 7 whose files are not downloaded yet
 * (data_is_download = 0), which the card download worker fetches one by one.
 */
public class MsgDownloadUtil {

    /** The rows still to download; never null. */
    public static ArrayList<MsgFileDownloadEntity> getPendingEntities(Context context) {
        return MessageUtil.getPendingFileDownloads(context);
    }

    /** Drops one row, so it is not downloaded again. */
    public static void deleteEntity(Context context, long rowId) {
        MessageUtil.deleteMessageById(context, rowId);
    }

    /** Drops the rows whose download folder is fileName. */
    public static void deleteEntityByFileName(Context context, String fileName) {
        context.getContentResolver().delete(MessageContract.CONTENT_URI, "data_download_file=?",
                new String[] { fileName });
    }
}
