/*
 * Signs the current account out after a too-many-clients condition and sends the user back to the
 * login screen. It asks the sync service to stop and marks the current account inactive in the
 * accounts provider. It reloads the account, logs out on the server and clears the session. It
 * then resets app login state, bind preferences, the noaccount@default folders and sync
 * preferences. Because it blocks on the server call and a sleep, the final redirect is handed to
 * the UI thread.
 */
package com.pelrofen.camcard.capture;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.mycard.MyCardBindHelper;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.tsapp.sync.SyncService;

import app.util.AppUtils;

import java.io.File;
import java.io.IOException;

final class LogoutTask implements Runnable {
    final Activity activity;

    LogoutTask(Activity activity) {
        this.activity = activity;
    }

    public void run() {
        Util.d("LoginAccountActivity", "TooManyClients  loginout");
        Intent intent = new Intent(this.activity, SyncService.class);
        intent.setAction("com.pelrofen.camcard_STOP");
        this.activity.startService(intent);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
        long accountId = ((BcrApplication) this.activity.getApplication()).getCurrentAccountId();
        // -1 means there is no current account. The provider update, server logout and session
        // clearing are then skipped, but the local cleanup below still runs.
        if (accountId != -1) {
            ContentValues values = new ContentValues();
            // account_state 0 is written to this account's row, addressed by appending its id to
            // the accounts content URI.
            values.put("account_state", 0);
            Uri uri  = ContentUris.withAppendedId(ProviderSyncHelper.AccountsColumns.CONTENT_URI, accountId);
            this.activity.getContentResolver().update(uri, values, null, null);
            ((BcrApplication) this.activity.getApplication()).loadCurrentAccount();

            try {
                // A failed server logout is only printed, and the session is still cleared below.
                TianShuAPI.logout();
            } catch (TianShuException e) {
                e.printStackTrace();
            }

            try {
                // A 100 ms pause between the logout call and clearing the session. An interrupt
                // just prints and continues.
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            TianShuAPI.clearSession();
        }

        ((BcrApplication) this.activity.getApplication()).onLogout();
        MyCardBindHelper.clearBindPreferences(this.activity, true);
        // The folder path is bcrDir with noaccount@default appended.
        File accountDir = new File(AppUtils.buildStringTwo(new StringBuilder(), PathConstants.bcrDir, "noaccount@default"));
        // The .nomedia marker is created only when the folder itself is new. An existing folder
        // without it is left as is.
        if (!accountDir.exists()) {
            accountDir.mkdirs();
            File noMedia = new File(accountDir, ".nomedia");

            try {
                noMedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Checked on its own, so the profile folder is created even when the account folder
        // already existed.
        File profileDir = new File(accountDir, ".CamCard_Profile");
        if (!profileDir.exists()) {
            profileDir.mkdirs();
        }

        // The sync result is reset to 0, and the last sync time and full-code setting are removed,
        // in one synchronous commit.
        preferences.edit().putInt("KEY_SYNC_RESULT", 0).remove("last_sync_time").remove("setting_camcard_full_code").commit();
        // The login screen is started from the UI thread.
        this.activity.runOnUiThread(new TooManyClientsRedirectTask(this));
    }
}
