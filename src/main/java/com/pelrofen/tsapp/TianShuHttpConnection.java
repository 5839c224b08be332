/*
 * Wraps an HttpURLConnection behind the HttpConnection interface and opens it in the constructor.
 * Connections opened with type 4 or type 1 are recorded in two shared static lists.
 * disconnectActive can close every recorded type 1 connection at once from any thread. Responses
 * marked gzip are unwrapped, and request bodies can be gzip-compressed on request. Redirects are
 * not followed, and both timeouts use the same value.
 */
package com.pelrofen.tsapp;


import com.pelrofen.tianshu.HttpConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class TianShuHttpConnection implements HttpConnection {
    /**
     * Set by connect. Every other instance method delegates to it, so connect must run first,
     * which the constructor ensures.
     */
    HttpURLConnection connection;
    // 网路请求状态管理
    static List<HttpURLConnection> connectionsPending = Collections.synchronizedList(new ArrayList<HttpURLConnection>());
    /**
     * Both lists are synchronized wrappers, but iterating still needs an explicit lock on the
     * list, as disconnectActive takes.
     */
    static List<HttpURLConnection> connectionsActive = Collections.synchronizedList(new ArrayList<HttpURLConnection>());

    /**
     * Opens at once, so a malformed URL or a failure in openConnection throws IOException from
     * here.
     */
    public TianShuHttpConnection(String uri, int timeoutMillis, int method) throws IOException {
        connect(uri, timeoutMillis, method);
    }

    // Only type 1 connections are cut off here; the list is emptied afterwards
    public static void disconnectActive(int method) {
        if (method == 1) {
            synchronized (connectionsActive) {
                for (HttpURLConnection c : connectionsActive) {
                    try {
                        if (c != null) {
                            // Each disconnect has its own try block, so one failing connection
                            // does not stop the rest from being closed.
                            c.disconnect();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                connectionsActive.clear();
            }
        }
    }

    public void connect(String uri, int timeoutMillis, int method) throws IOException {
        // This sets a process-wide system property named Connection, not a header on this request.
        System.setProperty("Connection", "close");

        URL url = new URL(uri);
        // setFollowRedirects is static, so it turns off redirect following for every
        // HttpURLConnection created afterwards in the process.
        HttpURLConnection.setFollowRedirects(false);
        connection = (HttpURLConnection) url.openConnection();

        connection.setConnectTimeout(timeoutMillis);
        connection.setReadTimeout(timeoutMillis);
        // Advertises gzip so the server may compress the response; getInputStream undoes it when
        // the response says gzip.
        connection.setRequestProperty("Accept-Encoding", "default,gzip");

        // Other type values are not recorded, so the removals in disconnect then change nothing.
        if (method == 4) {
            synchronized (connectionsPending) {
                connectionsPending.add(connection);
            }
        } else if (method == 1) {
            synchronized (connectionsActive) {
                connectionsActive.add(connection);
            }
        }
    }

    @Override
    public InputStream getErrorStream() {
        return connection.getErrorStream();
    }

    @Override
    public void setReadTimeout(int readTimeout) {
        connection.setReadTimeout(readTimeout);
    }

    @Override
    public void disconnect() {
        connection.disconnect();
        // Removing from both lists does nothing when the connection is in neither. It keeps the
        // static lists from holding closed connections.
        connectionsPending.remove(connection);
        connectionsActive.remove(connection);
    }

    @Override
    public void setRequestMethod(String method) {
        try {
            // A ProtocolException is printed and not rethrown, so callers get no error.
            connection.setRequestMethod(method);
        } catch (ProtocolException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setChunkedStreamingMode(int chunkLength) {
        connection.setChunkedStreamingMode(chunkLength);
    }

    @Override
    public void setDefaultUseCaches(boolean newValue) {
        connection.setDefaultUseCaches(newValue);
    }

    @Override
    public void setDoInput(boolean newValue) {
        connection.setDoInput(newValue);
    }

    @Override
    public void setFixedLengthStreamingMode(int contentLength) {
        connection.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public void setDoOutput(boolean newValue) {
        connection.setDoOutput(newValue);
    }

    @Override
    public String getHeaderField(String key) {
        return connection.getHeaderField(key);
    }

    @Override
    public int getHeaderFieldInt(String key, int defaultValue) {
        return connection.getHeaderFieldInt(key, defaultValue);
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // Only the exact, case-sensitive value "gzip" triggers decompression; any other encoding
        // is returned as is.
        String contentEncoding = connection.getHeaderField("Content-Encoding");
        if (contentEncoding != null && contentEncoding.equals("gzip")) {
            return new GZIPInputStream(connection.getInputStream());
        }
        return connection.getInputStream();
    }

    @Override
    public OutputStream getOutputStream(boolean gzip) throws IOException {
        // With gzip true, the caller must close or finish the returned stream so the gzip trailer
        // is written.
        if (gzip) {
            return new GZIPOutputStream(connection.getOutputStream());
        }
        return connection.getOutputStream();
    }

    @Override
    public int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }

    @Override
    public void setConnectTimeout(int timeoutMillis) {
        connection.setConnectTimeout(timeoutMillis);
    }

    @Override
    public void setRequestProperty(String key, String value) {
        connection.setRequestProperty(key, value);
    }
}
