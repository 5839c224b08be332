/*
 * Dialog button handler that logs the choice and starts a LogoutTask for the activity's current
 * account on the shared app executor, passing false where the keep-data listener passes true.
 */
package com.pelrofen.camcard.settings;

import android.content.DialogInterface;

import com.pelrofen.camcard.Util;
import com.pelrofen.util.executor.AppExecutors;

class LogoutCleanDataListener implements DialogInterface.OnClickListener {
    final AccountBoxActivity mActivity;

    LogoutCleanDataListener(AccountBoxActivity param) {
        mActivity = param;
    }

    public void onClick(DialogInterface dialog, int which) {
        Util.d("AccountBoxActivity", "sync press logout clean data");
        AppExecutors.getInstance().getExecutor().execute(new LogoutTask(mActivity, mActivity.accountName, false));
    }
}
