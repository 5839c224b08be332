/*
 * Reports an account that is already registered, carrying an email state, a products string and
 * optionally a bound account, all read back through getters. The first two constructors fix the
 * error code at 202. The third takes the caller's code and cause and leaves the email state at 0
 * and the bound account null.
 */
package com.pelrofen.tianshu.exception;

public class AccountAleradyRegisterException extends TianShuException {
    /**
     * Values for email_state; 0, the field default, matches none of them.
     */
    public static final int STATE_EMAIL_BOUNED = 1;

    public static final int STATE_EMAIL_REGISTERED = 2;

    public static final int STATE_EMAIL_BOUNED_REGISTERED = 3;

    private int email_state = 0;
    private String products;
    private String mBoundAccount = null;

    public String getBoundAccount() {
        return mBoundAccount;
    }

    public int getEmailState() {
        return email_state;
    }

    public String getProducts() {
        return products;
    }

    public AccountAleradyRegisterException(int email_state, String detailMsg,
            String products) {
        super(202, detailMsg);
        this.products = products;
        this.email_state = email_state;
    }

    public AccountAleradyRegisterException(int email_state, String detailMsg,
            String products, String account) {
        super(202, detailMsg);
        this.products = products;
        this.email_state = email_state;
        this.mBoundAccount = account;
    }

    public AccountAleradyRegisterException(int errorCode, String errorMsg, String products, Throwable throwable) {
		super(errorCode, errorMsg, throwable);
		this.products = products;
	}
}
