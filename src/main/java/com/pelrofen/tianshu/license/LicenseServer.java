package com.pelrofen.tianshu.license;

import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** The license (purchased property) server of the paid editions. */
public class LicenseServer {

    private static final int TIMEOUT_MS = 15000;

    private LicenseServer() {
    }

    /** The purchase server that answers license and property queries. */
    public static String getApiUrl() {
        return TianShuAPI.getUserInfo().getAPI(UserInfo.API_PUR);
    }

    /**
     * Whether a license of the product is registered to this device: the server's answer text
     * ("1" when it is, "0" when not), or null when the server cannot be reached or answers
     * with an error status.
     */
    public static String queryRegisteredLicense(String productId, String deviceId) {
        HttpURLConnection conn = null;
        try {
            String url = getApiUrl() + "/query_registered_license?property_id="
                    + URLEncoder.encode(productId == null ? "" : productId, "UTF-8")
                    + "&device_id=" + URLEncoder.encode(deviceId == null ? "" : deviceId, "UTF-8");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[256];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8").trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
