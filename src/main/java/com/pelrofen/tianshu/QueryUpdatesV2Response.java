/*
 * Sends the caller's stream as the POST body, then copies the update and notification headers of
 * the reply into the caller's UpdateInfo, which is read once the request has run. With no stream,
 * onConnected writes nothing and leaves the request method as the connection has it. Header values
 * of N/A for the update become null, so hasUpdateInfo turns false.
 */
package com.pelrofen.tianshu;

import com.pelrofen.tianshu.message.Notification;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Posts the client's extra data to query_updates2 and reads the update and notification headers. */
final class QueryUpdatesV2Response extends TianShuAPI.ResponseHandler {
	final InputStream postIn;
	final UpdateInfo updateInfo;

	QueryUpdatesV2Response(InputStream postIn, UpdateInfo updateInfo) {
		this.postIn = postIn;
		this.updateInfo = updateInfo;
	}

	@Override
	void onConnected(HttpConnection hc) throws IOException {
		if (postIn == null) {
			return;
		}
		hc.setDoOutput(true);
		hc.setRequestMethod("POST");
		// An InputStream gives no length up front, so the body is sent in chunks instead of with a
		// fixed length; the chunk size matches the 10 KB copy buffer.
		hc.setChunkedStreamingMode(10 * 1024);
		OutputStream os = hc.getOutputStream(false);
		byte[] buffer = new byte[10 * 1024];
		int n;
		while ((n = postIn.read(buffer)) != -1) {
			os.write(buffer, 0, n);
		}
		// The handler closes the caller's stream after copying it.
		postIn.close();
		os.flush();
		os.close();
	}

	@Override
	void onResponse(HttpConnection hc, int rspCode) {
		String url = hc.getHeaderField("X-IS-Update-URL");
		String newVersion = hc.getHeaderField("X-IS-Update-Version");
		String detail = hc.getHeaderField("X-IS-Update-Detail-URL");
		// N/A is the server's word for no update; mapping it to null makes hasUpdateInfo false.
		updateInfo.url = "N/A".equals(url) ? null : url;
		updateInfo.version = "N/A".equals(newVersion) ? null : newVersion;
		updateInfo.detailUrl = "N/A".equals(detail) ? null : detail;
		updateInfo.popup = hc.getHeaderFieldInt("X-IS-Update-Popup", 0);
		updateInfo.force = hc.getHeaderFieldInt("X-IS-Update-Force", 0);
		// Kept as sent, N/A included; hasNotification rejects N/A, null and "" itself.
		updateInfo.notification = hc.getHeaderField("X-IS-Notification");
		// Defaults: -1 matches UpdateInfo's own initial count.
		updateInfo.notificationNum = hc.getHeaderFieldInt("X-IS-Notification-Num", -1);
		updateInfo.notificationType = hc.getHeaderFieldInt("X-IS-Notification-Type", Notification.TYPE_NOTI);
	}
}
