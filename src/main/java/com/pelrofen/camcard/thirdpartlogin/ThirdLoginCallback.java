package com.pelrofen.camcard.thirdpartlogin;

import com.pelrofen.tianshu.base.BindThirdResult;

public interface ThirdLoginCallback {

	/**
	 * Called when a token is received
	 * @param third third-party name
	 * @param token token from the third party
	 * @param authId auth id for the third party
	 */
	void onTokenReceived(String third, String token, String authId);

	/**
	 * Third-party login cancelled
	 */
	void onLoginCancelled();

	/**
	 * @param result bind result of the third-party account
	 */
	void onBindResult(BindThirdResult result);
}
