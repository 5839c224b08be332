/*
 * HTTP response callback that parses the response JSON, passes its "data" string to
 * MemberHeaderInfo.parse, and appends the result to the caller's list, which acts as the output.
 * Errors are rethrown as BaseException code -100.
 */
package com.pelrofen.tianshu.imhttp;

import com.pelrofen.tianshu.base.BaseException;
import com.pelrofen.tianshu.base.HttpRequester;
import com.pelrofen.tianshu.imhttp.group.MemberHeaderInfo;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

class MemberHeaderListHandler extends HttpRequester.ConnectionCallback {

	final GroupApi client;
	final ArrayList<MemberHeaderInfo> members;

	MemberHeaderListHandler(GroupApi client, ArrayList<MemberHeaderInfo> members)
    {
		this.client = client;
		this.members = members;
	}

	@Override
	public void onResponse(HttpURLConnection conn, int requestcode) throws BaseException
    {
		JSONObject jsonObj;
		try 
		{
			String objString = client.readResponse(conn.getInputStream());
			jsonObj = new JSONObject(objString);
			// optString gives an empty string when "data" is absent, so that case is decided by
			// MemberHeaderInfo.parse.
			ArrayList<MemberHeaderInfo> array = MemberHeaderInfo.parse(jsonObj.optString("data"));
			// Appends rather than replaces, so entries already in the caller's list are kept.
			members.addAll(array);

		}
		catch (Exception e) 
		{
			e.printStackTrace();
			throw new BaseException(-100, e);
		}
	}
}
