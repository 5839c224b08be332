/*
 * Copies a server response body into an OutputStream supplied by the caller. For type "all", it
 * first reads three part-size headers into the caller's sizes array.
 */
package com.pelrofen.tianshu;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.pelrofen.tianshu.exception.TianShuException;

// Download data from server.
final class DownloadHandler extends TianShuAPI.ResponseHandler {
    final String type;
    final int[] sizes;
    final OutputStream output;

    DownloadHandler(String type, int[] sizes, OutputStream output) {
        this.type = type;
        this.sizes = sizes;
        this.output = output;
    }

    @Override
    void onResponse(HttpConnection conn, int respCode) throws TianShuException {
        try {
            if ("all".equals(type)) {
                // Each of the three headers defaults to 0 when missing.
                int vcfSize = conn.getHeaderFieldInt("X-IS-VCF-Size", 0);
                int fjpgSize = conn.getHeaderFieldInt("X-IS-FJPG-Size", 0);
                int bjpgSize = conn.getHeaderFieldInt("X-IS-BJPG-Size", 0);
                System.out.println("vcfSize=" + vcfSize + " frontSize="
                        + fjpgSize + " backSize=" + bjpgSize);
                // Sizes are written only when the array has at least three slots (index 0 vcf, 1
                // front, 2 back); a null or shorter array is left alone.
                if (sizes != null && sizes.length >= 3) {
                    sizes[0] = vcfSize;
                    sizes[1] = fjpgSize;
                    sizes[2] = bjpgSize;
                }
            }

            InputStream in = conn.getInputStream();
            try {
                int ch;

                byte[] buffer = new byte[1024];

                // Copies up to 1024 bytes per read until end of stream; the output is not closed
                // here, so the caller owns it.
                while ((ch = in.read(buffer)) != -1) {
                    output.write(buffer, 0, ch);
                }
            } finally {
                // The input stream is closed even if a write fails.
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Any IOException from reading or writing becomes a TianShuException with code -100,
            // the type and the cause.
            throw new TianShuException(-100, type, e);
        }
    }
}
