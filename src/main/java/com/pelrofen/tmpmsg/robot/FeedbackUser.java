/*
 * Holds one person's JSON-backed feedback record with the messages it carries. toString prints it
 * as "{PersonID=p,PersonType=t,Msgs=[...]}".
 */
package com.pelrofen.tmpmsg.robot;

import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

public class FeedbackUser extends BaseJsonObj{
    private static final long serialVersionUID = -8839760936181504061L;
    public String PersonID;
    public String PersonType;
    public MsgFeedbackAllEntity[] Msgs;
    public FeedbackUser(JSONObject jsonObject) {
        super(jsonObject);
    }
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("{PersonID=");
        buffer.append(PersonID);
        
        buffer.append(",PersonType=");
        buffer.append(PersonType);
        
        buffer.append(",Msgs=");
        // A null Msgs prints nothing after "Msgs=". Otherwise each message is followed by a comma,
        // including the last one.
        if(Msgs!=null){
            buffer.append("[");
            for(MsgFeedbackAllEntity msg:Msgs){
                buffer.append(msg.toString());
                buffer.append(",");
            }
            buffer.append("]");
        }
        buffer.append("}");
        return buffer.toString();
    }
}
