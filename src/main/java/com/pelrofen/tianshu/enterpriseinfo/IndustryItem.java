/*
 * Tree node for industries. parse reads a JSON array and turns each element into an IndustryItem
 * through BaseJsonObj. The subdomain array serves as the node's children.
 */
package com.pelrofen.tianshu.enterpriseinfo;

import com.pelrofen.tianshu.base.BaseJsonObj;
import com.pelrofen.tianshu.connection.HierarchyItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrap the response JSON Object
 */
public class IndustryItem extends BaseJsonObj implements HierarchyItem {

	public String name;
	public String code;
	public IndustryItem[] subdomain;
	
	public IndustryItem(JSONObject jso) {
		super(jso);
	}
	
	/**
	 * Returns null on malformed JSON and an empty array for "[]". If element i is not an object,
	 * the whole parse returns null rather than a partial array.
	 */
	public static IndustryItem[] parse(String jsArr) {
		try {
			JSONArray array = new JSONArray(jsArr);
			IndustryItem[] regions = new IndustryItem[array.length()];
			for(int i=0; i<array.length(); i++) {
				regions[i] = new IndustryItem(array.getJSONObject(i));
			}
			return regions;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public HierarchyItem[] getChildren() {
		return subdomain;
	}

	/**
	 * Falls back to name when code is null or empty, for example an item with code "" and name "X"
	 * reports "X".
	 */
	@Override
	public String getCode() {
		if(code != null && !code.isEmpty()) {
			return code;
		} else {
			return name;
		}
	}
	
	@Override
	public String toString() {
		return name;
	}

}
