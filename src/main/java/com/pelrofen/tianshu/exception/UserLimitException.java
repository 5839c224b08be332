package com.pelrofen.tianshu.exception;

/** The account's user limit is reached (error 509); limit is the number allowed. */
public class UserLimitException extends TianShuException {
    private static final long serialVersionUID = 1L;

    private final int limit;

    public UserLimitException(int errorCode, String detailMsg, int limit) {
        super(errorCode, detailMsg);
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }
}
