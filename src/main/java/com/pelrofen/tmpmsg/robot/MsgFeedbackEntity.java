package com.pelrofen.tmpmsg.robot;

import com.pelrofen.tianshu.base.BaseJsonObj;
import com.pelrofen.tianshu.message.data.OperationMessageV2;
import com.pelrofen.tianshu.message.data.UpdateMessage01;
import com.pelrofen.tianshu.message.data.UpdateMessage02;

import java.util.Locale;

import org.json.JSONObject;

/**
 * One answer of the user to a robot message: the message id, its type code (UM01..UM03 for card
 * updates, MM01 for operation messages), what was done (View, List, Ignore, Delete, Update...)
 * and an optional sub-type or title. FeedbackFileManager records it for upload.
 */
public class MsgFeedbackEntity extends BaseJsonObj {
    private static final long serialVersionUID = 1L;

    /** Message categories that callers pass to parserType. */
    public static final String CATEGORY_OPERATION = "0";
    public static final String CATEGORY_CARD_UPDATE = "2";
    public static final String CATEGORY_ROBOT = "7";

    public static final String OPERATION_RECEIVE = "Receive";

    public String MsgId;
    public String MsgType;
    public String Operation;
    public String SubType;

    public MsgFeedbackEntity(JSONObject obj) {
        super(obj);
    }

    public MsgFeedbackEntity(String msgId, String msgType, String operation) {
        this(msgId, msgType, operation, null);
    }

    public MsgFeedbackEntity(String msgId, String msgType, String operation, String subType) {
        super((JSONObject) null);
        MsgId = msgId;
        MsgType = msgType;
        Operation = operation;
        SubType = subType;
    }

    /**
     * The type code of a message: "UM" for card updates, "MM" for operation and robot messages,
     * with the two-digit sub-type (01 when none); empty for an unknown category.
     */
    public static String parserType(String category, int subType) {
        String prefix;
        if (CATEGORY_CARD_UPDATE.equals(category)) {
            prefix = "UM";
        } else if (CATEGORY_OPERATION.equals(category) || CATEGORY_ROBOT.equals(category)) {
            prefix = "MM";
        } else {
            return "";
        }
        return String.format(Locale.US, "%s%02d", prefix, subType <= 0 ? 1 : subType);
    }

    /** The feedback that a card-update message was received. */
    public static MsgFeedbackEntity parser(UpdateMessage01 message) {
        return new MsgFeedbackEntity(message.msg_id, parserType(CATEGORY_CARD_UPDATE, 1), OPERATION_RECEIVE);
    }

    public static MsgFeedbackEntity parser(UpdateMessage02 message) {
        return new MsgFeedbackEntity(message.msg_id, parserType(CATEGORY_CARD_UPDATE, 2), OPERATION_RECEIVE);
    }

    /** The feedback that an operation message was received. */
    public static MsgFeedbackEntity parser(OperationMessageV2 message) {
        return new MsgFeedbackEntity(message.msg_id, parserType(CATEGORY_OPERATION, 1), OPERATION_RECEIVE,
                message.msg_num);
    }
}
