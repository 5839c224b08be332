/*
 * Sets slot 0 of the caller's boolean array to true only on HTTP 200; any other code leaves it
 * unchanged.
 */
package com.pelrofen.tianshu;

final class BooleanResultRequest extends TianShuAPI.ResponseHandler {
	final boolean[] results;

	BooleanResultRequest(boolean[] passingContainer) {
		results = passingContainer;
	}

	@Override
	void onResponse(HttpConnection conn, int conn1) {
		if (conn1 == 200) {
			results[0] = true;
		}
	}
}
