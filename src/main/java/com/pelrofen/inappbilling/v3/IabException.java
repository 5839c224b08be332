package com.pelrofen.inappbilling.v3;

/**
 * Thrown by the blocking IabHelper calls (queryInventory, consume) when they fail.
 */
public class IabException extends Exception {
    private final IabResult result;

    public IabException(IabResult result) {
        super(result.getMessage());
        this.result = result;
    }

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabResult getResult() {
        return result;
    }
}
