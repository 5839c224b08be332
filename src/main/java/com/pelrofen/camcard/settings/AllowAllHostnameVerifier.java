/*
 * Checks an HTTPS peer's host name with the platform's default verifier, and rejects a null host
 * name before that check.
 */
package com.pelrofen.camcard.settings;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class AllowAllHostnameVerifier implements HostnameVerifier {

		@Override
		public boolean verify(String hostname, SSLSession session) {
			return hostname != null && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}	
}
