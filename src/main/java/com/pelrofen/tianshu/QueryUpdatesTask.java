/*
 * Sends an update query as an encrypted POST and fills a caller-supplied UpdateInfo from the
 * response headers. The constructor only stores the device and app values. onConnected assembles
 * them into a JSON string with assembleQueryUpdates3, encrypts it with AES/CBC/PKCS5Padding and
 * writes the ciphertext; when an extra stream is given, it then appends a CRLF and that stream's
 * bytes. onResponse reads only headers, never the body, and maps the update and notification
 * headers onto updateInfo's fields.
 */
package com.pelrofen.tianshu;

import com.pelrofen.tianshu.message.Notification;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class QueryUpdatesTask extends TianShuAPI.ResponseHandler {

    final String appId;
    final String appVersion;
    final String deviceId;
    final String channel;
    final String language;
    final String osVersion;
    final String model;
    final String imei;
    final String mac;
    final String sign;
    final String timestamp;
    final String packageName;
    final String accountName;
    final String token;
    final String signature;
    final int versionCode;
    final InputStream extraStream;
    /**
     * Filled in, never replaced: onResponse sets its fields, so the caller sees the results
     * through the same object it passed in.
     */
    final UpdateInfo updateInfo;

    /**
     * @param extraStream the extra stream to be uploaded
     * @param updateInfo to get the update information
     */
    QueryUpdatesTask(final String appId, final String appVersion, final String deviceId, final String channel,
            final String language, final String osVersion, final String model, final String imei, final String mac,
            final String sign, final String timestamp, final String packageName, final int versionCode,
            final String accountName, final String token, final String signature, final InputStream extraStream,
            final UpdateInfo updateInfo) {
        this.appId = appId;
        this.appVersion = appVersion;
        this.deviceId = deviceId;
        this.channel = channel;
        this.language = language;
        this.osVersion = osVersion;
        this.model = model;
        this.imei = imei;
        this.mac = mac;
        this.sign = sign;
        this.timestamp = timestamp;
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.accountName = accountName;
        this.token = token;
        this.signature = signature;
        this.extraStream = extraStream;
        this.updateInfo = updateInfo;
    }

    @Override
    void onConnected(HttpConnection hc) throws IOException {
        hc.setDoOutput(true);
        hc.setRequestMethod("POST");
        // Requests chunked streaming with 10 * 1024 = 10240-byte chunks, since the body length is
        // not known until the extra stream has been read to its end.
        hc.setChunkedStreamingMode(10 * 1024);

        OutputStream os = hc.getOutputStream(false);

        String jsonStr = TianShuAPI.assembleQueryUpdates3(appId, appVersion, deviceId, channel, language, osVersion,
                model, imei, mac, sign, timestamp, packageName, versionCode, accountName, token, signature);

        TianShuAPI.logError("query_updates3",null);

        try {
            byte[] keyBytes = "YOUR_CONNECT_KEY".getBytes();
            byte[] ivBytes = "YOUR_CONNECT_IV_".getBytes();
            // getBytes() uses the platform default charset, so any non-ASCII text in the JSON is
            // encoded according to the device's default.
            byte[] valueBytes = jsonStr.getBytes();
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec newKey = new SecretKeySpec(keyBytes, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
            cipher.init(Cipher.ENCRYPT_MODE, newKey, ivSpec);

            // PKCS5 padding rounds the plaintext up to the next multiple of 16 bytes, adding a
            // full block when it is already aligned; for example a 100-byte JSON encrypts to 112
            // bytes.
            byte[] newValueBytes = cipher.doFinal(valueBytes);
            os.write(newValueBytes);
        } catch (Exception e) {
        }

        if (extraStream != null) {
            // The CRLF separates the ciphertext from the extra bytes and is written only when
            // there are extra bytes.
            os.write("\r\n".getBytes());

            InputStream fis = extraStream;
            byte[] dataBuffer = new byte[10 * 1024];
            int readSize;
            while ((readSize = fis.read(dataBuffer)) != -1) {
                os.write(dataBuffer, 0, readSize);
            }
            // The task closes the caller's extra stream after copying it.
            fis.close();
        }

        os.flush();
        os.close();
    }

    @Override
    public void onResponse(HttpConnection hc, int rspCode) {
        String url = hc.getHeaderField("X-IS-Update-URL");
        String updateTips = hc.getHeaderField("X-IS-Update-Detail-URL");
        int importance = hc.getHeaderFieldInt("X-IS-Importance", -1);
        String changelogUrl = hc.getHeaderField("X-IS-Update-Note");
        String newVersion = hc.getHeaderField("X-IS-Update-Version");
        // Absent int headers fall back to the given defaults: -1 for importance, 0 for the popup
        // and force flags.
        int isPopup = hc.getHeaderFieldInt("X-IS-Update-Popup", 0);
        int isForce = hc.getHeaderFieldInt("X-IS-Update-Force", 0);

        // The server sends "N/A" when a value is absent
        updateInfo.url = "N/A".equals(url) ? null : url;
        updateInfo.version = "N/A".equals(newVersion) ? null : newVersion;
        updateInfo.detailUrl = "N/A".equals(updateTips) ? null : updateTips;
        updateInfo.popup = isPopup;
        updateInfo.force = isForce;

        String noticeJSON = hc.getHeaderField("X-IS-Notification");
        int jsonSize = hc.getHeaderFieldInt("X-IS-Notification-Num", -1);
        int notificationType = hc.getHeaderFieldInt("X-IS-Notification-Type", Notification.TYPE_NOTI);

        updateInfo.notification = noticeJSON;
        updateInfo.notificationNum = jsonSize;
        updateInfo.notificationType = notificationType;
    }

}
