/*
 * Abstract base for message-center messages: it defines the numeric Type codes, holds the Type
 * field, and turns a JSON message into the matching subclass. parse wraps a raw string in a
 * JSONObject and hands it to parseInternal, which reads the integer "Type" key and calls one
 * subclass constructor per code, each given the same JSONObject. Both methods return null rather
 * than throwing when the input can't be mapped. toKVString dumps public fields by reflection.
 */
package com.pelrofen.tianshu.message.data;

import com.pelrofen.tianshu.message.BaseJsonMsg;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息中心消息, 所有消息均继承此类
 * 
 * @see NotifyMessage
 * @see MsgStatusMessage
 * @see SyncMessage
 * @see NearByUserMessage
 * @see ExtraProfileUpdatedMessge
 *
 */
public abstract class BaseMessage extends BaseJsonMsg {

    /**
     * These are the values of the "Type" key, and parseInternal maps each to a subclass. Codes 11,
     * 13, 39, 46, 55 and 56 are not defined here, and TYPE_ADR_CMD sits apart at 700.
     */
    public static final int TYPE_NOTIFY = 1;
    public static final int TYPE_MSG_STATUS = 2;
    public static final int TYPE_SYNC = 3;
    public static final int TYPE_RECEIVE_CARD = 4;
    public static final int TYPE_SEND_CARD = 5;
    public static final int TYPE_SAVE_CARD = 6;
    public static final int TYPE_DPS_STATUS = 7;
    public static final int TYPE_BIND_CARD_STATUS = 8;

    /**
     * {@link ProfileUpdateMessage} / {@link HyperCardUpdateMessage}
     */
    public static final int TYPE_PROFILE_UPDATE = 9;
    /**
     * Codes 9 and 10 are the two update variants named in the comment above, and parseInternal
     * builds a separate subclass for each.
     */
    public static final int TYPE_HYPER_CARD_UPDATE = 10;
    public static final int TYPE_PUSH_UPDATECARD = 12;
    
    public static final int TYPE_CUSTOMER_STATUS = 14;
    public static final int TYPE_RANK_STATUS = 15;
    public static final int TYPE_COLLEAUUE_STATUS = 16;
    /** 企业通讯录名片分享 */
    public static final int TYPE_CORP_CARD_SHARE = 17;
    public static final int TYPE_REQUEST_EXCHANGE = 18;
    public static final int TYPE_NEARBY_USER = 19;
    public static final int TYPE_CORP_PERMISSION_CHANGE = 20;
    public static final int TYPE_ASSIGNEE_TASK = 21;
    public static final int TYPE_TASK_STATUS_CHANGE = 22;
    public static final int TYPE_TASK_NUM = 23;
    public static final int TYPE_MULTIMEDIAINFOUPDATE = 24;

    public static final int TYPE_UPDATE_MESSAGE_01 = 25;
    public static final int TYPE_UPDATE_MESSAGE_02 = 26;
    public static final int TYPE_UPDATE_MESSAGE_03 = 27;

    public static final int TYPE_RECOMMEND_CARD_01 = 28;
    public static final int TYPE_RECOMMEND_CARD_02 = 29;
    public static final int TYPE_RECOMMEND_CARD_03 = 30;
    /**
     * 运营推送类消息
     */
    public static final int TYPE_OPERATIONS = 31;

    public static final int TYPE_RECOMMEND_CARD_04 = 32;

    public static final int TYPE_APPLY_JOIN_TO_CORP = 33;
    /**
     * 消息中心运营v2<br>
     * {@link OperationMessageV2}
     */
    public static final int TYPE_OPERATIONV2_MESSAGE = 34;
    public static final int TYPE_OPERATIONV2_MESSAGE_LIST = 35;
    public static final int TYPE_OPERATIONV2_NEWS_MESSAGE_LIST = 36;
    public static final int TYPE_RECOMMEND_CARD_03_UPDATE = 37;
    public static final int TYPE_EXTRA_PRPFILE_UPDATED = 38;

    public static final int TYPE_CONNECTION_NORMAL_UPDATE = 40;
    public static final int TYPE_CONNECTION_INSTANT_UPDATE = 41;
    public static final int TYPE_UPLOAD_LOG = 42;

    public static final int TYPE_DEEP_SEARCH = 43;
    public static final int TYPE_COMPANY_UPDATE = 44;
    public static final int TYPE_CARD_UPDATE = 45;
    /**
     * The command type sits at 700, far from the sequential codes, and parseInternal builds a
     * CmdMessage for it.
     */
    public static final int TYPE_ADR_CMD = 700;
    public static final int TYPE_PLAIN_TEXT = 47;
    public static final int TYPE_DPS_CARD_UPDATE = 48;
    public static final int TYPE_PERSONAL_CHANGE_MESSAGE = 49;
    public static final int TYPE_PERSONAL_INFO_UPDATED = 50;
    public static final int TYPE_ASSISTANT_MESSAGE = 51;

