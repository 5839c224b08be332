/*
 * Adapts HttpURLConnection to the tianshu HttpConnection interface. The constructor calls open,
 * which builds the connection, applies the timeout to both connect and read, and asks for gzip. It
 * then records the connection in a static list chosen by API type. The remaining methods delegate
 * to that connection. disconnect closes the connection and removes it from both lists.
 * getInputStream and getOutputStream add gzip wrapping when needed. Each static list is locked on
 * itself whenever it changes, because instances on different threads share it.
 */
package com.pelrofen.camcard.chat.service;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import com.pelrofen.tianshu.UserInfo;

public class HttpConnection implements com.pelrofen.tianshu.HttpConnection {
	
	/**
	 * Connections opened for UserInfo.API_MSG, shared by every instance until disconnect removes
	 * them.
	 */
	static ArrayList<HttpURLConnection> pooledMsgConnections =  new ArrayList<HttpURLConnection>();
	static ArrayList<HttpURLConnection> pooledSyncConnections = new ArrayList<HttpURLConnection>();
	/**
	 * When set to 1, https connections get an SSLContext initialised with a CustomTrustManager and
	 * strict hostname verification. Any other value uses the platform default setup.
	 */
	public static int trustAll = 0;

	HttpURLConnection connection;
	
	public HttpConnection(String path, int connectTimeout, int type) throws IOException {
        open(path, connectTimeout, type);
    }

    public void open(String path, int connectTimeout, int type) throws IOException {
		
		int osver = android.os.Build.VERSION.SDK_INT;
		System.setProperty("Connection", "close");
		
		URL u = new URL(path);
        // setFollowRedirects is static, so every HttpURLConnection created afterwards in the
        // process stops following redirects, not just this one.
        HttpURLConnection.setFollowRedirects(false);

		if (u.getProtocol().toLowerCase().equals("https")) {
			osver = android.os.Build.VERSION.SDK_INT;
			if (trustAll != 1) {
		        connection = (HttpURLConnection) u.openConnection();
			} else {
		        TrustManager[] tm = { new CustomTrustManager() };
		        HttpsURLConnection connection1 = (HttpsURLConnection) u.openConnection();
		        try {
		        	final SSLContext sslContext = SSLContext.getInstance("TLS");
		            sslContext.init(null, tm, new SecureRandom());
		            connection1.setSSLSocketFactory(sslContext.getSocketFactory());
		        } catch (Exception e) {
		        	e.printStackTrace();
		        }
		        connection1.setHostnameVerifier(org.apache.http.conn.ssl.SSLSocketFactory.STRICT_HOSTNAME_VERIFIER); 
		        connection = connection1;
			}
		} else {
	        connection = (HttpURLConnection) u.openConnection();
		}
		connection.setConnectTimeout(connectTimeout);
		// One value serves as both timeouts. The read timeout can later be changed on its own
		// through setReadTimeout.
		connection.setReadTimeout(connectTimeout);
        connection.setRequestProperty("Accept-Encoding", "default,gzip");
        
        // Only API_MSG and API_SYNC connections are recorded. Any other type is never added to a
        // list.
        if (type == UserInfo.API_MSG) {
        	synchronized(pooledMsgConnections) {
				pooledMsgConnections.add(connection);
			}
        } else if (type == UserInfo.API_SYNC){
        	synchronized(pooledSyncConnections) {
				pooledSyncConnections.add(connection);
			}
        }
	}

	@Override
	public int getResponseCode() throws IOException {
		return connection.getResponseCode();
	}

	@Override
	public InputStream getErrorStream() {
		return connection.getErrorStream();
	}

	@Override
	public void setReadTimeout(int timeout) {
		connection.setReadTimeout(timeout);
	}

	@Override
	public void disconnect() {
		connection.disconnect();
		// The instance does not keep its type, so it removes from both lists. ArrayList.remove
		// does nothing when the connection is absent.
		synchronized(pooledMsgConnections) {
			pooledMsgConnections.remove(connection);
		}
		synchronized(pooledSyncConnections) {
			pooledSyncConnections.remove(connection);
		}
	}

	@Override
	public void setRequestMethod(String method) {
		// A ProtocolException, for example an unrecognised method name, is printed and swallowed,
		// and the previously set method stays.
		try {
			this.connection.setRequestMethod(method);
		} catch (ProtocolException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setChunkedStreamingMode(int chunkLength) {
		this.connection.setChunkedStreamingMode(chunkLength);
	}

	@Override
	public void setDefaultUseCaches(boolean bol) {
		this.connection.setDefaultUseCaches(bol);
	}

	@Override
	public void setDoInput(boolean b) {
		this.connection.setDoInput(b);
	}

	@Override
	public void setFixedLengthStreamingMode(int i) {
		this.connection.setFixedLengthStreamingMode(i);
	}

	@Override
	public void setDoOutput(boolean b) {
		this.connection.setDoOutput(b);
	}

	@Override
	public String getHeaderField(String key) {
		return this.connection.getHeaderField(key);
	}

	@Override
	public int getHeaderFieldInt(String key, int def) {
		return this.connection.getHeaderFieldInt(key, def);
	}

	@Override
	public InputStream getInputStream() throws IOException {
		// Only an exact, case-sensitive "gzip" Content-Encoding is unwrapped. Any other value, or
		// no header, returns the raw stream.
		final String encoding = this.connection.getHeaderField("Content-Encoding");
		if (encoding != null && encoding.equals("gzip")) {
			return new GZIPInputStream(this.connection.getInputStream());
		}
		return this.connection.getInputStream();
	}

	@Override
	public OutputStream getOutputStream(boolean gzip) throws IOException {
		// With gzip true, the caller must close or finish the returned GZIPOutputStream so that
		// the gzip trailer gets written.
		if (gzip) {
			return new GZIPOutputStream(this.connection.getOutputStream());
		}
		return this.connection.getOutputStream();
	}

	@Override
	public void setConnectTimeout(int connectTimeOut) {
		this.connection.setConnectTimeout(connectTimeOut);
	}

	@Override
	public void setRequestProperty(String key, String value) {
		this.connection.setRequestProperty(key, value);
	}

}
