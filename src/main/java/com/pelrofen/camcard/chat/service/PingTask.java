/*
 * Measures one server's response time for the caller's comparison. It opens an HTTP connection
 * with the same timeout for connect and read. On a 200 response it writes the elapsed milliseconds
 * into results[index]. Any other status or exception leaves that slot untouched, so the value the
 * caller preset stays in place.
 */
package com.pelrofen.camcard.chat.service;

import java.net.HttpURLConnection;
import java.net.URL;

final class PingTask implements Runnable {
    final String url;
    final int timeoutMs;
    final int[] results;
    final int index;

    PingTask(String url, int timeoutMs, int[] results, int index) {
        this.url = url;
        this.timeoutMs = timeoutMs;
        this.results = results;
        this.index = index;
    }

    @Override
    public void run() {
        long begin = System.currentTimeMillis();
        try {
            URL u = new URL(url);
            HttpURLConnection c = (HttpURLConnection)u.openConnection();
            try {
                c.setReadTimeout(timeoutMs);
                c.setConnectTimeout(timeoutMs);
                if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    long end = System.currentTimeMillis();
                    // The elapsed time covers URL parsing and connection setup as well as the
                    // request itself.
                    results[index] = (int)(end-begin);
                }
            } finally {
                c.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
