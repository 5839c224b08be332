/*
 * Reads the response body, prints it, parses it as JSON and puts an AccountBindableData built from
 * it in slot 0 of the caller's array, which needs at least one slot.
 */
package com.pelrofen.tianshu;

import com.pelrofen.tianshu.account.AccountBindableData;

import java.io.InputStream;

import org.json.JSONObject;

final class AccountBindableCallback extends TianShuAPI.ResponseHandler{
	final AccountBindableData[] results;

	AccountBindableCallback(AccountBindableData[] results)
	{
		this.results = results;
	}
	
	@Override
	public void onResponse(HttpConnection hc, int rsCode) {
		InputStream is = null;
		String content;
		try {
			is = hc.getInputStream();
			content = TianShuAPI.readLines(is);

			System.out.println("content:" + content);
			JSONObject json = new JSONObject(content);

			results[0] = new AccountBindableData(json);
			// A missing or non-numeric ret becomes 1.
			results[0].ret = json.optInt("ret", 1);
		} catch (Exception e) {
			// Errors are only printed, so a failed read or parse leaves slot 0 as the caller left
			// it.
			e.printStackTrace();
		}
	}

}
