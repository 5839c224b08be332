/*
 * Broadcast receiver that, on each broadcast it gets, logs a debug line and calls
 * Util.invokeMessageService with the receiving context.
 */
package com.pelrofen.tsapp.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelrofen.camcard.Util;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Util.d("AlarmReceiver", "XXXXXX alarmReceiver onReceive!");
		Util.invokeMessageService(context);
	}
}
