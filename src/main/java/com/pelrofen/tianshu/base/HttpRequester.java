package com.pelrofen.tianshu.base;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs one HTTP request: opens the URL, lets the callback write the request, and hands the
 * connection to the callback's onResponse on 200 or onResponseError otherwise.
 */
public class HttpRequester {

    /** Network failure (no connection, timeout). */
    public static final int ERR_NETWORK = -101;

    public static abstract class ConnectionCallback {
        /** Sets the method and writes the body before the request is sent. */
        public void onPrepareRequest(HttpURLConnection conn) throws BaseException {
        }

        public void onResponse(HttpURLConnection conn, int responseCode) throws BaseException {
        }

        /** A status other than 200 fails the request with that status as its code. */
        public void onResponseError(HttpURLConnection conn, int responseCode) throws BaseException {
            throw new BaseException(responseCode);
        }
    }

    public void execute(String url, ConnectionCallback callback, int timeout) throws BaseException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            if (HttpConfig.getUserAgent() != null) {
                conn.setRequestProperty("User-Agent", HttpConfig.getUserAgent());
            }
            callback.onPrepareRequest(conn);
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                callback.onResponse(conn, code);
            } else {
                callback.onResponseError(conn, code);
            }
        } catch (IOException e) {
            throw new BaseException(ERR_NETWORK, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public String readResponse(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        try {
            while ((n = is.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            is.close();
        }
        return out.toString("UTF-8");
    }

    public String readString(InputStream is) throws IOException {
        return readResponse(is);
    }

    public String readStream(InputStream is) throws IOException {
        return readResponse(is);
    }

    public boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
