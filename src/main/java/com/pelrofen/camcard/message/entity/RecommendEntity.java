package com.pelrofen.camcard.message.entity;

import java.io.Serializable;

/**
 * A card recommended to the user (a message row of type 7) with the card's file and, once it is
 * read, the person on it.
 */
public class RecommendEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The message row. */
    public long id;
    public String msgId;
    public String robotMsgId;
    public int subType;
    public String url;
    public String title;
    /** The card file under the recommend folder. */
    public String downloadFile;
    /** The exchange state with the person (1 to request, 3 exchanged). */
    public int status;
    public String sourceType;
    public String createTime;
    public String cardId;
    public String vcfId;
    public String data2;
    public int data6;
    public String userId;
    /** The local card of the person, or 0 when there is none. */
    public long contactId;
    public String name;
    public String company;
    public String position;
    public String avatarPath;
}
