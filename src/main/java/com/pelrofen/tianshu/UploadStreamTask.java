/*
 * Streams the caller's input as the body of a chunked POST in 10240-byte pieces, flushing after
 * each write, and does nothing with the response. The output is closed once the input reaches its
 * end, but the input stream itself is not closed here.
 */
package com.pelrofen.tianshu;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class UploadStreamTask extends TianShuAPI.ResponseHandler {

    final InputStream input;

    UploadStreamTask(InputStream input) {
        this.input = input;
    }

    @Override
    void onConnected(HttpConnection hc) throws IOException {
        TianShuAPI.logError("begin pose",null);

        hc.setDoOutput(true);
        hc.setRequestMethod("POST");
        hc.setChunkedStreamingMode(10 * 1024);

        OutputStream os = hc.getOutputStream(false);

        InputStream fis = input;
        byte[] dataBuffer = new byte[10 * 1024];
        int readSize;
        while ((readSize = fis.read(dataBuffer)) != -1) {
            os.write(dataBuffer, 0, readSize);
            os.flush();
        }
        os.close();
        TianShuAPI.logError("post over",null);
    }

    @Override
    void onResponse(HttpConnection hc, int rspCode) {
    }

}
