/*
 * Replaces the shared user info with the X-IS-Token header and its expiry (0 when absent). It
 * clears first, stores the token, then lets TianShuAPI.parseConfig read the connection.
 */
package com.pelrofen.tianshu;

final class TokenStoreRequest extends TianShuAPI.ResponseHandler {
	@Override
	public void onResponse(HttpConnection connection, int responseCode) {
		TianShuAPI.userInfo.clear();
		String xISToken = connection.getHeaderField("X-IS-Token");
		int tokenExpiryTime = connection.getHeaderFieldInt("X-IS-Token-Expires", 0);
		TianShuAPI.logError("Token received\texpire " + tokenExpiryTime, null);
		TianShuAPI.userInfo.setToken(xISToken, tokenExpiryTime);
		TianShuAPI.parseConfig(connection);
	}
}
