/*
 * Stores the SMS-number query's result object, cast to String, as the activity's regionCode and
 * ignores the integer result.
 */
package com.pelrofen.camcard.mycard;

import com.pelrofen.tsapp.sync.AccountTasks;

class CheckBindCallback implements AccountTasks.ResultCallback {
    final CheckBindMobileAccountActivity activity;

    CheckBindCallback(CheckBindMobileAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Integer result, Object obj) {
        activity.regionCode = (String) obj;
    }
}
