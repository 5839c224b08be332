/*
 * Stores the X-IS-Email-Portal header in slot 0 of the caller's array for any status; an empty
 * value is skipped, but a missing one writes null.
 */
package com.pelrofen.tianshu;

final class EmailPortalRequest extends TianShuAPI.ResponseHandler {
	final String[] results;

	EmailPortalRequest(String[] resultContainer) {
		results = resultContainer;
	}

	@Override
	void onResponse(HttpConnection connection, int responseCode) {
		String emailPortal = connection.getHeaderField("X-IS-Email-Portal");
		if (!"".equals(emailPortal)) {
			results[0] = emailPortal;
		}
	}
}
