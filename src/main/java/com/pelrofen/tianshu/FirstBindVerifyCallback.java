/*
 * Parses the JSON reply into a FirstBindVerifyBindData in slot 0 of the caller's array. It then
 * copies credentials into TianShuAPI's static state: the account only when the login type is
 * email, the password after each successful parse.
 */
package com.pelrofen.tianshu;

import com.pelrofen.tianshu.account.FirstBindVerifyBindData;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

final class FirstBindVerifyCallback extends TianShuAPI.ResponseHandler {
	final FirstBindVerifyBindData[] results;
	final String loginType;

	FirstBindVerifyCallback(FirstBindVerifyBindData[] results, String loginType) {
		this.results = results;
		this.loginType = loginType;
	}

	@Override
	public void onResponse(HttpConnection hc, int rsCode) {

		InputStream is = null;
		String content;
		try {
			is = hc.getInputStream();

			content = TianShuAPI.readStreamToString(is);

			JSONObject json = new JSONObject(content);
			results[0] = new FirstBindVerifyBindData(json);

			String accountType = results[0].account_type;
			// A null loginType fails this test, leaving TianShuAPI.account unchanged.
			if("email".equals(loginType))
			{
				TianShuAPI.account = results[0].account;		
			}
			// A read or JSON error skips both this and the account copy.
			TianShuAPI.setPassword(results[0].password);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
