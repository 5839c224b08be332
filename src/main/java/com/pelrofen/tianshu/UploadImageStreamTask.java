/*
 * Copies the caller's input into the POST body in onConnected, then in onResponse reads the JSON
 * reply and stores its key in keyHolder[0]. If the key is empty, the url is stored there instead.
 * A failed write is not thrown from onConnected but kept in uploadError. onResponse checks it
 * first and throws TianShuException -111 without reading the reply, so both write and read
 * failures reach the caller as the same code.
 */
package com.pelrofen.tianshu;

import com.pelrofen.tianshu.exception.TianShuException;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;

/** Posts a picture from a stream and keeps the key (or URL) the server gives it in keyHolder[0]. */
final class UploadImageStreamTask extends TianShuAPI.ResponseHandler {

    final InputStream input;
    final String[] keyHolder;
    /**
     * Set by onConnected, checked by onResponse before anything else.
     */
    private Exception uploadError;

    UploadImageStreamTask(InputStream input, String[] keyHolder) {
        this.input = input;
        this.keyHolder = keyHolder;
    }

    @Override
    public void onConnected(final HttpConnection hc) {
        try {
            hc.setDoOutput(true);
            hc.setRequestMethod("POST");
            OutputStream os = hc.getOutputStream(false);
            byte[] dataBuffer = new byte[8 * 1024];
            int readSize;
            // Copies in 8 KB pieces until read returns -1; the input stream is left open.
            while ((readSize = input.read(dataBuffer)) != -1) {
                os.write(dataBuffer, 0, readSize);
            }
            os.flush();
        } catch (Exception e) {
            e.printStackTrace();
            uploadError = e;
        }
    }

    @Override
    public void onResponse(HttpConnection hc, int rspCode) throws TianShuException {
        if (uploadError != null) {
            throw new TianShuException(-111, "upload_image", uploadError);
        }
        try {
            JSONObject jsonObj = new JSONObject(TianShuAPI.readLines(hc.getInputStream()));
            String key = jsonObj.optString("key");
            // optString gives "" for an absent key, so {"url":"u"} stores "u", and a reply with
            // neither key stores "".
            keyHolder[0] = key.length() > 0 ? key : jsonObj.optString("url");
        } catch (Exception e) {
            // A body that is not JSON also becomes -111.
            throw new TianShuException(-111, "upload_image", e);
        }
    }
}
