package com.pelrofen.camcard;

import android.widget.CompoundButton;

/**
 * The account chooser's "choose add new account" box: whether the accounts are asked for again
 * before the next save (returned as choose_account_before_save).
 */
class AccountCheckListener implements CompoundButton.OnCheckedChangeListener {
    final ChooseAccountGroupAcitity activity;

    AccountCheckListener(ChooseAccountGroupAcitity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.chooseBeforeSave = isChecked;
    }
}
