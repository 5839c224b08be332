/*
 * A leaf place in a HierarchyItem tree: it has no children and reports its numeric code as a
 * decimal string, e.g. code 110100 gives "110100".
 */
package com.pelrofen.tianshu.connection;

import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

public class City extends BaseJsonObj implements HierarchyItem {
	private static final long serialVersionUID = 535526841157910388L;
	public String city;
	
	public int code;		
	
	
	public City(String _city, int _code) 
	{
		super(null);
		
		city = _city;
		code = _code;
	}
	
	public City(JSONObject json)
	{
		super(json);
	}
	
	

	public HierarchyItem[] getChildren() {
		return null;
	}

	public String getCode() {
		return code+"";
	}
	
	@Override
	public String toString() 
	{
		return city;
	}

}
