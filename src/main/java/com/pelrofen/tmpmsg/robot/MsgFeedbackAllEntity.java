/*
 * Holds one message's feedback with all of its operations, backed by JSON.
 */
package com.pelrofen.tmpmsg.robot;

import com.pelrofen.tianshu.base.BaseJsonObj;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MsgFeedbackAllEntity extends BaseJsonObj{
    private static final long serialVersionUID = -8499527796347130308L;
    public String MsgId;
    public String MsgType;
    public String[] Operations;
    public String SubType;
    /**
     * Collects the operations added through appendOperation; it stays null until the first call.
     */
    private List<String> operationList=null;
    public MsgFeedbackAllEntity(JSONObject jsonObject) {
        super(jsonObject);
    }
    /**
     * Adds the operation and at once rebuilds Operations, so the array always matches the list.
     * Example: adding "a" and then "b" gives ["a","b"].
     */
    public void appendOperation(String operation){
        if(operationList==null){
            operationList = new ArrayList<String>();
        }
        operationList.add(operation);
        load();
    }
    /**
     * Does nothing while operationList is null, so an Operations array set in another way survives
     * until the first appendOperation replaces it.
     */
    public void load(){
        if(operationList!=null){
            Operations = operationList.toArray(new String[operationList.size()]);
        }
    }
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("{MsgId=");
        buffer.append(MsgId);
        
        buffer.append(",MsgTye=");
        buffer.append(MsgType);
        
        buffer.append(",Operation=");
        if(Operations!=null){
            buffer.append("[");
            for(String op:Operations){
                buffer.append(op);
                buffer.append(",");
            }
            buffer.append("]");
        }
        buffer.append("}");
        return buffer.toString();
        
    }
    
    
}
