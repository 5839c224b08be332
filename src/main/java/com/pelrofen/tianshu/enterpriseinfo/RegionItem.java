/*
 * Tree node for regions. parse reads a JSON array and turns each element into a RegionItem through
 * BaseJsonObj. The city array provides the children.
 */
package com.pelrofen.tianshu.enterpriseinfo;

import com.pelrofen.tianshu.base.BaseJsonObj;
import com.pelrofen.tianshu.connection.HierarchyItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrap the response json object
 */
public class RegionItem extends BaseJsonObj implements HierarchyItem {

	public String name;
	public String code;
	public String area_code;
	public RegionItem[] city;
	
	public RegionItem(JSONObject jso) {
		super(jso);
	}
	
	public String getAreaCode() {
		return area_code;
	}
	
	/**
	 * Returns null when the text is not a JSON array or any element is not an object, and returns
	 * an empty array for "[]".
	 */
	public static RegionItem[] parse(String jsArr) {
		try {
			JSONArray array = new JSONArray(jsArr);
			RegionItem[] regions = new RegionItem[array.length()];
			for(int i=0; i<array.length(); i++) {
				regions[i] = new RegionItem(array.getJSONObject(i));
			}
			return regions;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public HierarchyItem[] getChildren() {
		return city;
	}
	
	/**
	 * Unlike IndustryItem, this falls back to area_code only when code is null; an empty code is
	 * returned as it is.
	 */
	@Override
	public String getCode() {
		return code == null ? area_code: code;
	}

	@Override
	public String toString() {
		return name;
	}
}
