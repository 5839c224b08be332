package com.pelrofen.tianshu;

import com.pelrofen.tianshu.message.Message;

import java.io.IOException;
import java.io.OutputStream;

final class MessagePostCallback extends TianShuAPI.ResponseHandler {
	final StringBuffer output;
	final Message message;

	MessagePostCallback(StringBuffer output, Message message) {
		this.output = output;
		this.message = message;
	}

	@Override
	void onResponse(HttpConnection hc, int rsCode) {
		// Appends the literal "null" when the X-IS-Message-ID header is absent.
		String messageId = hc
				.getHeaderField("X-IS-Message-ID");
		output.append(messageId);
	}

	@Override
	void onConnected(HttpConnection hc) throws IOException {
		hc.setDoOutput(true);
		hc.setDoInput(true);
		hc.setRequestProperty("Connection", "close");
		hc.setRequestProperty("KeepAlive", "false");

		hc.setConnectTimeout(10000);
		hc.setReadTimeout(10000);
		hc.setDefaultUseCaches(false);

		hc.setRequestMethod("POST");

		hc.setRequestProperty("Content-Encoding", "gzip");

		final String body = message.format();
		// getBytes uses the platform default charset. The body is sent gzip-compressed, in chunks:
		// its length on the wire is not known before it is written.
		final byte[] postContent = body.getBytes();
		// Must be set before getOutputStream opens the stream.
		hc.setChunkedStreamingMode(10 * 1024);

		OutputStream os = hc.getOutputStream(true);
		os.write(postContent);
		os.flush();
		os.close();
	}
}
