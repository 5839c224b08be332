/*
 * Performs the application's startup work on the thread that runs it, holding the application's
 * lock for the whole sequence so that runs cannot interleave. It initializes the card recognition
 * and scanner engines, the cloud service and startup utilities, then syncs the full code and
 * refreshes VIP and discovery data. It also records per-version first-use times, and after a pause
 * it tracks the device once and may upload first-launch data. mFlagC is set last, and a later run
 * that sees it returns at once.
 */
package com.pelrofen.camcard;

import com.pelrofen.advancedaccount.VipAccountManager;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import app.cloud.AppConfig;
import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.cardupdate.NewCardDownloadThread;
import com.pelrofen.camcard.provider.ImDatabaseHelper;
import com.pelrofen.nativelib.BCREngine;
import com.pelrofen.scanner.ScannerEngine;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.tmpmsg.CloudService;

class AppInitRunnable implements Runnable {

    final BcrApplication application;
    final boolean firstRun;
    final SharedPreferences preferences;

    AppInitRunnable(BcrApplication application, boolean firstRun, SharedPreferences preferences) {
        this.application = application;
        this.firstRun = firstRun;
        this.preferences = preferences;
    }

    @Override
    public void run() {
        Util.d("BcrApplication", "initWrok ");
        synchronized (application) {
            // mFlagC is set only at the end of a completed run, so a run that throws before that
            // point leaves the next run to start over.
            if (application.mFlagC) {
                return;
            }
            {   // 初始化识别引擎
                // The engine receives the application's Resources plus eight raw resource ids,
                // passed in this fixed order.
                BCREngine.initEngine(application.getResources(), R.raw.temp_apple, R.raw.temp_boy, R.raw.temp_cat,
                        R.raw.temp_adr, R.raw.temp_py, R.raw.temp_dog,
                        R.raw.temp_easy, R.raw.temp_funny);
            }
            {   // 初始化扫描引擎
                ScannerEngine.initEngine(application.getApplicationContext(), null);
            }
            if (firstRun) {
                application.deleteOldEngineFiles();
            }

            Util.info("BcrApplication", "GAUtil.disableGaDispatch(BcrApplication.this)");

            Util.info("BcrApplication", "initWrok........initGCMService");

            // CloudService is initialized only when mCloudInit shows the application has not done
            // so already.
            if (!application.mCloudInit) {
                CloudService.getInstance().init(application);
            }

            Util.initOnStartup(application);

            // A TianShuException from the code sync is printed and startup continues; mHasFullCode
            // is logged after a successful sync.
            try {
                application.syncFullCode();
                Util.info("BcrApplication", "mIsLoginSuccess=" + application.mHasFullCode);
            } catch (TianShuException e) {
                e.printStackTrace();
            }

            VipAccountManager.getInstance(application).refreshVipInfo(application);

            if (!AppConfig.getInstance().isInternationalVersion()) {
                application.refreshDiscoveryData();
            }
            if (application.mSignatureValid) {
                // Stores the first time this app_version string ran: the value is written only
                // while the stored one is still 0, and commit() writes synchronously.
                if (AppConfig.getInstance().hasNewFeature()) {
                    // 以版本名为key记录时间
                    if (preferences.getLong("KEY_USE_CURRENT_VERSION" + application.getString(R.string.app_version), 0) == 0) {
                        //第一次启动新特性的时间
                        preferences
                                .edit()
                                .putLong(
                                        "KEY_USE_CURRENT_VERSION"
                                                + application.getString(R.string.app_version),
                                        System.currentTimeMillis()).commit();
                    }
                }

                //获取6.7.0版本的安装时间。
                long isOld670VersioniInstallTime = preferences.getLong("KEY_USE_CURRENT_VERSION" + "6.7.0.20160411", 0);
                Util.d("BcrApplication", "isOld670VersioniInstallTime = " + isOld670VersioniInstallTime);
                // When the older version's first-use time is recorded and app_version starts with
                // the checked prefix, every friend row with type=0 has its data2 column reset to
                // 0.
                if (isOld670VersioniInstallTime != 0 && application.getString(R.string.app_version).startsWith("6.7.1")) {
                    SQLiteDatabase database = ImDatabaseHelper.getInstance(application).getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("data2", 0);
                    database.update("friend", values, "type=0", null);
                }
            }

            try {
                // Waits 6000 ms, still holding the application lock, before the remaining steps.
                Thread.sleep(6000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            {   // 是否已经跟踪设备
                // The flag is written before trackDevice is called, so tracking is attempted once
                // per stored preferences, even if the call fails.
                if (!preferences.getBoolean("KEY_TRACKER_DEVICE", false)) {
                    preferences.edit().putBoolean("KEY_TRACKER_DEVICE", true).commit();
                    Util.trackDevice();
                }
            }
            // The first-launch upload needs all three conditions: the setting not yet launched,
            // mIsFirstLaunch true and a network connection. It runs synchronously on this thread
            // through run(), and only in non-international builds.
            if (!preferences.getBoolean("setting_has_been_launched", false)
                    && application.mIsFirstLaunch && Util.isNetworkAvailable()) {
                Util.d("BcrApplication", "first launch!!!");
                if (!AppConfig.getInstance().isInternationalVersion()) {
                    new BcrApplication.FirstLaunchUploader(preferences, null).run();
                }
            }

            // Creates the card update downloader and marks initialization done, both inside the
            // lock.
            application.mUpdateChecker = new NewCardDownloadThread(application);
            application.mFlagC = true;
        }
    }
}
