/*
 * HTTP response callback that reads the body with the GroupApi client, parses it as JSON, and
 * places the resulting Stoken in slot 0 of the caller's array. Any read or parse error becomes
 * BaseException code -100 and leaves the slot unchanged.
 */
package com.pelrofen.tianshu.imhttp;

import com.pelrofen.tianshu.base.BaseException;
import com.pelrofen.tianshu.base.HttpRequester;

import java.net.HttpURLConnection;

import org.json.JSONObject;

class StokenHandler extends HttpRequester.ConnectionCallback
{
	final GroupApi client;
	final Stoken[] stokens;

	StokenHandler(GroupApi client,Stoken[] stoken) 
	{
		this.client = client;
		this.stokens = stoken;
	}

	@Override
	public void onResponse(HttpURLConnection conn, int requestcode) throws BaseException {
		JSONObject jsonObj;
		try {
			String jstr = client.readResponse(conn.getInputStream());
			jsonObj = new JSONObject(jstr);
			stokens[0] = new Stoken(jsonObj);

		}
		catch (Exception e) 
		{
			e.printStackTrace();
			throw new BaseException(-100,e);
		}
	}
}
