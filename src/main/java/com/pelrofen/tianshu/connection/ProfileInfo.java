/*
 * Carries a user's profile fields and the op that applies them. It is built from a JSONObject,
 * from a JSON string, from an error code alone, or field by field; in this file code is set only
 * by the int constructor.
 */
package com.pelrofen.tianshu.connection;

import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileInfo extends BaseJsonObj
{
	
	private static final long serialVersionUID = 7874306182328055415L;
	
	public static final String OP_ADD = "add";
	public static final String OP_DELETE = "delete";
	public static final String OP_UPDATE = "update";
		
	/**
	 * 性别
	 */
	public String gendor;
	
	/**
	 * 家乡省份
	 */
	public String hometown_province;
	/**
	 * 家乡城市
	 */
	public String hometown_city;
	/**
	 * 行业id
	 */
	public String industry_id;
	
	/**
	 * 行业描述
	 */
	public String industry_name;
	/**
	 * 当前省份
	 */
	public String town_province;
	/**
	 * 当前城市
	 */
	public String town_city;
	
	/**
	 * 个人签名
	 */
	public String signature;
	
	/**
	 * 客户端操作时间
	 */
	public String client_time;
	
	/**
	 * 操作名：add(增), delete(删)或update(改)
	 */
	public String op;
	/**
	 * 上一次修改个人资料的时间
	 */
	public long modify_time;
	/**
	 * 上一次上传个人资料的时间
	 */
	public long upload_time;
	
	/**
	 * Held apart from the JSON content; set by the int constructor and read through getCode.
	 */
	private int code;
	
	public ProfileInfo(JSONObject json)
	{
		super(json);
	}
	
	public ProfileInfo(String json) throws JSONException
	{
		// Throws JSONException when the string is not a JSON object.
		super(new JSONObject(json));
	}
	
	public ProfileInfo(int code)
	{
		// Builds an error result carrying only the given code.
		super(null);
		this.code = code;
	}
	
	public ProfileInfo(String _gendor, String _hometown_province, String _hometown_city,
			String _industry_id, String _industry_name, 
			String _town_province, String _town_city,
			String _signature, String _client_time, String _op,
			long _modify_time, long _upload_time)
	{
		// Profile built by hand with no JSON; the arguments map one-to-one to the fields in
		// declaration order.
		super(null);
		gendor = _gendor;
		hometown_province = _hometown_province;
		hometown_city = _hometown_city;
		industry_id = _industry_id;
		industry_name = _industry_name;
		
		town_province = _town_province;
		town_city = _town_city;
		
		signature = _signature;
		
		client_time = _client_time;
		
		op = _op;
		
		modify_time = _modify_time;
		upload_time = _upload_time;		
	}
	
	
	/**
	 * Prints every field including code, for logging.
	 */
	@Override
	public String toString() 
	{
	   StringBuilder builder = new StringBuilder();
	   // A line break comes before town_province, splitting the output into two lines.
	   builder.append("ProfileInfo [gendor=").append(gendor)
	   		.append(", hometown_province=")
	   		.append(hometown_province).append(", hometown_city=")
	   		.append(hometown_city).append(", industry_id=")
	   		.append(industry_id).append(", industry_name=")
	   		.append(industry_name).append("\n town_province=")
	   		.append(town_province).append(", town_city=")
	   		.append(town_city).append(", signature=")
	   		.append(signature).append(", client_time=")
	   		.append(client_time).append(", op=")
	   		.append(op).append(", modify_time=")
	   		.append(modify_time).append(", upload_time=")
	   		.append(upload_time)
	   		.append(", code=").append(code).append("]");
	   		
	   return builder.toString();
	}
	
	
	public int getCode()
	{
		return code;
	}
}
