package com.pelrofen.tianshu.exception;

/** The saved login is no longer valid (error 206): the user has to sign in again. */
public class LogInfoInvalidException extends TianShuException {
    private static final long serialVersionUID = 1L;

    public LogInfoInvalidException(int errorCode, String detailMsg) {
        super(errorCode, detailMsg);
    }
}
