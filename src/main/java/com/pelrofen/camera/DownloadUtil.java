package com.pelrofen.camera;

import android.app.Activity;
import android.util.Log;

import app.cloud.ShareHandler;
import app.template.Template;
import app.template.TemplateHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Downloads of card photos, avatars and pictures to local files, the app's own links, and card
 * templates read from their XML.
 */
public class DownloadUtil {
    private static final String TAG = "DownloadUtil";

    /**
     * Saves what url answers to path; a failed download leaves no partial file. Returns true
     * when the file was written.
     */
    public static boolean saveUrlToFile(String url, String path) {
        if (url == null || path == null) {
            return false;
        }
        File file = new File(path);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() / 100 != 2) {
                return false;
            }
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            return true;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "saveUrlToFile " + url, e);
            file.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static boolean downloadFile(String url, String path) {
        return saveUrlToFile(url, path);
    }

    public static boolean download(String url, String path) {
        return saveUrlToFile(url, path);
    }

    public static boolean isHttpUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /** True for a link of the app's own scheme (camcardweb://...), which the application opens. */
    public static boolean isCamcardWebUrl(String url) {
        return url != null && url.startsWith("camcardweb://");
    }

    /** Hands url to the application, which opens the screen of the app's own link. */
    public static void forwardToApplication(Activity activity, String url) {
        if (activity != null && url != null && activity.getApplication() instanceof ShareHandler) {
            ((ShareHandler) activity.getApplication()).share(activity, url);
        }
    }

    /** Reads a card template; null when the XML cannot be read. */
    public static Template parseXml(InputStream in) {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();
            TemplateHandler handler = new TemplateHandler();
            parser.parse(in, handler);
            return handler.getTemplate();
        } catch (Exception e) {
            Log.e(TAG, "parseXml", e);
            return null;
        }
    }

    public static void logInfo(String tag, String message) {
        Log.i(tag, message);
    }
}
