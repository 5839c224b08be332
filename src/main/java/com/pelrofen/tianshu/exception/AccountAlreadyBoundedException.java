package com.pelrofen.tianshu.exception;

/** The account is already bound to another user (error 257); mobile is the number it is bound to. */
public class AccountAlreadyBoundedException extends TianShuException {
    private static final long serialVersionUID = 1L;

    public static final int CODE = 257;

    private final String mobile;

    public AccountAlreadyBoundedException(String detailMsg, String mobile) {
        super(CODE, detailMsg);
        this.mobile = mobile;
    }

    public String getMobile() {
        return mobile;
    }
}
