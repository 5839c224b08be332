/*
 * Response handler with an empty callback, used where the reply needs no processing.
 */
package com.pelrofen.tianshu;

final class NoOpRequest extends TianShuAPI.ResponseHandler {
	@Override
	void onResponse(HttpConnection connection, int responseCode) {
	}
}
