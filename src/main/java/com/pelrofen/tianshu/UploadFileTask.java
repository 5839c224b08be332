/*
 * Uploads one file as the raw body of a POST and reads back the URL the server assigns to it.
 * onConnected copies the file in 1024-byte reads and wraps any failure in a RuntimeException.
 * onResponse parses the JSON reply and stores its url field in urlHolder[0]. When reading or
 * parsing fails, it throws a TianShuException carrying code -111 and the file path.
 */
package com.pelrofen.tianshu;

import com.pelrofen.tianshu.exception.TianShuException;

import java.io.FileInputStream;
import java.io.OutputStream;

import org.json.JSONObject;

final class UploadFileTask extends TianShuAPI.ResponseHandler {

    final String filePath;
    final String[] urlHolder;

    UploadFileTask(final String filePath, final String[] urlHolder) {
        this.filePath = filePath;
        this.urlHolder = urlHolder;
    }

    @Override
    public void onConnected(final HttpConnection hc) {
        FileInputStream fis = null;
        try {
            hc.setDoOutput(true);
            hc.setRequestMethod("POST");
            OutputStream os = hc.getOutputStream(false);

            fis = new FileInputStream(filePath);
            byte[] dataBuffer = new byte[1024];
            int readSize;
            while ((readSize = fis.read(dataBuffer)) != -1) {
                os.write(dataBuffer, 0, readSize);
            }

            // The request stream is flushed but not closed here; only the file stream is closed,
            // in finally.
            os.flush();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onResponse(HttpConnection hc, int rspCode) throws TianShuException {
        try {
            String entireJson = TianShuAPI.readLines(hc.getInputStream());
            JSONObject jsonObj = new JSONObject(entireJson);
            // optString does not throw when url is missing, so only replies that cannot be read or
            // are not JSON reach the catch.
            urlHolder[0] = jsonObj.optString("url");
        } catch (Exception e) {
            e.printStackTrace();

            throw new TianShuException(-111, filePath, e);
        }
    }
}
