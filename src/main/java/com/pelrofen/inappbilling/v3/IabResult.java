/*
 * Pairs a billing response code with a message that always ends in that code's description from
 * IabHelper.getResponseDesc; only code 0 counts as success.
 */
package com.pelrofen.inappbilling.v3;

/**
 * Outcome of an in-app billing operation: the store's response code and a message.
 */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        // A null or blank message becomes just the description; any other message gets it
        // appended, e.g. (3, "x") gives "x (response: 3:Billing Unavailable)".
        this.message = message == null || message.trim().length() == 0
                ? IabHelper.getResponseDesc(response)
                : message + " (response: " + IabHelper.getResponseDesc(response) + ")";
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message;
    }
}
