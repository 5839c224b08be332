/*
 * Shares a card by email and returns null. share hands five things to SharedCardUtil.shareByEmail:
 * the message's card text, the sender name from the message, the held attachment list, the shared
 * URL and isMe. Each attachment is described by the nested EmailAttachment holder of a path, an
 * angle and a URL.
 */
package com.pelrofen.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.pelrofen.isshare.ShareAction;
import com.pelrofen.isshare.SharedData;
import com.pelrofen.tianshu.imhttp.ShareCardMsg;
import com.pelrofen.util.SharedCardUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class EmailShareAction extends ShareAction {

    /**
     * A null list given to the constructor leaves this list empty.
     */
    private ArrayList<EmailAttachment> extraDatas = new ArrayList<>();
    private ShareCardMsg mShareCardMsg;
    private boolean isMe;

    public EmailShareAction(String label, Drawable icon, ShareCardMsg msg, ArrayList<EmailAttachment> extraDatas, boolean isMe) {
        super(label, icon);
        this.mShareCardMsg = msg;
        this.isMe = isMe;
        this.extraDatas.clear();
        // The caller's list is copied, so later changes to it do not reach this action.
        if (extraDatas != null) {
            this.extraDatas.addAll(extraDatas);
        }
    }

    public static final String SHARE_EMAIL_DIRECT = "share_email_direct";

    @Override
    public String getAppId() {
        return SHARE_EMAIL_DIRECT;
    }

    /**
     * Returns the internal list itself, so changes made through it affect the next share.
     */
    public ArrayList<EmailAttachment> getExtraDatas() {
        return extraDatas;
    }

    /**
     * Unlike the constructor, stores the given list without copying it.
     */
    public void setExtraDatas(ArrayList<EmailAttachment> extraDatas) {
        this.extraDatas = extraDatas;
    }

    @Override
    public Intent share(Context context, SharedData sharedData) {
        SharedCardUtil.shareByEmail(context, mShareCardMsg.content.getCardContent(), mShareCardMsg.from_name, extraDatas, sharedData.url, isMe);
        return null;
    }

    /**
     * Serializable, so a list of these can be put into an Intent or Bundle extra.
     */
    public static class EmailAttachment implements Serializable {
        private String path;
        private int angle;
        private String url;

        public int getAngle() {
            return angle;
        }

        public String getPath() {
            return path;
        }

        public String getUrl() {
            return url;
        }

        public void setAngle(int angle) {
            this.angle = angle;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

}
