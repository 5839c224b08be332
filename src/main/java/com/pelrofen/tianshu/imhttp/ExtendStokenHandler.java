/*
 * HTTP response callback that reads the body through the GroupApi client, parses it as JSON and
 * stores an ExtendStoken in slot 0 of the caller's array. The array serves as the output. Read or
 * parse errors become a BaseException with code -100.
 */
package com.pelrofen.tianshu.imhttp;

import com.pelrofen.tianshu.base.BaseException;
import com.pelrofen.tianshu.base.HttpRequester;
import com.pelrofen.tianshu.imhttp.group.ExtendStoken;

import java.net.HttpURLConnection;

import org.json.JSONObject;

class ExtendStokenHandler extends HttpRequester.ConnectionCallback {

	final GroupApi client;
	final ExtendStoken[] extendStokens;

	ExtendStokenHandler(GroupApi client, ExtendStoken[] extendStokens) {
		this.client = client;
		this.extendStokens = extendStokens;
	}

	@Override
	public void onResponse(HttpURLConnection conn, int requestcode) throws BaseException {
		JSONObject jsonObj;
		try {
			String jstr = client.readResponse(conn.getInputStream());
			jsonObj = new JSONObject(jstr);
			// The array needs at least one element. If parsing fails, slot 0 is left unchanged
			// because the exception is thrown first.
			extendStokens[0] = new ExtendStoken(jsonObj);

		} catch (Exception e) {
			e.printStackTrace();
			throw new BaseException(-100, e);
		}
	}
}
