/*
 * Extends the message download entity with card update data: an update-detail string that starts
 * as "other", a processing status, a channel type that starts at 1, a name and a file id.
 * setUpdateType stores the detail string and getUpdateDetail returns it. Both static parser
 * methods ignore their arguments and return an empty string.
 */
package com.pelrofen.camcard.entity;

import android.content.Context;

import com.pelrofen.tmpmsg.robot.MsgFileDownloadEntity;

import java.io.Serializable;

public class CardUpdateEntity extends MsgFileDownloadEntity implements Serializable {

    private static final long serialVersionUID = 2790625908875460960L;
    
    public static final int UPDATE_TYPE_OTHER = 0;
    public static final int UPDATE_TYPE_COMPANY = 1;
    public static final int UPDATE_TYPE_TITLE = 2;
    public static final int UPDATE_TYPE_PHONE = 3;
    public static final int UPDATE_TYPE_ADDRESS = 4;
    public static final int UPDATE_TYPE_AVATAR = 5;

    public static final String UPDATE_DETAIL_OTHER = "other";
    public static final String UPDATE_DETAIL_COMPANY = "company";
    public static final String UPDATE_DETAIL_TITLE = "title";
    public static final String UPDATE_DETAIL_PHONE = "phone";
    public static final String UPDATE_DETAIL_AVATAR = "avatar";
    public static final String UPDATE_DETAIL_ADDRESS = "address";
   
    
    /**
     * Holds one of the UPDATE_DETAIL strings; setUpdateType replaces it with whatever string it
     * receives, with no check against those constants.
     */
    public String mUpdateDetail = UPDATE_DETAIL_OTHER;

    public static String parserDetailString(Context context, String detail) {
        return "";

    }

    public static String parserString(Context context, String msgType, String detailStr) {
        return "";
    }
    
    public int process_status = 0;
    public int forChannelType = 1;

    
    
    
    public String name;

    public String getUpdateDetail() {
        return mUpdateDetail;
    }

    /**
     * *文件ID
     */
    public String mVCF_ID;

    public String getVCF_ID() {
        return mVCF_ID;
    }
    public void setUpdateType(String updateDetail) {
        this.mUpdateDetail =  updateDetail;
    }
    public void setVCF_ID(String mVCF_ID) {
        this.mVCF_ID = mVCF_ID;
    }

   
    
}
