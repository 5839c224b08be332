/*
 * Copies the X-IS-Email-Portal header into slot 0 of the caller's array whatever the status code;
 * only an empty value is skipped, so null is stored.
 */
package com.pelrofen.tianshu;

final class EmailPortalLookupRequest extends TianShuAPI.ResponseHandler {
	EmailPortalLookupRequest(final String[] emailPortal) {
		results = emailPortal;
	}

	final String[] results;

	@Override
	void onResponse(final HttpConnection connection, int conn) {
		String emailPortal = connection.getHeaderField("X-IS-Email-Portal");
		if (!"".equals(emailPortal)) {
			results[0] = emailPortal;
		}
	}

}
