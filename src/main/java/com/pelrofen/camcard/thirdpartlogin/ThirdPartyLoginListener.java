package com.pelrofen.camcard.thirdpartlogin;

import com.pelrofen.tianshu.base.BindThirdResult;

/**
 * Listener of the guide's third-party login.
 */
public interface ThirdPartyLoginListener {

    void onBindResult(BindThirdResult result);

    void onLoginFailed();

    void onLoginCancelled();

    /** The third party authorised the user: the account, the login type and its extra data. */
    void onAuthorized(String account, String loginType, String extra);
}
