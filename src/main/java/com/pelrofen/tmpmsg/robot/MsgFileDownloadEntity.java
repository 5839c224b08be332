/*
 * Serializable description of a file downloaded for a message, with the message's ids and names.
 * It maps the msgType code to the folder that holds its files.
 */
package com.pelrofen.tmpmsg.robot;

import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.cardexchange.CardExchangeUtil;
import com.pelrofen.camcard.cardupdate.CardUpdateHelper;
import com.pelrofen.camcard.chat.Const;

import java.io.Serializable;

public class MsgFileDownloadEntity implements Serializable {
    
    private static final long serialVersionUID = 2955575222828225461L;
    public final static int DOWNLAOD_TYPE_1 = 1;
    public final static int DOWNLAOD_TYPE_2 = 2;

    public final static int FILE_FORMAT_1 = 1;
    public final static int FILE_FORMAT_2 = 2;
    
    public long rowId;
    public int robotSubType;
    public String msgId;
    public String msgType;
    public String robotMsgId;
    public String fileName;
    public String robot_file_name;
    public String robot_person_id;
    public String robot_folder_name;
    public String robot_vcf_type;
    
    public String vcfId;
    
    /**
     * Only the codes "5", "2" and "7" have their own folder. Any other value, null included, falls
     * back to the temporary directory, because the string constant is the one calling equals.
     */
    public String getRootFolder() {
        if ("5".equals(msgType)) {
           return Const.FILE_DIR; 
        } else if ("2".equals(msgType)) {
            return CardUpdateHelper.cardDir;
        }else if ("7".equals(msgType)) {
            return CardExchangeUtil.cardRecommendDir;
        }
        return PathConstants.tmpDir;
    }

}
