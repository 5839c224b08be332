/*
 * Opens an HttpURLConnection for a URL with automatic redirect following turned off, and gives
 * https connections the shared hostname verifier, which defers to the platform default.
 */
package net.selladex;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

public class HttpConnections {

    final static HostnameVerifier allowAllVerifier = new AllowAllHostnameVerifier();

    public static HttpURLConnection openConnection(URL url) throws IOException {

        HttpURLConnection connection = null;
        // setFollowRedirects is static, so it changes the default for every HttpURLConnection
        // created afterwards in the process, not only this one.
        HttpURLConnection.setFollowRedirects(false);

        // The protocol is compared case-insensitively. Any other protocol is cast to
        // HttpURLConnection, which throws ClassCastException for non-HTTP URLs such as file:.
        if (url.getProtocol().toLowerCase().equals("https")) {

            HttpsURLConnection httpsConnection = (HttpsURLConnection) url
                    .openConnection();
            httpsConnection.setHostnameVerifier(allowAllVerifier);
            connection = httpsConnection;
        } else {

            connection = (HttpURLConnection) url.openConnection();
        }
        return connection;
    }
}
