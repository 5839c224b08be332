/*
 * Task callback that casts the result object to String and stores it as the register screen's last
 * error info, whatever the state.
 */
package com.pelrofen.tsapp;

import com.pelrofen.tsapp.sync.AccountTasks;

class SetEmailCallback implements AccountTasks.ResultCallback {
    final RegisterSubmitListener owner;
    SetEmailCallback(RegisterSubmitListener rcl) {
        owner = rcl;
    }
    @Override
    public void onResult(Integer state, Object result) {
        owner.activity.lastErrorInfo = (String)result;
    }
}
