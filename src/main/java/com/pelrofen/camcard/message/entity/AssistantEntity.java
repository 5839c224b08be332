package com.pelrofen.camcard.message.entity;

import java.io.Serializable;

/**
 * One message of the assistant (operation messages): its message row, what it shows and where
 * it leads. It goes to the detail screen as an intent extra.
 */
public class AssistantEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public long rowId;
    public String msgId;
    public String robotMsgId;
    public String msgNum;
    public int subType;
    public int version;
    /** How the list draws the row (1 the first of a group of pictures; 2 to 5 its other rows). */
    public int viewType;
    public long time;
    public String title;
    public String content;
    public String pictureUrl;
    public String msgPicUrl;
    /** The link the message opens; inSide 1 opens it in the app's own web page. */
    public String url;
    public int inSide;
    /** Whether the link is opened with the user's login token. */
    public boolean takeToken;
    public String extra;
    /** 1 when the message opens a page in between, which shows content_url and a button urlLabel. */
    public int hasMiddlePage;
    public String content_url;
    public String urlLabel;
}
