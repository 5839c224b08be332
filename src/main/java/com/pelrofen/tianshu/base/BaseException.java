package com.pelrofen.tianshu.base;

/**
 * A failed request of a BaseApi client: code is the HTTP status or server ret code, or a local
 * code such as -100 (reply unreadable) or -102 (no token).
 */
public class BaseException extends Exception {
    private static final long serialVersionUID = 1L;

    public int code;

    public BaseException(int code) {
        super("BaseException (" + code + ")");
        this.code = code;
    }

    public BaseException(int code, Throwable cause) {
        super("BaseException (" + code + ")", cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
