/*
 * Configures the lite build of the card app and enforces its licence edition, capture quota and
 * operator trial. The constructor registers provider authorities and native library paths.
 * onCreate sets the edition from the stored licence and device id, runs the operator trial check
 * for the base edition, then seeds the quota on first launch. The quota lives in default shared
 * preferences under keys that updateCardLimit, loadLimitXml, isCaptureLimited and onCreate all
 * read and write: remaining captures, last reset time, weekly and once limits. Only the base
 * edition without an active trial shows ads and limits captures.
 */
package com.pelrofen.BCRLite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;

import com.android.bcr.BCREngine;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.CardUtils;
import com.pelrofen.camcard.UpdateAppActivity;
import com.pelrofen.camcard.cardholder.CardHolderConfig;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.isad.PelrofenAdView;
import com.pelrofen.BizCardReader.LicenseCheckCallback;
import log.Logger;
import com.pelrofen.log.LoggerFactory;
import com.pelrofen.qrcode.QRCode_Engine;
import com.pelrofen.scanner.ScannerEngine;

import pelrofen.com.payment.PaymentManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CCApplication extends BcrApplication implements pelrofen.com.payment.ValueProvider {

    /**
     * Static and shared by every caller. detectEdition sets it; getEdition can report 1 during a
     * trial without changing it.
     */
    public static int edition = 0; // 0 base, 1 asia, 2 world

    /**
     * Written only by checkSoftBankTrial; read through isTrialActive to lift the base-edition
     * limits.
     */
    private static boolean trialActive = false;

    public Logger log = LoggerFactory.getLogger("CCApplication");

    /**
     * Runs before onCreate, so the authorities and library paths are set before anything in
     * onCreate uses the engines. The scanner library is loaded here from a fixed path in the app's
     * data directory.
     */
    public CCApplication() {
        CardHolderConfig.setAuthority("com.pelrofen.BCRLite.provider.CardHolder");
        ProviderSyncHelper.setAuthority("com.pelrofen.BCRLite.provider");
        BCREngine.setLibPath("/data/data/com.pelrofen.BCRLite/lib/");
        ScannerEngine.loadLibrary("/data/data/com.pelrofen.BCRLite/lib");

        QRCode_Engine.setLibPath("/data/data/com.pelrofen.BCRLite/lib");
    }

    /**
     * Stores the three values detectEdition reads back. commit writes synchronously, so the next
     * detectEdition sees them.
     */
    public void saveLicense(String imei, String license, int licenseEdition) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(this).edit();
        editor.putString("setting_camcard_license", license);
        editor.putInt("setting_camcard_edition", licenseEdition);
        editor.putString("setting_camcard_imei", imei);
        editor.commit();
    }

    /**
     * Resolves a device id through fallbacks: the id cached under setting_camcard_imei is returned
     * as stored; otherwise the telephony device id with no prefix; if empty, the ro.serialno
     * system property read by reflection with prefix SN-; if still empty, ANDROID_ID with prefix
     * AID-. A found value is upper-cased with its prefix, so serial abc1 becomes SN-ABC1; if all
     * are empty the result is "". The result is not written back to preferences.
     */
    final String getDeviceImei() {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(this);
        String imei = pref.getString("setting_camcard_imei", "");
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        // not get imei yet
        String prefix = "";
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        imei = manager.getDeviceId();
        if (TextUtils.isEmpty(imei)) {
            // try get serial number
            prefix = "SN-";
            // SystemProperties is reached by reflection; any failure is printed and leaves imei as
            // it was, so the ANDROID_ID step still runs.
            try {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class);
                imei = (String) (get.invoke(c, "ro.serialno"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(imei)) {
            imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            prefix = "AID-";
        }

        if (TextUtils.isEmpty(imei)) {
            imei = "";
        } else {
            imei = (prefix + imei).toUpperCase();
        }

        return imei;
    }
    @Override
    public final String getAppName() {
        return "com.pelrofen.BCRLite";
    }

    @Override
    public final String getPackageBase() {
        return "com.pelrofen.BCRLite";
    }

    /**
     * Base edition without a trial attaches the limit listener to the ad view; every other case
     * hides the view. The activity's layout must contain R.id.view_isad.
     */
    @Override
    public final void showLimitAd(Activity activity) {
        if (isBaseEdition() && !isTrialActive()) {
            PelrofenAdView adView = (PelrofenAdView) activity
                    .findViewById(R.id.view_isad);
            adView.setAdListener(new LimitAdListener(this, activity));
        } else {
            activity.findViewById(R.id.view_isad).setVisibility(View.GONE);
        }
    }

    @Override
    public final void updateCardLimit(boolean now, boolean gotoRegister,
            boolean isFirst) {
        final String LIMIT_COUNT_UPDATE_URL = "https://resource.vendor.example/appdata/camcard/CamCard_Lite_Limit.xml";
        log.debug("updateCardLimitNum isLogout=" + gotoRegister + " needCheckServer=" + now);

        if (!isBaseEdition()) {
            return;
        }
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(this);

        if (now) {

            try {
                // Zeroing the once limit first means the fallback below always reads 0 on a first
                // run and so picks 50.
                if (isFirst) {
                    pref.edit().putInt("setting_limit_once_count", 0).commit();
                }
                URL url = new URL(LIMIT_COUNT_UPDATE_URL);
                HttpURLConnection httpConnection = UpdateAppActivity
                        .openConnection(url);
                int responseCode = httpConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream is = httpConnection.getInputStream();
                    loadLimitXml(is, isFirst);
                } else if (isFirst) {
                    int limitWeekly = pref.getInt("setting_limit_weekly_count", 3);
                    int limitOnce = pref.getInt("setting_limit_once_count", 50);
                    int limitBefore = pref.getInt("setting_first_capture_count", 0);
                    limitOnce = limitOnce > 0 ? limitOnce : 50;
                    pref.edit().putInt("setting_limit_once_count", limitOnce)
                            .putInt("setting_first_capture_count", limitOnce)
                            .putInt("setting_limit_weekly_count", limitWeekly)
                            .putInt("setting_capture_left_before", limitBefore)
                            .commit();
                }
                httpConnection.disconnect();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Per-account key for the remaining count. If no account is stored, string
            // concatenation appends "null", so all such cases share one key.
            String lastRewardKey = "setting_last_reward_card_num_" + pref.getString("Account", null);
            int lastRewardNum = pref.getInt("setting_first_capture_count", 0);
            lastRewardNum = lastRewardNum < 0 ? 0 : lastRewardNum;
            // On the way to registration, restores the pre-login remaining count and saves the
            // current count under the account key. Otherwise the account's saved count becomes
            // current and the current one moves to the pre-login slot. Negative values are clamped
            // to 0 in both directions.
            if (gotoRegister) {
                int num = pref.getInt("setting_capture_left_before", 0);
                num = num < 0 ? 0 : num;
                pref.edit().putInt("setting_first_capture_count", num)
                        .putInt(lastRewardKey, lastRewardNum).commit();
            } else {
                int num = pref.getInt(lastRewardKey, 0);
                log.debug("lastRewardNum=" + num);
                num = num < 0 ? 0 : num;
                pref.edit().putInt("setting_first_capture_count", num)
                        .putInt("setting_capture_left_before", lastRewardNum)
                        .commit();
            }
        }
    }

    @Override
    public final boolean isCaptureLimited(Activity activity) {
        boolean limited;
        if (isBaseEdition() && !isTrialActive()) {
            long now = System.currentTimeMillis();
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(this);
            long lastTime = pref.getLong("setting_expired_time", 0);
            int count = pref.getInt("setting_first_capture_count", 0);
            long diffTime = now - lastTime;
            boolean licensedUser = CardUtils.isLicensedUser(this);
            if (licensedUser) {
                // is registered user ?
                boolean isReg = CardUtils.isRegisteredUser(this);
                if (isReg) {
                    if (diffTime >= 7 * 24 * 3600 * 1000) {
                        pref.edit().putLong("setting_expired_time", now)
                                .putInt("setting_first_capture_count", 1)
                                .commit();
                        limited = false;
                    } else if (count > 0) {
                        pref.edit()
                                .putInt("setting_first_capture_count",
                                        --count).commit();
                        limited = false;
                    } else {
                        pref.edit().putInt("setting_first_capture_count", 0)
                                .commit();
                        limited = true;
                    }
                } else {
                    if (count > 0) {
                        pref.edit()
                                .putInt("setting_first_capture_count",
                                        --count).commit();
                        limited = false;
                    } else if (diffTime >= 7 * 24 * 3600 * 1000) {
                        pref.edit()
                                .putLong("setting_expired_time", now)
                                .putInt(
                                        "setting_first_capture_count",
                                        pref.getInt("setting_limit_weekly_count", 0) - 1)
                                .commit();
                        limited = false;
                    } else {
                        pref.edit().putInt("setting_first_capture_count", 0)
                                .commit();
                        limited = true;
                    }
                }
            } else {
                if (diffTime >= 7 * 24 * 3600 * 1000) {
                    pref.edit().putLong("setting_expired_time", now)
                            .putInt("setting_first_capture_count", 1)
                            .commit();
                    limited = false;
                } else if (diffTime > 0) {
                    if (count > 0) {
                        pref.edit()
                                .putInt("setting_first_capture_count",
                                        --count).commit();
                        limited = false;
                    } else {
                        limited = true;
                    }
                } else {
                    pref.edit().putInt("setting_first_capture_count", 0)
                            .commit();
                    limited = true;
                }
            }
            // show the limit dialog
            if (limited) {
                int limitWeekly = pref.getInt("setting_limit_weekly_count", 0);
                int limitOnce = pref.getInt("setting_limit_once_count", 50);
                // The dialog shows a weekly limit of 3 unless the stored value is above 1; the
                // once limit defaults to 50.
                int limit = limitWeekly > 1 ? limitWeekly : 3;

                String title = getString(R.string.c_global_msg_limited_description,
                        Integer.valueOf(limitOnce), Integer.valueOf(limit));

                // The dialog cannot be cancelled, so the user must choose try or buy.
                new AlertDialog.Builder(activity)
                        .setIcon(android.R.drawable.ic_dialog_alert)

                        .setCancelable(false)
                        .setTitle(R.string.c_global_msg_limited_title)
                        .setMessage(title)
                        .setPositiveButton(R.string.remind_save_try,
                                new LimitTryClickListener(this, activity))
                        .setNegativeButton(R.string.remind_save_buy, new LimitBuyClickListener(this, activity))
                        .create().show();
            }
        } else {
            limited = false;
        }
        return limited;
    }

    @Override
    public final void handleLaunch(Activity activity) {
        PreferenceManager
                .getDefaultSharedPreferences(this).edit()
                .putBoolean("setting_first_lauching_guide", false).commit();
        if ("com.pelrofen.camcard.ACTION_SPLASH".equals(activity.getIntent().getAction())) {
            Intent intent = new Intent(this, MainActivity.class);
            activity.startActivity(intent);
        }
        activity.finish();
    }

    /**
     * These test only the static edition field and ignore the trial; getEdition is the trial-aware
     * form.
     */
    public static boolean isBaseEdition() {
        return edition == 0;
    }

    public static boolean isAsiaEdition() {
        return edition == 1;
    }

    public static boolean isWorldEdition() {
        return edition == 2;
    }

    public static boolean isTrialActive() {
        return trialActive;
    }

    /**
     * Created during instance construction with this application as its argument.
     */
    public PaymentManager.VerifyCallback payment = new LicenseCheckCallback(this);

    @Override
    public final int getEdition() {
        if (isBaseEdition()) {
            checkSoftBankTrial();
            if (trialActive) {
                return 1; // set to asia edition
            }
        }
        return edition;
    }

    /**
     * Chooses the edition from stored licence data. A saved paid edition (1 or 2) is kept without
     * native verification when the current device id, upper-cased, equals the saved one. Otherwise
     * the licence is verified against the saved id, or against the current device id if none is
     * saved, trying edition 1 before edition 2.
     */
    public final void detectEdition() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(this);
        String imeiOld = pref.getString("setting_camcard_imei", "");
        String license = pref.getString("setting_camcard_license", "");
        int editionOld = pref.getInt("setting_camcard_edition", 0);
        boolean imeiMatch = false;

        if (editionOld == 1 || editionOld == 2) {
            String imei;
            try {
                imei = tm.getDeviceId();
                imei = imei.toUpperCase();
            } catch (NullPointerException e) {
                e.printStackTrace();
                imei = "000000000000000";
            }
            try {
                imeiMatch = imei.equals(imeiOld);
                if (imeiMatch) {
                    edition = editionOld;
                    return;
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        String imei = imeiOld;
        if (imei == null || imei.length() <= 0) {
            // create imei
            try {
                imei = tm.getDeviceId();
                imei = imei.toUpperCase();
            } catch (NullPointerException e) {
                e.printStackTrace();
                imei = "000000000000000";
            }
        }

        if (imei == null || license == null) {
            edition = 0;
        } else if (BCREngine.verifySN(imei, "CamCard_AD_EA_2", license, 0)) {
            edition = 1;
        } else if (BCREngine.verifySN(imei, "CamCard_AD_WE_2", license, 0)) {
            edition = 2;
        } else {
            // When neither check passes and the native library is not loaded, the saved edition is
            // kept, so a library that failed to load does not drop a paid user to base; with the
            // library loaded, failure means base.
            if (!BCREngine.isBcrLoad()) {
                edition = editionOld;
            } else {
                edition = 0;
            }
        }
    }

    /**
     * Sets trialActive from the SIM operator and a 30-day window. Only operator code 44020
     * qualifies; any other code clears the trial. It also sets vendor and raises prompt flags in
     * preferences for other screens.
     */
    public final void checkSoftBankTrial() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        String opr = tm.getSimOperator();
        // in debuggable builds, a marker file simulates a SoftBank SIM card
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                && new File("/sdcard/intsigsoftbanktest").exists()) {
            opr = "44020";
        }

        if ("44020".equals(opr)) {
            // is softbank sim card
            vendor = "Market_SoftBank";
            final SharedPreferences pref = PreferenceManager
                  .getDefaultSharedPreferences(this);
            final boolean firstPromptCompleted = pref.getBoolean(
                  "show_first_prompt_complete", false);
            // Keeps requesting the first prompt until the prompt-complete flag is set.
            if (!firstPromptCompleted) {
                pref.edit().putBoolean("show_first_prompt", true).commit();
            }
            boolean current_trial_state = false;
            boolean regUser = CardUtils.isRegisteredUser(this);
            if (!regUser) {
                long now = System.currentTimeMillis();
                final String DEFAULT_ACCOUNT = "noaccount@default";
                final String account = pref.getString("Account", "");
                // The trial start time is stored per account, so each account has its own 30-day
                // window.
                final String prefKey = "install_time_softbank_free_30" + account;
                long lastTime = pref.getLong(prefKey, -1);

                String accountUid = pref.getString("Account_UID", DEFAULT_ACCOUNT);
                String accountPath = PathConstants.BASE_DIR + accountUid + "/";
                long lastModifyTime = 0;

                // A marker file's modification time in the account directory seeds the start time
                // when none is stored, so clearing preferences does not restart the trial while
                // the file remains. If the directory is missing, lastModifyTime stays 0, which
                // ends the trial at once.
                if (new File(accountPath).exists()) {
                    File testfile = new File(accountPath + ".intsigtest");
                    if (!testfile.exists()) {
                        try {
                            testfile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    lastModifyTime = testfile.lastModified();
                }

                if (lastTime < 0) {
                    // A file time in the future is distrusted: one day or more ahead stores 1 ms,
                    // so the trial has expired; less than a day ahead stores now.
                    if (now <= lastModifyTime) {
                        if (lastModifyTime - now >= 24 * 60 * 60 * 1000) {
                            lastModifyTime = 1;
                        } else {
                            lastModifyTime = now;
                        }
                    }
                    pref.edit().putLong(prefKey, lastModifyTime).commit();
                    lastTime = lastModifyTime;
                }
                // 30L forces long arithmetic: 30 days is 2,592,000,000 ms, above the int maximum
                // of 2,147,483,647.
                final long month = 30L * 24 * 3600 * 1000;
                long diff = now - lastTime;
                // A negative diff, meaning a start time after the current clock, also counts as
                // expired.
                if (diff < month && diff >= 0) {
                    current_trial_state = true;
                    pref.edit().putBoolean("enable_show_prompt", true).commit();
                } else {
                    if (pref.getBoolean("enable_show_prompt", true)) {
                        pref.edit().putBoolean("show_expire_prompt", true).commit();
                    }
                    current_trial_state = false;
                }
            } else {
                // registered user
                if (trialActive) {
                    current_trial_state = false;
                    if (pref.getBoolean("enable_show_prompt", true)) {
                        pref.edit().putBoolean("show_logout_prompt", true).commit();
                    }
                }
            }
            trialActive = current_trial_state;

        } else {
            trialActive = false;
        }
    }

    /**
     * Reads the server's limit XML. On a first run, Registered_User_Once sets both the once limit
     * and the remaining count, saving the previous remaining count as the pre-login value; later
     * runs change only the once limit, and only if it differs. Registered_User_Weekly updates the
     * weekly limit if it changed. Each value is committed as its tag is read, so a parse or number
     * error keeps earlier values and skips the update timestamp.
     */
    private void loadLimitXml(InputStream is, boolean isFirst) {
        XmlPullParser parser = Xml.newPullParser();
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(this);

        try {
            parser.setInput(is, "utf-8");
            int eventType = parser.getEventType();
            String name = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    if ("Registered_User_Once".equalsIgnoreCase(name)) {
                        String text = parser.nextText();
                        // A non-numeric tag body throws NumberFormatException and ends parsing.
                        int newNum = Integer.valueOf(text);
                        int before = pref.getInt("setting_limit_once_count", 0);
                        int left = pref.getInt("setting_first_capture_count", 0);
                        if (isFirst) {
                            pref.edit().putInt("setting_limit_once_count", newNum)
                                    .putInt("setting_first_capture_count", newNum)
                                    .putInt("setting_capture_left_before", left)
                                    .commit();
                        } else if (newNum != before) {
                            pref.edit().putInt("setting_limit_once_count", newNum)
                                    .commit();
                        }
                        log.debug("onceNum =" + newNum);
                    } else if ("Registered_User_Weekly".equalsIgnoreCase(name)) {
                        String text = parser.nextText();
                        int newNum = Integer.valueOf(text);
                        int before = pref.getInt("setting_limit_weekly_count", 0);
                        if (newNum != before) {
                            pref.edit().putInt("setting_limit_weekly_count", newNum)
                                    .commit();
                        }
                        log.debug("weeklyNum =" + newNum);
                    }

                    break;
                case XmlPullParser.END_TAG:
                default:
                    name = parser.getName();

                    break;
                }
                eventType = parser.next();
            }
            is.close();
            pref.edit()
                    .putLong("setting_update_count_time", System.currentTimeMillis())
                    .commit();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        detectEdition();
        if (isBaseEdition()) {
            checkSoftBankTrial();
        }
        super.onCreate();
        // the licence check's query names this app to the licence server
        pelrofen.com.payment.PaymentManager.init(this);
        // first lauch
        boolean first_lauch = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("setting_first_lauching", false);
        if (!first_lauch) {
            final int weeklyLimt = 1;
            final int capture = 20;
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putLong("setting_expired_time", System.currentTimeMillis())
                    .putInt("setting_first_capture_count", capture)
                    .putInt("setting_limit_weekly_count", weeklyLimt).commit();
        }
    }

    /** The client app that the licence check's query_property request names. */
    @Override
    public String getValue() {
        return getClientAppId();
    }

}
