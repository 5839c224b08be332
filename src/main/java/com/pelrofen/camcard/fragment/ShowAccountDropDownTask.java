package com.pelrofen.camcard.fragment;

import com.pelrofen.camcard.Util;

/**
 * Shows the account field's drop-down, unless Util reports the host activity as finishing.
 */
class ShowAccountDropDownTask implements Runnable {

    final LoginAccountFragment fragment;

    ShowAccountDropDownTask(LoginAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (!Util.isActivityFinishing(fragment.getActivity())) {
            fragment.accountEdit.showDropDown();
        }
    }
}
