/*
 * Checked exception that keeps a numeric error code and its detail text beside the standard
 * message, which reads as "TianshuException (code, text)".
 */
package com.pelrofen.tianshu.exception;

import static app.util.AppUtils.buildStringThreeParts;
import static app.util.AppUtils.newBuilderOf;

public class TianShuException extends Exception {
    private static final long serialVersionUID = -1859302587802729115L;
    private int errorCode;
    private String errorMsg;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String getMessage() {
        // Rebuilt from the stored code and text in the same shape the constructors pass to super.
        return buildStringThreeParts(newBuilderOf("TianshuException (").append(errorCode), ", ", errorMsg, ")");
    }

    public TianShuException(int errorCode, String detailMsg) {
        super("TianshuException (" + errorCode + ", " + detailMsg + ")");
        this.errorCode = errorCode;
        this.errorMsg = detailMsg;
    }

    /**
     * Same as the two-argument form, but also keeps throwable as the cause.
     */
    public TianShuException(int errorCode, String detailMsg, Throwable throwable) {
        super("TianshuException (" + errorCode + ", " + detailMsg + ")", throwable);
        this.errorCode = errorCode;
        this.errorMsg = detailMsg;
    }

}
