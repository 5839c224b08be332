/*
 * Copies the response body into the caller's output stream in 1024-byte reads and then closes both
 * streams. An IOException is printed, not thrown. The finally block closes both streams again, so
 * they end up closed even if the copy stops part way.
 */
package com.pelrofen.tianshu;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class CopyToStreamTask extends TianShuAPI.ResponseHandler {

    final OutputStream output;

    CopyToStreamTask(final OutputStream output) {
        this.output = output;
    }

    @Override
    public void onResponse(final HttpConnection hc, final int rspCode) {
        InputStream is = null;
        try {
            byte[] dataBuffer = new byte[1024];
            is = hc.getInputStream();
            int readCount;
            while ((readCount = is.read(dataBuffer)) != -1) {
                output.write(dataBuffer, 0, readCount);
            }
            is.close();
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(is);
            closeQuietly(output);
        }

    }

    /**
     * Skips null and swallows close errors, so it can be called on a stream that was never opened
     * or is already closed.
     */
    private static void closeQuietly(final Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

}
