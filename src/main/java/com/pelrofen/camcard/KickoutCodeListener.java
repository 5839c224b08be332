/*
 * Watches TianShuAPI errors and, for codes 206 and 115 only, starts LogoutAccountTask on a new
 * thread with its flag set to true; every other code is ignored.
 */
package com.pelrofen.camcard;

import com.pelrofen.camcard.settings.LogoutAccountTask;
import com.pelrofen.tianshu.TianShuAPI;

class KickoutCodeListener implements TianShuAPI.ErrorListener {
    final BcrApplication app;

    KickoutCodeListener(BcrApplication bcrApplication) {
        app = bcrApplication;
    }

    @Override
    public void onError(int errorCode) {
        // these error codes log the account out
        if (errorCode == 206 || errorCode == 115) {
            new Thread(new LogoutAccountTask(true, app)).start();
        }
    }
}
