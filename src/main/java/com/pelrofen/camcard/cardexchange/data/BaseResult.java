/*
 * Response holder with a ret code and err text; the JSON constructor hands the reply to the base
 * class, and the (ret, err) constructor passes null and sets both fields for locally made error
 * results.
 */
package com.pelrofen.camcard.cardexchange.data;

import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

import app.util.AppUtils;

public class BaseResult extends BaseJsonObj {

	private static final long serialVersionUID = -3375565115739433978L;
	
	public static final int RESULT_OK = 0;
	public int ret;
	public String err;

	public BaseResult(JSONObject request) {
		super(request);
	}
	
	
	public BaseResult(int ret, String err) {
		super(null);
		this.ret = ret;
		this.err = err;
	}


	@Override
	public String toString() {
		StringBuilder builder = AppUtils.newBuilderOf("BaseResult [ret=");
		builder.append(ret);
		builder.append(", err=");
		builder.append(err);
		builder.append("]");
		return builder.toString();
	}
	
}
