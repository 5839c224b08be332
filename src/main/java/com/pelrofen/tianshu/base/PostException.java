package com.pelrofen.tianshu.base;

/** Writing a request body failed. */
public class PostException extends BaseException {
    private static final long serialVersionUID = 1L;

    public PostException(int code, Throwable cause) {
        super(code, cause);
    }
}
