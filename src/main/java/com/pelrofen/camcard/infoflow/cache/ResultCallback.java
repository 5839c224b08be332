/*
 * Receives a load result with its view type and a success flag.
 */
package com.pelrofen.camcard.infoflow.cache;

public interface ResultCallback {
	void onResult(int viewType, Object result, boolean success);

}
