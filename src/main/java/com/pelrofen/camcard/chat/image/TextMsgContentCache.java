/*
 * Process-wide map from message id to text content and its mention list, created eagerly and
 * reached through getInstance. A put for an id already present replaces the earlier content, and
 * get returns null for unknown ids.
 */
package com.pelrofen.camcard.chat.image;

import com.pelrofen.tianshu.imhttp.TextMsg;

import java.util.ArrayList;
import java.util.HashMap;

public class TextMsgContentCache {
	
	private static TextMsgContentCache instance = new TextMsgContentCache();
	private HashMap<Long, TextMsg.Content> contents;
	
	private TextMsgContentCache(){
		contents = new HashMap<Long, TextMsg.Content>();
	}
	
	public static TextMsgContentCache getInstance(){
		return instance;
	}
	
	public void remove(long msgId){
		contents.remove(msgId);
	}
	
	public void put(long msgId, String text, ArrayList<TextMsg.AtList> atList){
    	TextMsg.AtList[] lists = null;
    	// A null mention list is stored as a null array, while an empty one becomes a zero-length
    	// array.
    	if(atList != null){
	    	int size = atList.size();
	    	lists = new TextMsg.AtList[size];
	    	for(int k = 0; k < size; k++){
	    		TextMsg.AtList l = atList.get(k);
	    		lists[k] = l;
	    	}
    	}
    	TextMsg.Content mcontent = new TextMsg.Content(text, lists);
    	contents.put(msgId, mcontent);
	}
	
	public TextMsg.Content get(long msgId){
		return contents.get(msgId);
	}

}
