/*
 * Posts a header string followed by the contents of each listed file, back to back, then parses
 * the JSON reply into a SharedCardUrl stored in urls[0]. onConnected writes the header bytes
 * first, then each path in list order. A file that cannot be opened is skipped and contributes no
 * bytes, so the files after it move forward in the body.
 */
package com.pelrofen.tianshu;

import com.pelrofen.jcard.SharedCardUrl;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

final class UploadSharedCardsTask extends TianShuAPI.ResponseHandler {

    final SharedCardUrl[] urls;
    final String header;
    /**
     * Raw list whose elements are cast to String, so any other element type fails with
     * ClassCastException while writing.
     */
    final ArrayList filePaths;

    UploadSharedCardsTask(final SharedCardUrl[] urls, final String header, final ArrayList filePaths) {
        this.urls = urls;
        this.header = header;
        this.filePaths = filePaths;
    }

    @Override
    void onResponse(HttpConnection hc, int rspCode) {
        try {
            String entireJson = TianShuAPI.readLines(hc.getInputStream());
            TianShuAPI.logError("upload shared cards content = " + entireJson,null);
            urls[0] = new SharedCardUrl(new JSONObject(entireJson));
        } catch (Exception e) {
            // Read or parse failures are printed and leave urls[0] unchanged.
            e.printStackTrace();
        }
    }

    @Override
    void onConnected(HttpConnection hc) throws IOException {
        hc.setDoOutput(true);
        hc.setRequestMethod("POST");
        byte[] headerValue = header.getBytes();

        OutputStream os = hc.getOutputStream(false);

        os.write(headerValue);

        os.flush();
        for (Iterator it = filePaths.iterator(); it.hasNext(); ) {
            String path = (String) it.next();
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(path);
                byte[] dataBuffer = new byte[1024];
                int readSize;
                // Each file is copied in 1024-byte reads, with no separator between one file and
                // the next.
                while ((readSize = fis.read(dataBuffer)) != -1) {
                    os.write(dataBuffer, 0, readSize);
                }

                os.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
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
        os.close();
    }

}
