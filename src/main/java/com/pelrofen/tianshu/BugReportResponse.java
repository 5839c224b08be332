/*
 * Streams the report from inZip into a chunked POST body 10 KiB at a time, so the report is never
 * held whole in memory. A null stream sends an empty body.
 */
package com.pelrofen.tianshu;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Posts the zipped report; the reply carries nothing. */
final class BugReportResponse extends TianShuAPI.ResponseHandler {
	final InputStream inZip;

	BugReportResponse(InputStream inZip) {
		this.inZip = inZip;
	}

	@Override
	void onConnected(HttpConnection hc) throws IOException {
		hc.setDoOutput(true);
		hc.setRequestMethod("POST");
		// Chunked mode lets the body go out without a known Content-Length.
		hc.setChunkedStreamingMode(10 * 1024);
		OutputStream os = hc.getOutputStream(false);
		try {
			if (inZip != null) {
				byte[] buffer = new byte[10 * 1024];
				int n;
				while ((n = inZip.read(buffer)) != -1) {
					os.write(buffer, 0, n);
				}
			}
			os.flush();
		} finally {
			// The nested finally closes the input even when closing the output throws. Both are
			// closed even if the copy fails.
			try {
				os.close();
			} finally {
				if (inZip != null) {
					inZip.close();
				}
			}
		}
	}

	@Override
	void onResponse(HttpConnection hc, int rspCode) {
	}
}
