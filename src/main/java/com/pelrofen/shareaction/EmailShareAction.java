/*
 * Shares a card by email. The constructor keeps the card message and a private copy of the image
 * list, and share() hands the card text, the sender name and those images to
 * ShareUtil.shareByEmail. EmailImage is the serializable holder for each image's path, url and
 * angle.
 */
package com.pelrofen.shareaction;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.pelrofen.isshare.ShareAction;
import com.pelrofen.isshare.SharedData;
import com.pelrofen.tianshu.imhttp.ShareCardMsg;
import com.pelrofen.util.ShareUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class EmailShareAction extends ShareAction implements Serializable {
    public static final String SHARE_EMAIL_DIRECT ="share_email_direct";

    private ShareCardMsg mShareCardMsg;
    /**
     * Held as its own list, so adding to or removing from the caller's list after construction
     * does not change what is sent.
     */
    private ArrayList<EmailImage> extraDatas = new ArrayList<EmailImage>();

    public EmailShareAction(String name, Drawable icon, ShareCardMsg shareCardMsg, ArrayList<EmailImage> extraData) {
        super(name, icon);
        mShareCardMsg = shareCardMsg;
        extraDatas.clear();
        // A null extraData throws NullPointerException here, in addAll.
        extraDatas.addAll(extraData);
    }

    @Override
    public Intent share(Context context, SharedData sharedData) {
        // Reads mShareCardMsg.content and from_name when share() runs, and returns null because
        // ShareUtil starts the email flow.
        ShareUtil.shareByEmail(context, mShareCardMsg.content.getCardContent(),
                mShareCardMsg.from_name, extraDatas);
        return null;
    }
    
    @Override
    public String getAppId() {
        return SHARE_EMAIL_DIRECT;
    }

    /**
     * Plain serializable bean: angle is 0, and path and url are null, until their setters are
     * called.
     */
    public static class EmailImage implements Serializable {
        private String path;
        private String url;
        private int    angle;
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
