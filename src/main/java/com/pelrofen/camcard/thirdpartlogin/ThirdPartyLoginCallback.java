package com.pelrofen.camcard.thirdpartlogin;

import com.pelrofen.tianshu.base.BindThirdResult;

/**
 * Listener of the login screens for a third-party login: the bind result always; the other steps
 * only matter to the screens that handle them.
 */
public interface ThirdPartyLoginCallback {

    void onBindResult(BindThirdResult result);

    /** The third party authorised the user: the account's id, the party's token and auth id. */
    default void startLogin(String account, String oauthToken, String oauthTokenSecret) {
    }

    /** The user's name, mail and picture at the third party are known. */
    default void startThirdPartyLogin(String accountName, String accountEmail, String accountHeadImage) {
    }

    default void onCancelled() {
    }

    default void onAuthCancel() {
    }

    default void onLoginFinished() {
    }
}
