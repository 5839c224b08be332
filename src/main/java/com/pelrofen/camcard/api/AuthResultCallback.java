/*
 * Handles an authorization reply for OpenApiActivity. A non-empty reply is normalized through
 * AuthInfo and committed to the default preferences under the app identity before params.refresh
 * runs. A requested sync then continues with authenticate. An empty reply while finishOnResult is
 * unset ends a sync request with NETWORK_INVALID.
 */
package com.pelrofen.camcard.api;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

class AuthResultCallback implements OpenApiActivity.ResultCallback {
	final OpenApiActivity activity;
	final boolean syncRequested;

	AuthResultCallback(OpenApiActivity activity, boolean isSync) {
		this.activity = activity;
		this.syncRequested = isSync;
	}

	@Override
	public void onAuthResult(String result) {
		if (TextUtils.isEmpty(result) && !activity.finishOnResult) {
			if (syncRequested) {
				activity.finishWithResult(new Intent(), ErrorType.NETWORK_INVALID);
			}
		} else {

			if (!TextUtils.isEmpty(result)) {
				synchronized (activity) {
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
					String key = activity.params.getAppIdentity();
					AuthInfo newinfo = new AuthInfo(result);
					sp.edit().putString(key, newinfo.toString()).commit();
				}
				activity.params.refresh();
			}
			if (syncRequested) {
				activity.authenticate();
			}
		}
	}
}
