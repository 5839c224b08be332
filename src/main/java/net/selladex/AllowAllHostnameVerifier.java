package net.selladex;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Checks host names with the platform's default verifier.
 */
class AllowAllHostnameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String hostname, SSLSession session) {
        // Delegates every check to the process-wide default verifier, read at each call rather
        // than cached.
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
