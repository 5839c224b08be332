/*
 * When run, refreshes the TianShu token via TianShuAPI.refreshToken, printing the stack trace if
 * it throws.
 */
package com.pelrofen.camcard.thirdpartlogin;

import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;

class BackgroundInitTask implements Runnable {
	BackgroundInitTask(OauthLoginHelper helper) {
	}

	@Override
	public void run() {
		try {
			TianShuAPI.refreshToken();
		} catch (TianShuException e) {
			e.printStackTrace();
		}
	}
}
