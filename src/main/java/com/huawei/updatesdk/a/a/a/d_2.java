/*
 * Provides a singleton SSL socket factory whose SSLContext comes from c_2.a() and trusts servers
 * through an e trust manager built from a Context. getInstance has to succeed once before any
 * socket can be made, and later calls return that same instance. Every createSocket overload ends
 * in one of two paths: the host-and-port form, or the layered form over an existing socket. Each
 * path takes the context's socket factory, creates the socket, and passes any resulting SSLSocket
 * to c_2.c before returning it. The overloads with a local address or InetAddress convert or drop
 * those arguments and call the host-and-port form.
 */
package com.huawei.updatesdk.a.a.a;

import android.content.Context;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public class d_2 extends SSLSocketFactory {

    private static volatile d_2 sInstance = null;

    private SSLContext mSslContext = null;

    private d_2(Context context) throws IOException, NoSuchAlgorithmException,
            CertificateException, KeyStoreException, KeyManagementException, IllegalArgumentException {
        mSslContext = c_2.a();
        // With null key managers no client certificate is offered, and with a null SecureRandom
        // the provider uses its default source. Only e decides which server chains are accepted.
        mSslContext.init(null, new X509TrustManager[] { new e(context) }, null);
    }

    public static d_2 getInstance(Context context)
            throws IOException, NoSuchAlgorithmException, CertificateException,
            KeyStoreException, IllegalAccessException, KeyManagementException, IllegalArgumentException {
        // Double-checked locking. sInstance is volatile, so a thread that reads it as non-null also sees
        // the constructor's writes.
        if (sInstance == null) {
            synchronized (d_2.class) {
                if (sInstance == null) {
                    // Only the first successful call's context is used, and later calls get this
                    // same instance. If the constructor throws, sInstance stays null and the next call
                    // tries again.
                    sInstance = new d_2(context);
                }
            }
        }
        return sInstance;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        // Returns an empty array, not the suites of the wrapped factory, so a caller that asks
        // this factory sees no suites at all.
        return new String[0];
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return new String[0];
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        // The factory is fetched from the context on every call instead of being cached in a
        // field.
        SSLSocketFactory sslSocketFactory = mSslContext.getSocketFactory();
        Socket socket = sslSocketFactory.createSocket(host, port);
        // Only an SSLSocket goes through c_2.c; any other socket type is returned unchanged.
        if (socket instanceof SSLSocket) {
            final SSLSocket sslSocket = (SSLSocket) socket;
            c_2.c(sslSocket);
        }
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
            throws IOException, UnknownHostException {
        // localHost and localPort are discarded, so the socket binds the same way as in the
        // two-argument overload.
        return createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        // getHostAddress gives the numeric address string, so the host passed on is an IP literal,
        // not a host name.
        return createSocket(host.getHostAddress(), port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        return createSocket(address.getHostAddress(), port);
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose)
            throws IOException {
        SSLSocketFactory sslSocketFactory = mSslContext.getSocketFactory();
        // Layers SSL over the already connected socket s; autoClose decides whether closing the
        // returned socket also closes s.
        Socket socket = sslSocketFactory.createSocket(s, host, port, autoClose);
        if (socket instanceof SSLSocket) {
            final SSLSocket sslSocket = (SSLSocket) socket;
            c_2.c(sslSocket);
        }
        return socket;
    }

}
