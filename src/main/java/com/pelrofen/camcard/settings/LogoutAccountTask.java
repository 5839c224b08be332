/*
 * Logs the current account out: it stops sync, updates the account row, clears the session, caches
 * and login data, and on a full logout recreates the data folders. logout is static synchronized,
 * so concurrent logouts run one at a time; run() calls it with isNewTask true, and LogoutTask
 * calls it directly with false.
 */
package com.pelrofen.camcard.settings;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import app.cloud.AppConfig;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.gdpr.GdprManager;
import com.pelrofen.camcard.mycard.MyCardBindHelper;
import com.pelrofen.camcard.provider.CardContract.AccountsColumns;
import com.pelrofen.camcard.thirdpartlogin.OauthLoginHelper;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tsapp.sync.SyncService;

import java.io.File;
import java.io.IOException;

public class LogoutAccountTask implements Runnable{
	private boolean switchAccount = false;
	private Context context;


	public LogoutAccountTask(boolean switchAccount, Context context) {
		this.switchAccount = switchAccount;
		this.context = context;
	}

	public synchronized static void logout(Context context, boolean isRelogin, boolean isNewTask) {
		Util.d("Logout", "LogoutAccountDataTask doInBackground");
		
		try {
			// Asks SyncService to stop through the STOP action. Any failure is printed and logout
			// continues.
			Intent intent = new Intent(context, SyncService.class);
	        intent.setAction("com.pelrofen.camcard_STOP");
	        context.startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        long currentAccountId = ((BcrApplication) context.getApplicationContext()).getCurrentAccountId();
        // With an id of -1, the row update, the cache thread and the session clear are all
        // skipped.
        if (currentAccountId != -1) {
            ContentValues values = new ContentValues();
            // account_state is 2 when isRelogin is true and 0 otherwise.
            values.put("account_state", isRelogin ? 2 : 0);
            Uri uri = ContentUris.withAppendedId(AccountsColumns.CONTENT_URI, currentAccountId);
            context.getContentResolver().update(uri, values,
                    null, null);
            ((BcrApplication) context.getApplicationContext()).loadCurrentAccount();
			// ClearCacheTask starts only when isNewTask is false. The sleep then delays
			// clearSession by about 100 ms, and an interrupt just prints a trace.
			if (!isNewTask) {
				Thread th = new Thread(new ClearCacheTask(context));
				th.start();
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
            TianShuAPI.clearSession();
        }
        ((BcrApplication) context.getApplicationContext()).onLogout();
        // Only a full logout (isRelogin false) clears the my-card bind preferences and recreates
        // the data folders.
        if (!isRelogin) {
			MyCardBindHelper.clearBindPreferences(context, true);
        	File file = new File(PathConstants.bcrDir + "");
        	// .nomedia is created only when the directory itself is new. An IOException is printed
        	// and ignored.
        	if (!file.exists()) {
                file.mkdirs();
                File noMediaFile = new File(file, ".nomedia");
                try {
                    noMediaFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            File sdcardFile = new File(file, ".CamCard_Profile");
            if (!sdcardFile.exists()) {
                sdcardFile.mkdirs();
            }
        }
        // commit writes synchronously, so the sync result is 0 and these keys are gone before the
        // later cleanup runs.
        sharedPreferences.edit().putInt("KEY_SYNC_RESULT", 0)
        .remove("last_sync_time")
        .remove("KEY_IS_NEED_SHOW_SYNCSTATUS")
        .remove("setting_camcard_full_code")
        .remove("KEY_SHOW_IMPROVE_INFO_DLG")
        .commit();
        GdprManager.getInstance().clearAuthWindowShown(context);
        Util.clearAccountCache(context);
        OauthLoginHelper.clearLoginData(context);

		// GcmDisableTask runs on its own thread only for non-international builds, and logout does
		// not wait for it.
		if(!(AppConfig.getInstance().isInternationalVersion())) {
			Thread th = new Thread(new GcmDisableTask(context));
			th.start();
		}
	}

	@Override
	public void run() {
		// switchAccount becomes isRelogin, and isNewTask true means ClearCacheTask is never
		// started on this path.
		logout(context, switchAccount, true);
	}

}
