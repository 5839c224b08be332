/*
 * Gives the JsonBeanResponse base the way to build an AccountInfo from each JSON object in the
 * reply.
 */
package com.pelrofen.tianshu;

import com.pelrofen.tianshu.account.AccountInfo;

import org.json.JSONObject;

final class AccountInfoResponse extends JsonBeanResponse<AccountInfo> {
	AccountInfoResponse(AccountInfo[] results) {
		super(results);
	}

	@Override
	AccountInfo build(JSONObject json) {
		return new AccountInfo(json);
	}
}
