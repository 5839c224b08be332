/*
 * A province node in a HierarchyItem tree whose children are its City entries; it reports its
 * numeric code as a decimal string, and toString returns its name.
 */
package com.pelrofen.tianshu.connection;

import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

public class Province extends BaseJsonObj implements HierarchyItem {

	
	private static final long serialVersionUID = -6525238077776992734L;

	public String province;
	
	public int code;
	
	public City[] cities;
	
	public Province(JSONObject json)
	{
		super(json);
	}
	

	public HierarchyItem[] getChildren() 
	{
		return cities;
	}

	public String getCode() 
	{
		return code+"";
	}

	@Override
	public String toString() 
	{
		return province;
	}
}
