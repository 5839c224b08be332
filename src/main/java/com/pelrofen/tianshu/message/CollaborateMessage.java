package com.pelrofen.tianshu.message;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * 协作消息
 *
 */
public class CollaborateMessage {
    
    private String mCoToken;
    private String mOperator;
    private String mUpdateType;
    private String mContent;
    private String mEvent;
    
    public CollaborateMessage(BufferedReader sr, String dst, int selfType, long messageID)
            throws IOException {

        String line;

        while ((line = sr.readLine()) != null) {
            int idx = line.indexOf(":");
            // Lines with no colon or with nothing after it are skipped, and the split is at the
            // first colon.
            if (idx != -1 && idx != line.length() - 1) {
                String key = line.substring(0, idx).trim();
                String value = line.substring(idx + 1).trim();
                if (key.equals("co_token")) {
                    mCoToken = value;
                } else if (key.equals("operator")) {
                	mOperator = value;
                } else if (key.equals("update_type")) {
                	mUpdateType = value;
                } else if (key.equals("content")) {
                	mContent = value;
                } else if (key.equals("event")) {
                	mEvent = value;
                	// Reading stops at "event", so that key should be last; lines after it stay in
                	// the reader.
                	break;
                }
            }
        }
    }

    /**
     * All fields stay null until parse sets them.
     */
    public CollaborateMessage() {
    }

    /**
     * Unset fields come out as the text "null".
     */
    public String format() {
        return new StringBuilder("cotoken\uFF1A")
        		.append(mCoToken).append("\r\n")
                .append("operator\uFF1A").append(mOperator).append("\r\n")
                .append("update type\uFF1A").append(mUpdateType).append("\r\n")
                .append("content\uFF1A").append(mContent).append("\r\n")
                .append("event\uFF1A").append(mEvent).append("\r\n")
                .toString();
    }
    
    public String getCoToken() {
    	return mCoToken;
    }
    
    public String getOperator() {
    	return mOperator;
    }
    
    public String getUpdateType(){
    	return mUpdateType;
    }
    
    public String getContent(){
    	return mContent;
    }
    
    public String getEvent(){
    	return mEvent;
    }
    
    /**
     * Unknown keys are ignored, the value is stored untrimmed and may be empty, and a null key
     * throws NullPointerException from equals.
     */
    public void parse(String key, String value){
    	if (key.equals("co_token")) {
            this.mCoToken = value;
        } else if (key.equals("operator")) {
        	this.mOperator = value;
        } else if (key.equals("update_type")) {
        	this.mUpdateType = value;
        } else if (key.equals("content")) {
        	this.mContent = value;
        } else if (key.equals("event")) {
        	this.mEvent = value;
        }
    }
    
}
