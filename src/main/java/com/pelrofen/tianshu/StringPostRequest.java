/*
 * POSTs a fixed string body and ignores the content of the reply.
 */
package com.pelrofen.tianshu;

import java.io.IOException;
import java.io.OutputStream;

// Post a string body to server.
final class StringPostRequest extends TianShuAPI.ResponseHandler {
    final String body;

    StringPostRequest(String body) {
        this.body = body;
    }

    @Override
    void onConnected(HttpConnection conn) throws IOException {
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");

        byte[] data = body.getBytes();
        // The length counts bytes in the platform default charset, not characters; with UTF-8, a
        // body of "é" is 2 bytes.
        conn.setFixedLengthStreamingMode(data.length);

        OutputStream os = conn.getOutputStream(false);
        os.write(data);
        os.flush();

        os.close();
    }

    @Override
    void onResponse(HttpConnection conn, int respCode) {
    }
}
