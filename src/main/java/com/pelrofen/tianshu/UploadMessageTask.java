/*
 * Posts a message, vCard data and an optional file as one chunked body, in that order, and does
 * nothing with the response. Two request headers carry end offsets, computed from the encoded
 * lengths before anything is written. The file's bytes, if any, fill the rest of the body.
 */
package com.pelrofen.tianshu;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

final class UploadMessageTask extends TianShuAPI.ResponseHandler {

    final String message;
    final String vcfData;
    final String filePath;

    UploadMessageTask(final String message, final String vcfData, final String filePath) {
        this.message = message;
        this.vcfData = vcfData;
        this.filePath = filePath;
    }

    @Override
    void onConnected(HttpConnection hc) throws IOException {

        hc.setDoOutput(true);
        hc.setRequestMethod("POST");
        hc.setChunkedStreamingMode(10 * 1024);

        byte[] json = message.getBytes();
        byte[] vcf = vcfData.getBytes();

        // The server splits the body by these end offsets: message, then vcf, then the file
        hc.setRequestProperty("X-IS-Msg-Position", "" + json.length);
        // Offsets count bytes, not characters: for a 120-byte message and a 300-byte vCard the
        // headers are 120 and 420.
        hc.setRequestProperty("X-IS-Vcf-Position", "" + (json.length + vcf.length));

        OutputStream os = hc.getOutputStream(false);

        os.write(json);
        os.flush();

        os.write(vcf);
        os.flush();

        // The buffer holds 10 * 1024 = 10240 bytes, the same as the chunk size set above.
        byte[] dataBuffer = new byte[10 * 1024];

        if (filePath != null) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(filePath);
                int readSize;
                while ((readSize = fis.read(dataBuffer)) != -1) {
                    os.write(dataBuffer, 0, readSize);
                    os.flush();
                }
                fis.close();
            } catch (FileNotFoundException e) {
                // a card whose image file is gone goes without it, as with no path
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                // Other read or write errors are rethrown as IOException and end the request,
                // unlike a missing file.
                throw new IOException(e);
            } finally {
                if (fis != null) {
                    fis.close();
                }
            }
        }

        os.close();
    }

    @Override
    void onResponse(HttpConnection hc, int rspCode) {
    }

}
