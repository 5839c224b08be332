/*
 * Handles a response by doing nothing with it.
 */
package com.pelrofen.tianshu;

final class NoopCallback extends TianShuAPI.ResponseHandler{

	@Override
	public void onResponse(HttpConnection hc, int rsCode) {
		
	}

}
