/*
 * Abstracts the HTTP connection that response handlers set up and read, so a transport can supply
 * its own implementation. With DefaultTransport's adapter the HttpURLConnection rules apply:
 * settings must come before getOutputStream or getInputStream.
 */
package com.pelrofen.tianshu;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface HttpConnection {

	String getHeaderField(String headerName);

	/**
	 * defaultValue is returned when the header is absent or not a number.
	 */
	int getHeaderFieldInt(String headerName, int defaultValue);

	void setRequestMethod(String requestMethod) ;

	void setConnectTimeout(int timeout);

	void setRequestProperty(String field, String newValue);

	void setDoInput(boolean doInput);

	void setDoOutput(boolean doOutput);

	void setDefaultUseCaches(boolean defaultusecaches);

	void disconnect();

	void setChunkedStreamingMode(int chunklen);

	void setFixedLengthStreamingMode(int contentLength);

	void setReadTimeout(int timeout);

	int getResponseCode() throws IOException;

	/**
	 * Callbacks pass false for plain POST bodies and true for the gzip message post.
	 */
	OutputStream getOutputStream(boolean isPost) throws IOException;

	InputStream getInputStream() throws IOException;

	InputStream getErrorStream() ;
}
