/*
 * Hostname verifier that passes each check to the platform's default HTTPS hostname verifier and
 * returns that verifier's answer unchanged.
 */
package com.pelrofen.camcard.settings;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class TrustAllHostnameVerifier implements HostnameVerifier {
	TrustAllHostnameVerifier() {
	}

	@Override
	public boolean verify(String param, SSLSession session) {
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(param, session);
	}
}
