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
     * All chat directories derive from basePath. They are computed at class load and only
     * recomputed by setBasePath, so change basePath only through it.
     */
    public static String basePath =  Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "bcr/im/";
    public static String imOriginalDir = AppUtils.buildStringTwo(new StringBuilder().append(basePath), File.separator, "im_ori/");
    public static String imThumbDir = AppUtils.buildStringTwo(new StringBuilder().append(basePath), File.separator, "im_thumb/");
    public static String tmpDir = AppUtils.buildStringTwo(new StringBuilder().append(basePath), File.separator, ".tmp/");
    /**
     * Alias of tmpDir; setBasePath reassigns both.
     */
    public static String tempDir = tmpDir;
    public static String usersDir = basePath + File.separator + "users" +File.separator;
    /**
     * Fixed at class load and independent of basePath; setBasePath leaves it unchanged.
     */
    public static final String cardImagesDir = AppUtils.buildStringTwo(new StringBuilder().append(Environment.getExternalStorageDirectory().getAbsolutePath()), File.separator, "CamCard/images/CamCard/");
    public static InfoType[] infoTypes = null;

    // A null path keeps the current base path; the derived directories are rebuilt either way.
    public static void setBasePath(String basePath) {
        if(basePath != null) {
            Const.basePath = basePath;
        }
        imOriginalDir = AppUtils.buildStringTwo(new StringBuilder().append(Const.basePath), File.separator, "im_ori/");
        imThumbDir = AppUtils.buildStringTwo(new StringBuilder().append(Const.basePath), File.separator, "im_thumb/");

        tmpDir = AppUtils.buildStringTwo(new StringBuilder().append(Const.basePath), File.separator, ".tmp/");
        tempDir = tmpDir;
        usersDir = Const.basePath + File.separator + "users" +File.separator;
    }

}
