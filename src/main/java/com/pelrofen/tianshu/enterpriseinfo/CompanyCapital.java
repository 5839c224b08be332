/*
 * A HierarchyItem leaf: getChildren always returns null, getCode returns id and toString returns
 * displayName. The two-string constructor passes null to BaseJsonObj and sets only those two
 * fields, so capiFrom and capiTo stay 0.
 */
package com.pelrofen.tianshu.enterpriseinfo;

import com.pelrofen.tianshu.base.BaseJsonObj;
import com.pelrofen.tianshu.connection.HierarchyItem;

import org.json.JSONObject;

public class CompanyCapital extends BaseJsonObj implements HierarchyItem {

	private static final long serialVersionUID = 535526841157910388L;

	public String id;
	public int capiFrom;
	public int capiTo;
	public String displayName;
	
	@Override
	public String toString() {
		return displayName;
	}

	public CompanyCapital(String desp, String id) {
		super(null);
		this.displayName = desp;
		this.id = id;
	}
	
	public CompanyCapital(JSONObject jso) {
		super(jso);
	}

	@Override
	public HierarchyItem[] getChildren() {
		return null;
	}

	@Override
	public String getCode() {
		return id;
	}

}
