package com.pelrofen.camcard.infoflow.util;

import android.text.TextUtils;

import com.pelrofen.tianshu.TianShuAPI;

import app.util.AppUtils;

/**
 * Turns the names the server gives for pictures into addresses to load them from.
 */
public class NameFormatUtil {

    /**
     * The address of a card photo: a full http(s) address stays as it is, a stored name is fetched
     * through the server's multimedia download, as the other profile pictures are; null for none.
     */
    public static String getPhotoUrl(String photo) {
        if (TextUtils.isEmpty(photo)) {
            return null;
        }
        if (photo.startsWith("http://") || photo.startsWith("https://")) {
            return photo;
        }
        StringBuilder url = AppUtils.concatToBuilder(TianShuAPI.getUserInfo().getSAPI(), "/download_multimedia?url=");
        return AppUtils.appendUaEncoded(photo, url);
    }
}
