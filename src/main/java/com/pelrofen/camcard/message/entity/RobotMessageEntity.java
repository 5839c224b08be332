package com.pelrofen.camcard.message.entity;

import java.io.Serializable;

/** A message row of the robot (card updates, recommendations) as the notice list reads it. */
public class RobotMessageEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public long rowId;
    public String msgId;
    public String robotMsgId;
    public int robotSubType;
    public String msgNum;
    public String vcfId;
    public String mVCF_ID;
    public String fileName;
    public String downloadFile;
    public int status;
    public String sourceType;
    public String personId;
    public String displayName;
}
