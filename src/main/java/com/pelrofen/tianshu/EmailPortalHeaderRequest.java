/*
 * Copies the X-IS-Email-Portal header into slot 0 of the caller's array, whatever the status code.
 */
package com.pelrofen.tianshu;

final class EmailPortalHeaderRequest extends TianShuAPI.ResponseHandler {
	EmailPortalHeaderRequest(final String[] emailPortal) {
		results = emailPortal;
	}

	final String[] results;

	@Override
	void onResponse(final HttpConnection connection, final int conn) {
		String emailPortal = connection.getHeaderField("X-IS-Email-Portal");
		// Only an empty value is skipped; a missing header (null) still overwrites the slot.
		if (!"".equals(emailPortal)) {
			results[0] = emailPortal;
		}
	}
}
