/*
 * Handles a login reply: it records the constructor's time as TianShuAPI.lastLoginTime, then
 * replaces the shared user info with the X-IS-Token header and its expiry.
 */
package com.pelrofen.tianshu;

final class SessionTokenRequest extends TianShuAPI.ResponseHandler {
	final long sessionTime;

	SessionTokenRequest(long time) {
		this.sessionTime = time;
	}

	@Override
	public void onResponse(HttpConnection connection, int conn) {
		TianShuAPI.lastLoginTime = sessionTime;
		// Clearing comes before setToken so the new token survives; parseConfig then reads the
		// rest from the same connection.
		TianShuAPI.userInfo.clear();
		String token = connection.getHeaderField("X-IS-Token");
		int tokenExpire = connection.getHeaderFieldInt("X-IS-Token-Expires", 0);
		TianShuAPI.logError("Token received\texpire " + tokenExpire, null);
		TianShuAPI.userInfo.setToken(token, tokenExpire);
		TianShuAPI.parseConfig(connection);
	}
}
