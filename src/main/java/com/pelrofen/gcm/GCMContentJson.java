/*
 * Holds a parsed push-message payload. parse builds an instance from a JSON string through
 * BaseJsonObj's JSONObject constructor and returns null for empty or malformed text. The is...
 * methods each compare the type or remind_mode int against one exact value. So a remind_mode of 3
 * answers true only for isNeedRemindSoundAndVibrate, not for the sound-only or vibrate-only
 * checks.
 */
package com.pelrofen.gcm;

import android.text.TextUtils;

import com.pelrofen.camcard.Util;
import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMContentJson extends BaseJsonObj {
    private static final String TAG = "GCMContentJson";

    public static final int TYPE_JUHMP_URL = 1;
    public static final int TYPE_APP_DIALOG = 2;
    public static final int TYPE_OPEN_APP = 3;

    public static final int TYPE_IN_APP_MSG = 4;

    public static final int TYPE_UPDATE_APP = 0;
    public int type;
    public String title;
    public String summary;
    public int remind_mode;
    public String uid;
    public GCMActionDialogJson dialog;
    public String link;
    public String class_name;
    public String inner_msg;

    /**
     * Values that isNoType, isActivityType and isCollaborateType compare type against.
     */
    private static final int NO_TYPE = 0, ACTIVITY_TYPE = 1, COLLABORATE_TYPE = 2;

    // remind mode
    private static final int REMIND_NOTHING = 0;
    /**
     * Values for remind_mode. With 0 or any unlisted value, all three isNeedRemind checks return
     * false.
     */
    private static final int REMIND_SOUND = 1;
    private static final int REMIND_VIBRATE = 2;
    private static final int REMIND_SOUND_VIBRATE = 3;

    public GCMContentJson(JSONObject json) {
        super(json);
    }

    /**
     * Empty or null text and malformed JSON are both logged and yield null, so callers must check
     * for null.
     */
    public static GCMContentJson parse(String content) {
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject json = new JSONObject(content);
                return new GCMContentJson(json);
            } catch (JSONException e) {
                Util.error(TAG, e.getMessage());
            }
        } else {
            Util.d(TAG, "content is null");
        }
        return null;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public boolean isNeedRemindSoundOnly() {
        return remind_mode == REMIND_SOUND;
    }

    public boolean isNeedRemindVibrateOnly() {
        return remind_mode == REMIND_VIBRATE;
    }

    public boolean isNeedRemindSoundAndVibrate() {
        return remind_mode == REMIND_SOUND_VIBRATE;
    }


    public boolean isActivityType() {
        return type == ACTIVITY_TYPE;
    }

    public boolean isCollaborateType() {
        return type == COLLABORATE_TYPE;
    }

    public boolean isNoType() {
        return type == NO_TYPE;
    }

}