    /**
     * 私信消息 ：接受者消息
     */
    public static final int TYPE_NOTIFY_PRIVATE_MSG_RECEIVER_MESSAGE = 52;

    /**
     * 私信消息 ：发送者消息
     */
    public static final int TYPE_NOTIFY_PRIVATE_MSG_SENDER_MESSAGE = 53;

    /**
     * 秘书消息
     */
    public static final int TYPE_NOTIFY_ASSISTANT_SECRETARY = 54;
    /**
     * No case in parseInternal handles this code, so a message of Type 57 parses to null.
     */
    public static final int TYPE_NOTIFY_GROUP_ORDER_LIST_UPDATE = 57;

    /**
     * 消息类型
     */
    public int Type;

    /**
     * Passes the JSON object up to BaseJsonMsg; NotifyMessage and CmdMessage pass null here when
     * built locally and then set Type themselves.
     */
    public BaseMessage(JSONObject jobj) {
        super(jobj);

    }

    /**
     * 解析消息
     */
    @Deprecated
    public static BaseMessage parse(String server) {
        // Any failure, whether malformed JSON or an exception thrown by a subclass constructor, is
        // printed and turned into a null result.
        try {
            // new JSONObject throws JSONException on text that is not a JSON object, such as "abc"
            // or "[1]".
            JSONObject jobj = new JSONObject(server);
            return parseInternal(jobj);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads the required integer "Type" and returns the matching subclass built from the same
     * JSONObject. A missing or non-integer Type throws JSONException, which is printed and gives
     * null; a code with no case, such as 11 or 57, falls out of the switch to null as well.
     * Exceptions other than JSONException propagate to the caller. Example: {"Type":4} yields a
     * ReceiveCard.
     */
    public static BaseMessage parseInternal(JSONObject jobj) {
        try {
            int type;
            type = jobj.getInt("Type");
            switch (type) {
                case TYPE_MSG_STATUS:
                    return new MsgStatusMessage(jobj);
                case TYPE_NOTIFY:
                    return new NotifyMessage(jobj);

                case TYPE_SYNC:
                    return new SyncMessage(jobj);

                case TYPE_RECEIVE_CARD:
                    return new ReceiveCard(jobj);

                case TYPE_SEND_CARD:
                    return new SendCardMessage(jobj);

                case TYPE_SAVE_CARD:
                    return new SaveCardMessage(jobj);

                case TYPE_DPS_STATUS:
                    return new DPSStatusMessage(jobj);

                case TYPE_BIND_CARD_STATUS:
                    return new BindCardStatusMessage(jobj);

                case TYPE_PROFILE_UPDATE:
                    return new ProfileUpdateMessage(jobj);

                case TYPE_HYPER_CARD_UPDATE:
                    return new HyperCardUpdateMessage(jobj);

                case TYPE_COLLEAUUE_STATUS:
                    return new ColleagueStatusMessage(jobj);

                case TYPE_CUSTOMER_STATUS:
                    return new CustomerStatusMessage(jobj);

                case TYPE_RANK_STATUS:
                    return new RankStatusMessage(jobj);

                case TYPE_CORP_CARD_SHARE:
                    return new CorpCardShareMessage(jobj);
                case TYPE_REQUEST_EXCHANGE:
                    return new RequestExchangeMessage(jobj);
                case TYPE_NEARBY_USER:
                    return new NearByUserMessage(jobj);
                case TYPE_CORP_PERMISSION_CHANGE:
                    return new PermissionChangeMessage(jobj);
                case TYPE_ASSIGNEE_TASK:
                    return new AssigneeTaskMessage(jobj);
                case TYPE_TASK_STATUS_CHANGE:
                    return new TaskStatusChangeMessage(jobj);
                case TYPE_TASK_NUM:
                    return new TaskNumMessage(jobj);
                case TYPE_MULTIMEDIAINFOUPDATE:
                    return new MultimediaInfoUpdateMessage(jobj);
                case TYPE_PUSH_UPDATECARD:
                    return new PushedCardMessage(jobj);
                case TYPE_UPDATE_MESSAGE_01:
                    return new UpdateMessage01(jobj);
                case TYPE_UPDATE_MESSAGE_02:
                    return new UpdateMessage02(jobj);
                case TYPE_UPDATE_MESSAGE_03:
                    return new UpdateMessage03(jobj);
                case TYPE_RECOMMEND_CARD_01:
                    return new RecommendCardMessage01(jobj);
                case TYPE_RECOMMEND_CARD_02:
                    return new RecommendCardMessage02(jobj);
                case TYPE_RECOMMEND_CARD_03:
                    return new RecommendCardMessage03(jobj);
                case TYPE_OPERATIONS:
                    return new OperationMessage(jobj);
                case TYPE_RECOMMEND_CARD_04:
                    return new RecommendCardMessage04(jobj);
                case TYPE_APPLY_JOIN_TO_CORP:
                    return new ApplyJoinToCorpMessage(jobj);
                case TYPE_OPERATIONV2_MESSAGE:
                    return new OperationMessageV2(jobj);

                case TYPE_OPERATIONV2_MESSAGE_LIST:
                    return new OperationMessageV2List(jobj);
                case TYPE_OPERATIONV2_NEWS_MESSAGE_LIST:
                    return new OperationMessageV2NewsList(jobj);
                case TYPE_RECOMMEND_CARD_03_UPDATE:
                    return new RecommendCardMessage03Update(jobj);
                case TYPE_EXTRA_PRPFILE_UPDATED:
                    return new ExtraProfileUpdatedMessge(jobj);

                case TYPE_CONNECTION_NORMAL_UPDATE:
                    return new ConnectionsNormalUpdateMessage(jobj);

                case TYPE_CONNECTION_INSTANT_UPDATE:
                    return new ConnectionsInstantUpdateMessage(jobj);

                case TYPE_UPLOAD_LOG:
                    return new UploadLogMessage(jobj);
                case TYPE_DEEP_SEARCH:
                    return new DeepSearchMessage(jobj);
                case TYPE_COMPANY_UPDATE:
                    return new CompanyUpdateMessage(jobj);
                case TYPE_CARD_UPDATE:
                    return new CardUpdateMessage(jobj);

                case TYPE_ADR_CMD:
                    return new CmdMessage(jobj);
                case TYPE_PLAIN_TEXT:
                    return new PlainTextMessage(jobj);
                case TYPE_DPS_CARD_UPDATE:
                    return new DpsCardUpdateMessage(jobj);
                case TYPE_PERSONAL_CHANGE_MESSAGE:
                    return new PersonalChangeMessage(jobj);
                case TYPE_PERSONAL_INFO_UPDATED:
                    return new PersonalEcardInfoUpdatedMessage(jobj);
                case TYPE_ASSISTANT_MESSAGE:
                    // Type 51 gives the raw wrapper, whose msg field holds the AssistantMessage;
                    // the switch never returns an AssistantMessage directly.
                    return new AssistantMessage.AssistantRawMessage(jobj);
                case TYPE_NOTIFY_PRIVATE_MSG_RECEIVER_MESSAGE:
                    return new NotifyPrivateMsgReceiverMessage(jobj);
                case TYPE_NOTIFY_PRIVATE_MSG_SENDER_MESSAGE:
                    return new NotifyPrivateMsgSenderMessage(jobj);
                case TYPE_NOTIFY_ASSISTANT_SECRETARY:
                    return new SecretaryNotifyMessage(jobj);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public int getType() {
        return Type;
    }

    /**
     * Builds one "name:value" line for each public field of the runtime class that passes the
     * filters below, inherited fields included, in the order getFields returns them, which Java
     * does not specify. For example, a NotifyMessage with From "a" yields lines such as "From:a"
     * and "Type:1".
     */
    public String toKVString() {

        StringBuffer res = new StringBuffer();
        // getFields sees only public members, so private state such as AssistantMessage's id and
        // pos never appears.
        for (Field f : this.getClass().getFields()) {
            try {
                String name = f.getName();
                Class<?> type = f.getType();
                // Skipping final fields keeps every public static final TYPE_ constant out of the
                // dump.
                if (Modifier.isFinal(f.getModifiers()))
                    continue;
                // The error code and error message fields are left out by name.
                if (name.equals("error__code") || name.equals("error__msg"))
                    continue;

                        //不是数组和自己
                if (type.isArray() || type.equals(BaseMessage.class))
                    continue;

                // Array fields and fields declared as BaseMessage were skipped above; every other
                // value goes through string concatenation, so a null shows as "null" and an object
                // prints through its own toString.
                res.append(name + ":" + f.get(this) + "\n");
            } catch (IllegalArgumentException e) {
                // A field that cannot be read is logged and skipped, and the dump goes on with the
                // remaining fields.
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return res.toString();

    }

    @Override
    public String toString() {
        return "BaseMessage [Type=" + Type + "]";
    }
}
