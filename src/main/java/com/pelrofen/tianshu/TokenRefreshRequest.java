package com.pelrofen.tianshu;

final class TokenRefreshRequest extends TianShuAPI.ResponseHandler {
	@Override
	public void onResponse(HttpConnection connection, int connection1) {
		// keep the current token, only its expiry is taken from the response
		String token = TianShuAPI.userInfo.getToken();
		TianShuAPI.userInfo.clear();
		TianShuAPI.userInfo.setToken(token,
				connection.getHeaderFieldInt("X-IS-Token-Expires", 0));
		TianShuAPI.parseConfig(connection);
	}
}
