/*
 * HTTP response callback that saves the body to targetPath through a temporary file named
 * targetPath plus the current millisecond time. The temporary file is renamed into place only
 * after the whole body is written. Any error, including a failed rename, is rethrown as
 * BaseException code -100, and the finally block deletes a leftover temporary file.
 */
package com.pelrofen.tianshu.imhttp;

import com.pelrofen.tianshu.base.BaseException;
import com.pelrofen.tianshu.base.HttpRequester;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

class FileDownloadHandler extends HttpRequester.ConnectionCallback {

	final String targetPath;

	FileDownloadHandler(GroupApi client, String targetPath) {
		this.targetPath = targetPath;
	}

	@Override
	public void onResponse(HttpURLConnection conn, int requestcode) throws BaseException {

		OutputStream ops = null;
		// download into a temporary file first, then move it to the target path
		File tempFile = new File(targetPath + System.currentTimeMillis());
		try {
			ops = new FileOutputStream(tempFile);

			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				ops.write(buffer, 0, len);
			}
			// Flushing before the rename puts the buffered bytes into the file. The stream itself
			// is closed only in finally.
			ops.flush();
			// renameTo returns false instead of throwing, so failure is turned into an IOException
			// here. After a successful rename the temporary path no longer exists, and the delete
			// in finally does nothing.
			if (!tempFile.renameTo(new File(targetPath))) {
				throw new IOException("Could not move temporary file to " + targetPath);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new BaseException(-100, e);
		} finally {
			if (tempFile.exists()) {
				tempFile.delete();
			}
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
