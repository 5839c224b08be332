/*
 * Holds shared storage paths for chat data, plus a set of jump targets. Most directories are built
 * from basePath on external storage, and setBasePath rebuilds them together. cardImagesDir and
 * GALLERY_DIR are final and built from their own roots, so a base-path change never moves them.
 */
package com.pelrofen.camcard.chat;

import android.os.Environment;

import com.pelrofen.tianshu.infoflow.InfoType;

import app.util.AppUtils;

import java.io.File;

public class Const {

    public enum Enum_Jump_Intent {
        ROOMIN,
        SEARCH_COMPANY,
        NETWORK_ERROR,
        ZMXY_CREDIT,
        SHORT_CARD,
        NEW_CARD_UPDATE_HISTORY,
        RELATED_COMPANES;
    }
    /**
     * Not final: setBasePath replaces it and every path derived from it, so code should read these
     * fields when it needs them and not keep copies made before a base-path change.
     */
    public static String basePath =  Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "bcr/im/";
    public static String imOriginalDir = AppUtils.buildStringTwo(new StringBuilder().append(basePath), File.separator, "im_ori/");
    public static String imThumbDir = AppUtils.buildStringTwo(new StringBuilder().append(basePath), File.separator, "im_thumb/");
    public static String tmpDir = AppUtils.buildStringTwo(new StringBuilder().append(basePath), File.separator, ".tmp/");
    /**
     * Alias of tmpDir; setBasePath reassigns both together.
     */
    public static String tempDir = tmpDir;
    /**
     * Each of these directories is basePath, then File.separator, then a sub-folder name, joined
     * in that order.
     */
    public static String usersDir = basePath + File.separator + "users" +File.separator;
    public static String IM_DATA_DIR = basePath + File.separator + "data/";
    public static String AVATAR_DIR = basePath + File.separator + "avatar/";
    public static String VOICE_DIR = basePath + File.separator + "voice/";
    public static String FILE_DIR = basePath + File.separator + "file/";
    public static String ICON_DIR = basePath + File.separator + "icon/";
    /**
     * Alias of imThumbDir (the pictures that the image loader downloads as thumbnails); setBasePath
     * reassigns both.
     */
    public static String CACHE_DIR = imThumbDir;
    /**
     * Alias of imOriginalDir (the pictures and files that a chat sends, which its list and picture
     * viewer read from there); setBasePath reassigns both.
     */
    public static String LOCAL_DIR = imOriginalDir;
    public static String PROFILE_DIR = basePath + File.separator + "profile/";
    public static String INFO_IMAGE_DIR = basePath + File.separator + "info_image/";
    public static String INFO_THUMB_DIR = basePath + File.separator + "info_thumb/";
    public static String CARD_EXCHANGE_DIR = basePath + File.separator + "exchange/";
    /**
     * Built from the external storage root rather than basePath, and final, so setBasePath leaves
     * it unchanged.
     */
    public static final String cardImagesDir = AppUtils.buildStringTwo(new StringBuilder().append(Environment.getExternalStorageDirectory().getAbsolutePath()), File.separator, "CamCard/images/CamCard/");
    /** Where a photo taken for a chat is also kept, for the phone's gallery; fixed like cardImagesDir. */
    public static final String GALLERY_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "Camera" + File.separator;
    /**
     * Starts null; nothing in this class assigns it.
     */
    public static InfoType[] infoTypes = null;

    // A null path keeps the current base path; the derived directories are rebuilt either way.
    public static void setBasePath(String basePath) {
        if(basePath != null) {
            Const.basePath = basePath;
        }
        // This uses the field Const.basePath, which the parameter shadows, so a null argument
        // still rebuilds every path from the kept base.
        imOriginalDir = AppUtils.buildStringTwo(new StringBuilder().append(Const.basePath), File.separator, "im_ori/");
        imThumbDir = AppUtils.buildStringTwo(new StringBuilder().append(Const.basePath), File.separator, "im_thumb/");

        tmpDir = AppUtils.buildStringTwo(new StringBuilder().append(Const.basePath), File.separator, ".tmp/");
        tempDir = tmpDir;
        usersDir = Const.basePath + File.separator + "users" +File.separator;
        IM_DATA_DIR = Const.basePath + File.separator + "data/";
        AVATAR_DIR = Const.basePath + File.separator + "avatar/";
        VOICE_DIR = Const.basePath + File.separator + "voice/";
        FILE_DIR = Const.basePath + File.separator + "file/";
        ICON_DIR = Const.basePath + File.separator + "icon/";
        // The aliases are assigned after imThumbDir and imOriginalDir are rebuilt; moving these
        // lines higher would leave them pointing at the old base.
        CACHE_DIR = imThumbDir;
        LOCAL_DIR = imOriginalDir;
        PROFILE_DIR = Const.basePath + File.separator + "profile/";
        INFO_IMAGE_DIR = Const.basePath + File.separator + "info_image/";
        INFO_THUMB_DIR = Const.basePath + File.separator + "info_thumb/";
        CARD_EXCHANGE_DIR = Const.basePath + File.separator + "exchange/";
    }

}
