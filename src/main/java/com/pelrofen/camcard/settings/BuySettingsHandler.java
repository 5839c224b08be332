/*
 * Shows an account balance: for what 0 it reads the "Balance" int from the message bundle and sets
 * it, formatted by c_text_dps_balance_last, as the summary of setting_account_cloud_setting; every
 * message then goes on to the base Handler.
 */
package com.pelrofen.camcard.settings;

import android.os.Handler;
import android.os.Message;

import com.pelrofen.BCRLite.R;

class BuySettingsHandler extends Handler {
    final BuySettingsActivity owner;

    BuySettingsHandler(BuySettingsActivity owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 0) {
            int balance = message.getData().getInt("Balance");
            owner.findPreference("setting_account_cloud_setting").setSummary(owner.getString(R.string.c_text_dps_balance_last, Integer.valueOf(balance)));
        }
        super.handleMessage(message);
    }
}
