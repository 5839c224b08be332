/*
 * Implements Logger on top of the JDK: openConnection wraps a java.net.HttpURLConnection in the
 * nested HttpUrlConnection adapter, and log prints through AppUtils to standard output. Server
 * selection and token lookup return fixed values. The adapter forwards each HttpConnection call to
 * the wrapped connection and guards each call against a null connection, returning null or 0 or
 * doing nothing then.
 */
package com.pelrofen.tianshu;

import app.util.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Vector;

public class DefaultTransport implements Logger {
	static class HttpUrlConnection implements HttpConnection {

		HttpURLConnection connection;

		public HttpUrlConnection(String url, int connectTimeout,
				int connectReadTimeout) throws IOException {
			// The cast holds for http and https URLs. openConnection does not contact the server,
			// so method, headers and timeouts can still be set before the first read or write.
			connection = (HttpURLConnection) new URL(url).openConnection();
		}

		@Override
		public String getHeaderField(String headerName) {
			return connection != null ? connection.getHeaderField(headerName)
					: null;
		}

		@Override
		public int getResponseCode() throws IOException {
			// The JDK sends the request if needed and blocks until the status line arrives; 0
			// stands for no connection.
			return connection != null ? connection.getResponseCode() : 0;
		}

		@Override
		public InputStream getErrorStream() {
			// The JDK gives a stream here only after an error response that has a body, otherwise
			// null.
			return connection != null ? connection.getErrorStream() : null;
		}

		@Override
		public void setReadTimeout(int timeout) {
			if (connection != null) {
				connection.setReadTimeout(timeout);
			}
		}

		@Override
		public void disconnect() {
			if (connection != null) {
				connection.disconnect();
			}
		}

		@Override
		public int getHeaderFieldInt(String headerName, int defaultValue) {
			return connection != null ? connection.getHeaderFieldInt(
					headerName, defaultValue) : 0;
		}

		@Override
		public void setRequestMethod(String method) {
			if (connection != null) {
				try {
					// ProtocolException comes for an unknown method or once connected; it is only
					// printed and the earlier method stays.
					connection.setRequestMethod(method);
				} catch (ProtocolException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void setDoInput(boolean doInput) {
			if (connection != null) {
				connection.setDoInput(doInput);
			}
		}

		@Override
		public void setDefaultUseCaches(boolean defaultusecaches) {
			if (connection != null) {
				connection.setDefaultUseCaches(defaultusecaches);
			}
		}

		@Override
		public InputStream getInputStream() throws IOException {
			return connection != null ? connection.getInputStream() : null;
		}

		@Override
		public void setChunkedStreamingMode(int chunklen) {
			if (connection != null) {
				connection.setChunkedStreamingMode(chunklen);
			}
		}

		@Override
		public void setFixedLengthStreamingMode(int contentLength) {
			if (connection != null) {
				// The JDK throws IllegalStateException if this comes after the connection is made.
				connection.setFixedLengthStreamingMode(contentLength);
			}
		}

		@Override
		public OutputStream getOutputStream(boolean isPost) throws IOException {
			return connection != null ? connection.getOutputStream() : null;
		}

		@Override
		public void setDoOutput(boolean doOutput) {
			if (connection != null) {
				connection.setDoOutput(doOutput);
			}
		}

		@Override
		public void setConnectTimeout(int timeout) {
			if (connection != null) {
				connection.setConnectTimeout(timeout);
			}
		}

		@Override
		public void setRequestProperty(String field, String newValue) {
			if (connection != null) {
				connection.setRequestProperty(field, newValue);
			}
		}
	};

	@Override
	public void log(int tag, String msg, Throwable t) {
		// The throwable's message, or an empty string, goes with msg; tag is not used.
		AppUtils.printBuilder(AppUtils.newBuilderOf(msg),
				t != null ? t.getMessage() : "", System.out);
	}

	@Override
	public int selectFastest(Vector servers, final int tag) {
		// Returns 0 for any list, even an empty one.
		return 0;
	}

	@Override
	public HttpConnection openConnection(String url, int connectTimeout,
			int connectReadTimeout) throws IOException {
		return new HttpUrlConnection(url, connectTimeout, connectReadTimeout);
	}

	@Override
	public TokenResult queryOauthToken(String account, String password,
			final String logintype) {
		// Returns null for every input.
		return null;
	}
}
