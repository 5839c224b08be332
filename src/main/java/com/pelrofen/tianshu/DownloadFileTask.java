/*
 * Streams a downloaded file from the response into the caller's output stream, reporting progress
 * and recording the server's revision. It takes the size from Content-Length and parses the
 * revision out of the ETag into revision[0]. It then copies the body in 1024-byte reads and calls
 * the listener after each one with the running byte count. On an IOException revision[0] is reset
 * to 0, and the finally block closes both streams whatever happened.
 */
package com.pelrofen.tianshu;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class DownloadFileTask extends TianShuAPI.ResponseHandler {

    final OutputStream output;
    final TianShuAPI.TransferListener listener;
    /**
     * Single-element out-parameter whose slot 0 receives the parsed revision, or 0 after a failed
     * transfer.
     */
    final int[] revision;

    DownloadFileTask(final OutputStream output, final TianShuAPI.TransferListener listener, final int[] revision) {
        this.output = output;
        this.listener = listener;
        this.revision = revision;
    }

    @Override
    public void onResponse(final HttpConnection hc, final int rspCode) {
        OutputStream os = output;
        InputStream is = null;

        try {
            if (listener != null) {
                listener.onProgress(1, 0, 0);
            }

            // Defaults to 0 when the header is absent, so the listener is then given a total of 0.
            int size = hc.getHeaderFieldInt("Content-Length", 0);

            // The ETag carries the revision as "v-<number>"
            String rev = hc.getHeaderField("ETag");
            if (rev != null) {
                try {
                    // For example an ETag of "v-42" becomes 42; a value that does not parse is
                    // printed and leaves revision[0] unchanged.
                    revision[0] = Integer.valueOf(rev.replace("v-", ""));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            TianShuAPI.logWarn("will download file " + size + "bytes. version=" + rev + " revision[0]=" + revision[0]);

            is = hc.getInputStream();
            byte[] dataBuffer = new byte[1024];
            int readCount;
            int count = 0;
            while ((readCount = is.read(dataBuffer)) != -1) {

                os.write(dataBuffer, 0, readCount);
                count += readCount;

                if (listener != null) {
                    listener.onProgress(1, count, size);
                }
            }
            is.close();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
            revision[0] = 0;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
