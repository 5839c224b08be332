/*
 * Fetches item.thumbUrl over HTTP into a local file whose path WebViewUtils derives from that same
 * URL, then points item.thumb at the file and marks the thumb ready. Any failure is printed and
 * leaves the item unchanged.
 */
package com.pelrofen.webview;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads a page's share image (thumbUrl) to the module's folder and sets it as the item's thumb. */
class ThumbDownloadThread extends Thread {
    final UrlShareItem item;

    ThumbDownloadThread(UrlShareItem item) {
        this.item = item;
    }

    @Override
    public void run() {
        String path = WebViewUtils.getThumbPath(item.thumbUrl);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(item.thumbUrl).openConnection();
            // Allows 15 seconds to connect and 15 between reads. A timeout throws and is caught
            // below, so the thumb stays unset.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any status but 200 ends the thread with no file written. The finally block still
            // disconnects.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            File file = new File(path);
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            // item.thumb changes only after the whole body is copied and both streams are closed.
            item.thumb = file.getAbsolutePath();
            item.setThumbOK(true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
