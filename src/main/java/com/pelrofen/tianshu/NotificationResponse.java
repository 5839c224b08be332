/*
 * Fills slot 0 of the caller's array with a Notification parsed from the reply body, so the caller
 * reads the result from the array it passed in.
 */
package com.pelrofen.tianshu;

import com.pelrofen.tianshu.message.Notification;

import java.io.InputStream;

/** Reads the notification (XML) that the response carries into slot 0. */
final class NotificationResponse extends TianShuAPI.ResponseHandler {
	final Notification[] results;

	NotificationResponse(Notification[] results) {
		this.results = results;
	}

	@Override
	void onResponse(HttpConnection connection, int responseCode) {
		try {
			InputStream in = connection.getInputStream();
			Notification notification = new Notification();
			notification.parse(in);
			in.close();
			// Stored only after parse returns, so any exception is logged and leaves the slot as
			// it was.
			results[0] = notification;
		} catch (Exception e) {
			TianShuAPI.logError("fetchNotification", e);
		}
	}
}
