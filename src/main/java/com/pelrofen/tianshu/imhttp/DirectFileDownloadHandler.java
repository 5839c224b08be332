/*
 * HTTP response callback that streams the response body straight into targetPath. FileOutputStream
 * truncates any existing file at that path. Any failure is turned into a BaseException with code
 * -100.
 */
package com.pelrofen.tianshu.imhttp;

import com.pelrofen.tianshu.base.BaseException;
import com.pelrofen.tianshu.base.HttpRequester;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

class DirectFileDownloadHandler extends HttpRequester.ConnectionCallback {

	final String targetPath;

	DirectFileDownloadHandler(GroupApi client, String targetPath) {
		this.targetPath = targetPath;
	}

	@Override
	public void onResponse(HttpURLConnection conn, int requestcode) throws BaseException {

		OutputStream ops = null;
		try {
			InputStream in = conn.getInputStream();
			ops = new FileOutputStream(targetPath);

			// The buffer size only sets how many bytes one read may return. It does not change
			// what is written.
			byte[] buffer = new byte[8069];
			int len;
			while ((len = in.read(buffer)) != -1) {
				ops.write(buffer, 0, len);
			}
			ops.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Any I/O error, including failing to open the target, is printed and then rethrown
			// wrapped with code -100.
			throw new BaseException(-100, e);
		} finally {
			if (ops != null) {
				try {
					ops.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}
}
