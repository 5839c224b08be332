/*
 * Receives broadcasts but ignores them, since onReceive has an empty body.
 */
package com.pelrofen.camcard.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
