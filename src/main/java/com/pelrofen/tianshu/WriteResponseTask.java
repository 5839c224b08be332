/*
 * Copies the response body into the caller's output stream in 1024-byte reads. Nested finally
 * blocks close the input and then the output, even when a read, a write or the first close throws.
 * An IOException from any of these is printed, not propagated.
 */
package com.pelrofen.tianshu;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class WriteResponseTask extends TianShuAPI.ResponseHandler {

    final OutputStream output;

    WriteResponseTask(final OutputStream output) {
        this.output = output;
    }

    @Override
    public void onResponse(final HttpConnection hc, final int rspCode) {
        try {
            byte[] dataBuffer = new byte[1024];
            InputStream is = hc.getInputStream();

            int readCount;
            try {
                while ((readCount = is.read(dataBuffer)) != -1) {
                    output.write(dataBuffer, 0, readCount);
                }
            } finally {
                try {
                    is.close();
                } finally {
                    output.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

}
