package com.pelrofen.tianshu.exception;

/** The secure connection failed (certificate or handshake). */
public class SSLTSException extends TianShuException {
    private static final long serialVersionUID = 1L;

    public static final int CODE = -105;

    public SSLTSException(String url, Throwable cause) {
        super(CODE, url, cause);
    }
}
