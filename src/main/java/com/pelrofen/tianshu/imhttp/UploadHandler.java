/*
 * Upload callback that works in two phases. Before the request, it sends the file at filePath as a
 * POST body, passing each chunk through client.transformData with the stoken. After the response,
 * it calls client.transformUrl with the body text and stoken, parses the body, and stores an
 * UploadResult in slot 0 of the caller's array. An optional progress listener gets 0 to 40 during
 * the upload and 80 once the response arrives. Failures in either phase become BaseException code
 * -100.
 */
package com.pelrofen.tianshu.imhttp;

import com.pelrofen.tianshu.base.BaseException;
import com.pelrofen.tianshu.base.HttpRequester;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import org.json.JSONObject;

class UploadHandler extends HttpRequester.ConnectionCallback {
    final GroupApi client;
    final String filePath;
    final Stoken stoken;
    final GroupApi.ResultCallback progressListener;
	final UploadResult[] results;

	UploadHandler(GroupApi client, String filePath, Stoken stoken,  GroupApi.ResultCallback progressListener, UploadResult[] results) {
		this.client = client;
        this.filePath = filePath;
        this.stoken = stoken;
        this.progressListener = progressListener;
        this.results = results;
	}

    @Override
    public void onPrepareRequest(HttpURLConnection conn) throws BaseException {
        OutputStream ops = null;
        FileInputStream fis = null;
        try {
            // Output has to be enabled and the method set before getOutputStream is called,
            // because HttpURLConnection refuses both once it is connected.
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            ops = conn.getOutputStream();

            fis = new FileInputStream(filePath);
            // The value from available() is used as the file length in the progress calculation.
            int fileLen = fis.available();
            int len = 0;
            int totatlen= 0;
            byte[] buffer = new byte[1024];
            while ((len = fis.read(buffer)) != -1) {
                // transformData is called on the buffer before each write, so whatever it changes
                // in the first len bytes is what gets sent, chunk by chunk in order.
                client.transformData(buffer, len, stoken);
                ops.write(buffer, 0, len);
                totatlen += len;
                // The long cast keeps totatlen * 40 from overflowing int. For example, after 512
                // of 1024 bytes the listener gets 512 * 40 / 1024 = 20.
                if (progressListener != null) {
                    // uploading covers the first 40 percent of the progress
                    int percent = (int) ((long) totatlen * (40) / fileLen);
                    progressListener.onResult(percent);
                }
            }

            // The request stream is flushed here but not closed. Only the file stream is closed in
            // finally.
            ops.flush();

        } catch (Exception exception) {
            exception.printStackTrace();
            throw new BaseException(-100, exception);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onResponse(HttpURLConnection conn, int requestcode) throws BaseException {
        if (progressListener != null)
        {
            // Progress jumps to 80 as soon as the response callback starts, before the body is
            // read. Nothing in this class reports 100.
            progressListener.onResult(80);
        }

        JSONObject jsonObj;
		try {
            String jstr = client.readResponse(conn.getInputStream());
            client.transformUrl(jstr, stoken);
            jsonObj = new JSONObject(jstr);
            // Slot 0 is set only after reading, transformUrl and parsing have all completed
            // without an exception.
            results[0] = new UploadResult(jsonObj);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			throw new BaseException(-100,e);
		}
	}
}
