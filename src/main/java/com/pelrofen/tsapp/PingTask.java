/*
 * Times one HTTP request and writes the elapsed milliseconds into a shared array slot, so several
 * tasks can fill one array through different indices.
 */
package com.pelrofen.tsapp;

import com.pelrofen.camcard.Util;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 ** Requests a URL and records the response time, in milliseconds
 */
 final class PingTask implements Runnable {
    final String url;
    final int timeout;
     final int[] results;
     final int index;

     PingTask(String url, int timeout, int[] results, int index) {
        this.url = url;
        this.timeout = timeout;
        this.results = results;
        this.index = index;
    }

    @Override
    public void run() {
        // Timing starts before the URL is parsed and the connection opened, so setup is included:
        // a start of 1000 and a 200 response at 1250 store 250.
        long startTime = System.currentTimeMillis();
        try {
            final URL myUrl = new URL(this.url);
            final HttpURLConnection urlConn = (HttpURLConnection) myUrl.openConnection();
            urlConn.setReadTimeout(this.timeout);
            urlConn.setConnectTimeout(this.timeout);
            // Any other status or any exception leaves the slot with its earlier value, which the
            // log line below still prints.
            if (urlConn.getResponseCode() == 200) {
                final long endTime = System.currentTimeMillis();
                this.results[this.index] = (int) (endTime - startTime);
            }

            urlConn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Util.info("SEAdapter", new StringBuilder().append("pingTest ").append(this.url).append("(").append(this.results[this.index]).append(")").toString());
    }
}
