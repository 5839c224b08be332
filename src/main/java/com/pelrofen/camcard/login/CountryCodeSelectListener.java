/*
 * Applies a country code picked in the selector to the login fragment. It shows the code with a
 * leading plus, stores the bare code, and for code 86 reformats the typed mobile number through
 * LoginFragment.fillMobileNumber.
 */
package com.pelrofen.camcard.login;

import com.pelrofen.camcard.entity.CountryCode;
import com.pelrofen.tsapp.RegisterAccountActivity;

class CountryCodeSelectListener implements RegisterAccountActivity.CountryCodeListener {
    final LoginFragment loginFragment;

    CountryCodeSelectListener(LoginFragment loginFragment) {
        this.loginFragment = loginFragment;
    }

    @Override
    public void onCountryCodeSelected(CountryCode countryCode) {
        String code = countryCode.getCode();
        loginFragment.tvCountryCode.setText("+" + code);
        // The stored code has no plus sign, and LoginActionTask passes it unchanged to
        // registerResetPassword.
        loginFragment.countryCode = code;
        if ("86".equals(code)) {
            LoginFragment.fillMobileNumber(loginFragment, loginFragment.etRegisterMobile.getText());
        }
    }
}
