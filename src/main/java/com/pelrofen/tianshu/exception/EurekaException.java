package com.pelrofen.tianshu.exception;

/** The server answered with no status at all (response code -1); the request may be retried. */
public class EurekaException extends TianShuException {
    private static final long serialVersionUID = 1L;

    public static final int CODE = -104;

    public EurekaException(String url) {
        super(CODE, url);
    }
}
