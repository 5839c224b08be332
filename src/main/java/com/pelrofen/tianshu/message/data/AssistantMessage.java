/*
 * Assistant message model: Content holds the display settings (type, texts, button and disappear
 * flags, skip target), and the helper methods read those settings. For Type 51, parseInternal
 * builds the nested AssistantRawMessage, whose msg field holds an AssistantMessage. Every helper
 * that reads content needs content to be non-null, except getTargetPage, which catches the
 * failure.
 */
package com.pelrofen.tianshu.message.data;

import com.pelrofen.tianshu.base.BaseJsonObj;
import com.pelrofen.tianshu.message.BaseJsonMsg;

import org.json.JSONObject;

public class AssistantMessage extends BaseMessage {


    public long expire;
    public String uuid;
    public String from_type;
    public BaseJsonObj data;
    public String sys_notify;
    public long timestamp;

    public Content content;

    /**
     * These fields are private, so toKVString, which lists only public fields, leaves them out;
     * callers set and read them through the accessor pairs below.
     */
    private long id;
    private String msg_id;
    private int pos;


    public AssistantMessage(JSONObject jobj) {
        super(jobj);
    }


    public static class Content extends BaseJsonMsg {

        public int type;
        public String icon_url;
        public String desc;
        public String summary_l1;
        public String summary_l2;
        public String title;
        public String button_text;
        public int button; //** 0:不显示；1：显示 */
        public int disappear;//** 是否点击完了就消失.0:不消失;1:消失 */
        public String icon_style;
        public String skip_url; //** 点击之后的跳转url */
        public int skip_type;// ** 0:客户端，1:web */
        public int icon_angle;
        public int delete;

        public Content(JSONObject jobj) {
            super(jobj);
        }
    }


    public static class AssistantRawMessage extends BaseMessage {

        public AssistantMessage msg;

        public AssistantRawMessage(JSONObject jobj) {
            super(jobj);
        }
    }


    public int getMsgType() {
        return content.type;
    }

    /**
     * Content types 6 and below count as native: type 3 gives true and type 7 gives false.
     */
    public boolean isNativeMsg() {
        return content.type <= 6;
    }


    public JSONObject getExtraData() {
        if (data != null)
            return data.getObj();
        return null;
    }


    public String getActionBtnText() {
        return content.button_text;
    }


    public boolean showActionBtn() {

        return content.button == 1;
    }


    public boolean disappearAfterClick() {

        return content.disappear == 1;

    }

    /**
     * A null or empty sys_notify gives false; any other text gives true.
     */
    public boolean showSysNotify() {
        return sys_notify != null && sys_notify.length() > 0;
    }


    public boolean showCloseBtn() {

        return false;
    }


    /**
     * Reads skip_url as a page number: "12" gives 12. A URL, a null skip_url or a null content
     * makes the parse or the field access throw, and the method then returns -1.
     */
    public int getTargetPage() {
        try {
            return Integer.valueOf(content.skip_url);
        } catch (Exception e) {
            return -1;
        }
    }


    public String getWebUrl() {
        return content.skip_url;
    }


    public boolean isWebMsg() {
        return content.skip_type == 1;
    }

    public long getDBId() {
        return id;
    }

    public void setDBId(long id) {
        this.id = id;
    }

    public String getMsgId() {
        return msg_id;
    }

    public void setMsgId(String msg_id) {
        this.msg_id = msg_id;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }
}
