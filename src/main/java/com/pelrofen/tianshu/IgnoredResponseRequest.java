/*
 * Response handler that does nothing, for calls whose reply is not used.
 */
package com.pelrofen.tianshu;

final class IgnoredResponseRequest extends TianShuAPI.ResponseHandler {
	@Override
	void onResponse(HttpConnection hConn, int responseCode) {
	}
}
