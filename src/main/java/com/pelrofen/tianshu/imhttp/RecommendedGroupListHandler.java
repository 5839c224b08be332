/*
 * HTTP response callback that parses the response JSON, passes its "data" string to
 * RecommendedGroup.parse, and appends the groups to the caller's list, which acts as the output.
 * Errors are rethrown as BaseException code -100.
 */
package com.pelrofen.tianshu.imhttp;

import com.pelrofen.tianshu.base.BaseException;
import com.pelrofen.tianshu.base.HttpRequester;
import com.pelrofen.tianshu.imhttp.group.RecommendedGroup;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

class RecommendedGroupListHandler extends HttpRequester.ConnectionCallback {

	final GroupApi client;
	final ArrayList<RecommendedGroup> groups;

	RecommendedGroupListHandler(GroupApi client, ArrayList<RecommendedGroup> groups)
    {
		this.client = client;
		this.groups = groups;
	}

	@Override
	public void onResponse(HttpURLConnection conn, int requestcode) throws BaseException
    {
		JSONObject jsonObj;
		try 
		{
			String jstr = client.readResponse(conn.getInputStream());
			jsonObj = new JSONObject(jstr);
			// optString gives an empty string when "data" is absent, so that case is decided by
			// RecommendedGroup.parse.
			ArrayList<RecommendedGroup> array = RecommendedGroup.parse(jsonObj.optString("data"));
			// Appends rather than replaces, so groups already in the list are kept.
			groups.addAll(array);

		}
		catch (Exception e) 
		{
			e.printStackTrace();
			throw new BaseException(-100, e);
		}
	}
}
