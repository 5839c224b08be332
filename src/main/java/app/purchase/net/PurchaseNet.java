/*
 * Picks a base address once, when the class loads, from EnvConfig.environment, and offers blocking
 * HTTP helpers. One fetches an image and decodes it into a Bitmap, one posts a text body and
 * returns the reply text, and one builds the notify address from the base. Errors are logged or
 * printed rather than thrown, so callers check for null or empty results.
 */
package app.purchase.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import app.purchase.EnvConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络层
 */
public class PurchaseNet {
    private static String baseUrl;

    static {
        // The value is read only in this static block, so later changes to EnvConfig.environment
        // are not seen, and any value other than 0 or 1 leaves baseUrl null.
        if (EnvConfig.environment == 0) {
            baseUrl = "https://api.purchase.example/purchase";
        } else if (EnvConfig.environment == 1) {
            baseUrl = "https://api-sandbox.purchase.example/purchase";
        }
    }

    /**
     * Returns null when the request fails or the bytes do not decode as an image; it blocks the
     * calling thread, which is why IconLoader runs it on its own thread.
     */
    public static Bitmap downloadBitmap(String urlStr) {
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Only a 6 second connect timeout is set; reading the body has none.
            conn.setConnectTimeout(6000);
            conn.setDoInput(true);
            conn.setUseCaches(true);
            conn.connect();
            is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 发送POST消息到指定网址并且接收response
     */
    public static String postJson(String url, String msg) {
        // An empty or null address returns null before any connection is opened.
        if (url == null || url.length() == 0) {
            Log.e("Util", "httpPost, url is null");
            return null;
        }

        HttpURLConnection connection = null;
        String response = "";
        try {
            URL urld = new URL(url);
            connection = (HttpURLConnection) urld.openConnection();
            connection.setConnectTimeout(9000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.connect();
            OutputStream os = connection.getOutputStream();
            // The body is encoded with the platform default charset.
            os.write(msg.getBytes());
            os.flush();

            int resultCode = connection.getResponseCode();
            Log.e("测试服务器的返回码", resultCode + "");
            // Any status other than 200 returns null, while an exception anywhere above returns
            // the initial empty string.
            if (resultCode == HttpURLConnection.HTTP_OK) {
                StringBuffer sb = new StringBuffer();
                String readLine;
                BufferedReader responseReader = new BufferedReader(new InputStreamReader(
                        connection.getInputStream()));
                while ((readLine = responseReader.readLine()) != null) {
                    // Each line gets a newline appended, so a two-line body with no final break
                    // comes back ending in one.
                    sb.append(readLine + "\n");
                }
                response = sb.toString();
            } else {
                response = null;
            }
        } catch (Exception e) {
            Log.e("测试", "连接失败了");
            e.printStackTrace();
        } finally {
            // Runs on success, error status and exception alike, so the connection is always
            // released.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;// 输出结果返回
    }

    public static String getNotifyUrl() {
        return new StringBuilder(baseUrl).append("/pay/notify_succ").toString();
    }
}
