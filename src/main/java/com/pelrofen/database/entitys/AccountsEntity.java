package com.pelrofen.database.entitys;

/**
 * A row of the card holder's accounts table: the account name (mail, phone or third-party id) that
 * the user logged in with.
 */
public class AccountsEntity {
    private final String email;

    public AccountsEntity(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
