/*
 * Uploads CloudFile entries from a Vector in one chunked POST, starting at startIndex. onConnected
 * writes a "Version" line and then the raw file bytes, stops once the batch passes 1 MiB or
 * reaches 50 files, and records in status where a later request can resume. onResponse then fills
 * status with the server's extended error code, plus the revision on 200 or the uploaded length on
 * 202. A request can resume from status.nextIndex.
 */
package com.pelrofen.tianshu;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

final class FileUploadRequest extends TianShuAPI.ResponseHandler {
    final int startIndex;
    final Vector files;
    final UploadResult2 status;
    final TianShuAPI.TransferListener progressListener;

    FileUploadRequest(int startIndex, Vector files, UploadResult2 status,
            TianShuAPI.TransferListener progressListener) {
        this.startIndex = startIndex;
        this.files = files;
        this.status = status;
        this.progressListener = progressListener;
    }

    @Override
    public void onConnected(HttpConnection conn) throws IOException {
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("transfer-encoding", "chunked");
        // Streams in chunks of 10240 bytes, the same size as the read buffer below.
        conn.setChunkedStreamingMode(10240);
        conn.setRequestProperty("Content-Encoding", "gzip");
        OutputStream os = conn.getOutputStream(true);
        os.write(
                new StringBuilder().append("Version ").append(TianShuAPI.apiVersion)
                        .toString().getBytes());
        // CR and LF end the version line before the file data starts.
        os.write(0xD);
        os.write(0xA);

        // index of the next file still to be uploaded
        int uploadFiles = startIndex;
        int ch;
        int progress = 0;
        byte[] buffer = new byte[10240];

        for (int i = startIndex; i < files.size(); i++) {
            // The shared cancel flag is checked before each file. On cancel, errorCode becomes
            // -1001 and nextIndex stays at the first file not sent.
            if (TianShuAPI.cancelled) {
                status.errorCode = -1001;
                break;
            }

            CloudFile f = (CloudFile) files.get(i);
            TianShuAPI.logError("uploading(" + i + "): " + f, null);
            InputStream in = f.getInputStream();
            try {
                long totalBytes = f.getSize();
                long fileProgress = 0;
                while ((ch = in.read(buffer)) != -1) {
                    os.write(buffer, 0, ch);
                    progress += ch;
                    fileProgress += ch;
                    if (progressListener != null) {
                        // Progress is reported per file: the first value is always 0, followed by
                        // the bytes of this file sent so far and its total size.
                        progressListener.onProgress(
                                0, fileProgress,
                                totalBytes);
                    }
                }
                // Flushes after every file, before the batch limit is checked.
                os.flush();
            } finally {
                in.close();
            }
            // 以 M 为单位.
            if (progress > 1048576 || (i - startIndex + 1) >= 50) {
                // The batch ends once more than 1048576 bytes (1 MiB) have been sent or 50 files
                // are in it. For example, with startIndex 3 and 400 KB files, the running total is
                // 400, 800, then 1200 KB after file 5, so the loop stops with nextIndex 6.
                uploadFiles = i + 1;
                break;
            } else {
                // If no limit is hit, nextIndex follows the last file written and ends at
                // files.size() when every file is sent.
                uploadFiles = i + 1;
            }
        }

        os.close();
        // Set only after the stream is closed.
        status.nextIndex = uploadFiles;
        TianShuAPI.logError("post over", null);
    }

    @Override
    void onResponse(HttpConnection conn, int respCode) {
        // The header defaults to 0 and replaces any earlier value in errorCode.
        int code = conn.getHeaderFieldInt("X-IS-Error-Code-Ext", 0);
        status.errorCode = code;
        if (respCode == 200) {
            // 上传完成.
            int datetime = conn.getHeaderFieldInt("X-IS-Revision", -1);
            // Revision is -1 when the 200 response lacks X-IS-Revision.
            status.revision = datetime;
        } else if (respCode == 202) {
            long length = conn.getHeaderFieldInt("X-IS-Uploaded-Length", 0);
            // On 202, the uploaded length reported by the server (0 if missing) goes to
            // setUploadedLength; other codes set only errorCode.
            status.setUploadedLength(length);
        }
    }
}
