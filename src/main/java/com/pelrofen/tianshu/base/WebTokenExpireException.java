package com.pelrofen.tianshu.base;

/** The web service answered code 30005: the token is no longer valid. */
public class WebTokenExpireException extends BaseException {
    private static final long serialVersionUID = 1L;

    public static final int CODE = 30005;

    public WebTokenExpireException() {
        super(CODE);
    }
}
