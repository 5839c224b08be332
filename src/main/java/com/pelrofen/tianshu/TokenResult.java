/*
 * Keeps only the access token passed to its constructor.
 */
package com.pelrofen.tianshu;

public class TokenResult {
	public String token;
	public TokenResult(String access_token, String openId, long expires_in) {
		token = access_token;
	}
}
