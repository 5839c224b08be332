/*
 * Posts a string body with a fixed length when isEmpty reports it non-empty, and does not read the
 * response.
 */
package com.pelrofen.tianshu;

import java.io.IOException;
import java.io.OutputStream;

final class BodyPostCallback extends TianShuAPI.ResponseHandler {

    final String body;

    BodyPostCallback(String body) {
        this.body = body;
    }

    @Override
    void onConnected(HttpConnection hc) throws IOException {
        // When the body counts as empty, nothing is written and the request keeps whatever method
        // was set before.
        if (!TianShuAPI.isEmpty(body)) {
            hc.setDoOutput(true);
            hc.setRequestMethod("POST");

            final byte[] postContent = body.getBytes();
            hc.setFixedLengthStreamingMode(postContent.length);
            OutputStream os = hc.getOutputStream(false);
            os.write(postContent);
            os.flush();
            os.close();
        }
    }

    /**
     * The reply is left unread.
     */
    @Override
    void onResponse(HttpConnection hc, int rsCode) {

    }

}
