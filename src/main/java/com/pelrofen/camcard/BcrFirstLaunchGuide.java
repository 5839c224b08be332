/*
 * Runs the launch screen: a fixed splash or a downloaded start picture with a skip link, an
 * optional paged guide, then a handoff to login or the main activity. onCreate reads the launch
 * intent and the stored guide version to set the mode flags, builds the pager, and starts one-off
 * data jobs on their own threads. onResume asks for the storage permission once;
 * checkContactsAndStart may rebuild search content, and then showNetHintOrStart shows a network
 * prompt and calls scheduleSplashHide, which posts hideSplashTask after a delay. Clicks, activity
 * results and EventBus events all end in onGuideDone or openMainActivity, which can ask for the
 * stored card-holder password before it opens the main activity.
 */
package com.pelrofen.camcard;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.cloud.AppConfig;
import app.startpicture.ExpandUtil;
import app.util.AppUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.advancedaccount.VipAccountManager;
import com.pelrofen.advancedaccount.comparison.Filler;
import com.pelrofen.camcard.data.VipInfoHolder;
import com.pelrofen.camcard.discoverymodule.utils.CamCardSchemeUtil;
import com.pelrofen.camcard.discoverymodule.utils.FindActivityUtil;
import com.pelrofen.camcard.maintenance.ExchangeNotifyMigrator;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.camcard.provider.ContactsDatabaseHelper;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.camcard.settings.UpdateAppActivity;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tsapp.LoginAccountActivity;
import com.pelrofen.tsapp.VerifyCodeLoginActivity;
import com.pelrofen.tsapp.service.ChannelService;
import com.pelrofen.tsapp.sync.ContactSyncUtil;
import com.pelrofen.tsapp.sync.SyncService;
import com.pelrofen.util.PermissionRequester;
import com.pelrofen.util.executor.AppExecutors;
import com.pelrofen.view.FullScreenVideoView;
import com.pelrofen.view.Indicator;
import com.pelrofen.view.PremiumFuncTableLayout;

import io.fabric.sdk.android.Fabric;
import ui.progress.ProgressDialog2;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BcrFirstLaunchGuide extends FragmentActivity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {
    static final String TAG = "BcrFirstLaunchGuide";
    private GuidePagerAdapter pagerAdapter;
    /**
     * Extra key that passes the last login email to the login screens started by goLogin.
     */
    private static final String KEY_LOGIN_EMAIL = "extra_login_email";
    Indicator pageIndicator;
    /**
     * Set on every non-MAIN launch, or on a MAIN launch whose stored guide version is not 12. It
     * is restored from saved state, and onCreate clears it for old-style update pages outside the
     * international version.
     */
    boolean showGuide;
    /**
     * Recomputed in onCreate from ACTION_MAIN. Only main launches run the cloud-check fetch and
     * may show the start picture.
     */
    boolean isMainLaunch = true;
    /**
     * Set only for anonymous users when the application says the guide is skipped.
     * openMainActivity then just finishes instead of opening the main activity.
     */
    boolean skipGuide = false;
    boolean needRefreshPages = false;
    View splashPanel;
    /**
     * Holds whichever view scheduleSplashHide posted hideSplashTask on, either the skip-ad layout
     * or the splash panel. The skip, ad-tap and skip-login paths cancel the pending task through
     * it.
     */
    private View currentView;
    private boolean showSfLogo;
    /**
     * Filled by ensureEncryptedPassword with the stored, encoded password, or null when none is
     * stored.
     */
    String cardHolderPassword;
    private View skipAdLayout;
    private ImageView launchImage;
    FullScreenVideoView videoView;
    /**
     * Used only when isVideoPage is true; onResume restarts playback one second before this point.
     */
    int videoResumePosition;
    /**
     * Playback position saved in onPause and restored in onResume when it is nonzero.
     */
    private int videoPosition;
    /**
     * Cleared when a main launch upgrades from a stored guide version between 1 and 11.
     * GuidePagerAdapter reads it at construction to choose the four-page purchase set or the
     * single update page.
     */
    private boolean useNewGuidePages = true;
    // bcr的老版第一次启动页index：0 - 2共三个
    // 增值包的新版第一次启动页index：0 - 3共四个
    int currentPageIndex = -1;
    /**
     * One decoded bitmap per entry of pageImages. An entry stays null when both decode attempts
     * run out of memory, and onStop recycles the whole array after user interaction.
     */
    private BitmapDrawable[] pageDrawables = null;

    boolean isVideoPage = false;
    /**
     * Handler bound to the main thread, because the activity is created there.
     */
    Handler handler = new Handler();

    /**
     * Loaded in onCreate; goToNextPage cancels and drops it before leaving the guide.
     */
    Animation buttonAnimation = null;
    /**
     * Request code passed to requestPermissions in onResume and matched in
     * onRequestPermissionsResult.
     */
    static private final int REQUEST_CODE_EXTERNAL_STORAGE = 123;
    /**
     * Makes onResume's permission check run only once. checkContactsAndStart and the denied path
     * also set it.
     */
    private boolean permissionChecked = false;
    /**
     * Set by clicks and the back key. onStop releases the page bitmaps only when it is true.
     */
    private boolean userInteracted = false;
    boolean loginPending = false;
    /**
     * Set in onCreate when the start picture is shown. scheduleSplashHide then looks up that
     * picture's display time instead of the fixed two seconds.
     */
    private boolean showWebSplash = false;
    private Bitmap splashBitmap = null;
    private AlertDialog netHintDialog = null;
    /**
     * Set when the start picture is tapped with a stored ad URL. When the user comes back,
     * onResume and showNetHintOrStart go straight on without the splash timer.
     */
    private boolean adClicked;
    /**
     * One-shot guard so scheduleSplashHide posts hideSplashTask at most once per activity.
     */
    private boolean canShowSplash = true;

    /**
     * Keeps a second SchemeCheckTask from starting while checkContactsAndStart is still waiting on
     * the first.
     */
    private boolean cloudCheckRunning = false;

    /**
     * Set as soon as checkContactsAndStart runs. onResume uses it to retry startup when the
     * permission was granted later.
     */
    private boolean startupStarted = false;

    /**
     * The three plain guide pages; refreshPages switches the adapter to these arrays once the
     * advanced account is active.
     */
    int[] pageImages = {R.drawable.cc_guide_page1, R.drawable.cc_guide_page2, R.drawable.cc_guide_page3};
    int[] pageTexts = {R.string.cc_guide_page1_string, R.string.cc_guide_page2_string, R.string.cc_guide_page3_string};
    int[] pageTitles = {R.string.cc_guide_page1_title_string, R.string.cc_guide_page2_title_string,
            R.string.cc_guide_page3_title_string};
    /**
     * Single-entry set for the upgrade note page; a count of one hides the page indicator.
     */
    int[] updateImages = {R.drawable.update_guide};
    int[] updateTexts = {R.string.cc_ecard_update_no_content};
    int[] updateTitles = {R.string.cc_ecard_update_no_content};
    // 最后一页（-1）为购买页
    int[] pageImagesWithPurchase = {R.drawable.cc_guide_page1, R.drawable.cc_guide_page2, R.drawable.cc_guide_page3, -1};
    /**
     * These -1 entries pair with the purchase-page marker. instantiateItem inflates the purchase
     * layout for that position and never reads a text or title for it.
     */
    int[] pageTextsWithPurchase = {R.string.cc_guide_page1_string, R.string.cc_guide_page2_string,
            R.string.cc_guide_page3_string, -1};
    int[] pageTitlesWithPurchase = {R.string.cc_guide_page1_title_string, R.string.cc_guide_page2_title_string,
            R.string.cc_guide_page3_title_string, -1};

    /**
     * Continues startup after permission and search-content checks. Both dialog buttons, the
     * no-hint path and the disabled-hint path end in scheduleSplashHide or finish.
     */
    private void showNetHintOrStart() {
        // 广告已点击
        if(adClicked){
            // After an ad tap no splash timer runs; the user goes to the premium prompt, under
            // request code 2, or straight to the main activity.
            if(shouldShowStartupPrompt()){
                LogAgent2.trace(101158);
                showStartupPrompt(2);
            }
            else {
                openMainActivity(false);
            }
            return;
        }

        // Nothing is shown or scheduled once the activity is finishing, because a dialog needs a
        // live window.
        if (!Util.isActivityFinished(this)) {
            if (((BcrApplication) getApplication()).shouldShowNetHint()) {
                final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
                // Launches with ACTION_SPLASH never see the prompt; they take the else branch
                // below.
                if (sp.getBoolean("setting_show_net_hint", true)
                        && !"com.pelrofen.camcard.ACTION_SPLASH".equals(getIntent().getAction())) {
                    // A non-null dialog means the prompt is already up, so repeated onResume calls
                    // do not stack a second one.
                    if (netHintDialog == null) {
                        final View layout = LayoutInflater.from(this).inflate(R.layout.alertdialog_net_hint, null);
                        final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.alertDialog_net_hint_checkBox);
                        AlertDialog.Builder builder = AppUtils.createAlertBuilder(this, R.string.a_global_using_net_title);
                        int magin = getResources().getDimensionPixelOffset(R.dimen.dialog_margin);
                        builder.setView(layout, magin, 0, magin, 0);
                        builder.setPositiveButton(R.string.a_global_using_net_go, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                boolean isNoShowCheck = checkBox.isChecked();
                                // The checkbox means "don't show again", so its negation is
                                // stored. Checked stores false, and the next launch takes the else
                                // branch without a dialog.
                                sp.edit().putBoolean("setting_show_net_hint", !isNoShowCheck).apply();
                                startBackgroundTasks(getApplicationContext());
                                scheduleSplashHide();
                            }
                        });
                        builder.setNegativeButton(getString(R.string.a_global_using_net_quit), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cleared before finishing so the field holds no dialog that is
                                // being dismissed.
                                netHintDialog = null;
                                BcrFirstLaunchGuide.this.finish();
                            }
                        });
                        builder.setCancelable(false);
                        netHintDialog = builder.create();
                        netHintDialog.show();
                    }
                } else {
                    // Splash-action launches skip the reconnect and the background threads but
                    // still get the splash timer.
                    if (!"com.pelrofen.camcard.ACTION_SPLASH".equals(getIntent().getAction())) {
                        ((BcrApplication) getApplication()).reconnectTianShu();
                        startBackgroundTasks(getApplicationContext());
                    }
                    scheduleSplashHide();
                }
            } else {
                // The application does not want the prompt, so startup proceeds directly.
                startBackgroundTasks(getApplicationContext());
                scheduleSplashHide();
            }
        }

    }

    /**
     * Before startup goes on, it checks whether search content must be rebuilt. With the flag set,
     * a table of more than 400 rows is rebuilt in SchemeCheckTask, which calls showNetHintOrStart
     * when done; 400 rows or fewer start the clearing task on its own thread and continue at once.
     * For example, 401 rows wait behind the progress dialog, while 400 do not.
     */
    private void checkContactsAndStart() {
        // Set first so that onResume, whose later calls check this flag, does not enter a second
        // time while the rebuild runs.
        startupStarted = true;
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        boolean need_update = false;
        if (sp.getBoolean("key_update_search_content", false)) {
            ContactsDatabaseHelper dbHelper = ContactsDatabaseHelper.getInstance(getApplicationContext());
            Cursor mCursor = dbHelper.getWritableDatabase().query("contacts",
                    new String[]{"_id"}, null, null, null, null, null);
            if (mCursor != null) {
                // A null cursor leaves need_update false, so the clearing task runs and startup
                // continues.
                if (mCursor.getCount() > 400) {
                    need_update = true;
                }
                mCursor.close();
            }
            if (!need_update) {
                final ClearSearchContentTask csct = new ClearSearchContentTask(this);
                new Thread(csct).start();
            }
        }
        if (need_update) {
            // The flag is set before execute, so a second call during the rebuild skips straight
            // past without starting another task or calling showNetHintOrStart.
            if (!cloudCheckRunning) {
                cloudCheckRunning = true;
                new SchemeCheckTask(this).execute(new Integer[0]);
            }
        } else {
            showNetHintOrStart();
        }
        // Set last; onResume's first-run branch and the permission result both land here, and
        // later resumes then take the other branches.
        permissionChecked = true;
    }

    /**
     * Returns true whenever a password string is stored, even a blank one. A non-blank password
     * not yet marked with flag 1 is encoded once, and the flag is written in the same synchronous
     * commit so later calls never encode it twice. onCreate uses the result to disable ad taps,
     * and openMainActivity uses it to ask for the unlock password.
     */
    private boolean ensureEncryptedPassword() {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // 有密码，并且密码从未被加密过
        cardHolderPassword = sp.getString("cardHolder_Password", null);
        if (cardHolderPassword != null && cardHolderPassword.trim().length() > 0
                && sp.getInt("encript_cardHolder_Password", 0) != 1) {
            cardHolderPassword = Util.encodePassword(cardHolderPassword, true);
            sp.edit().putString("cardHolder_Password", cardHolderPassword)
                    .putInt("encript_cardHolder_Password", 1).commit();
        }
        // The stored value is now the encoded form, which is what the unlock listeners compare
        // against.
        return cardHolderPassword != null;
    }

    /**
     * Chooses a login screen and its request code. onActivityResult handles code 0 with
     * onGuideDone whatever the result, while code 1 continues only on RESULT_OK.
     */
    final void goLogin() {
        String email = Util.getLastLoginEmail();
        // With a known email the account login screen opens prefilled, in every edition.
        if (!TextUtils.isEmpty(email)) {
            Intent goLoginIntent = AppUtils.intentWithStringExtra(this,
                    LoginAccountActivity.class, KEY_LOGIN_EMAIL, email);
            goLoginIntent.putExtra("EXTRA_NEED_SHARE_MY_CARD", true);
            startActivityForResult(goLoginIntent, 0);
        } else {
            AppConfig appConfig = AppConfig.getInstance();
            // Without an email, non-international editions use the account login; international
            // ones use the verification-code screen under code 1.
            if (!appConfig.isInternationalVersion()) {
                Intent goLoginIntent = new Intent(this, LoginAccountActivity.class);
                goLoginIntent.putExtra("EXTRA_NEED_SHARE_MY_CARD", true);
                startActivityForResult(goLoginIntent, 0);
            } else {
                Intent goLoginIntent = AppUtils.intentWithBooleanExtra(BcrFirstLaunchGuide.this, VerifyCodeLoginActivity.class,
                        "from_first_launch_guide", true);
                goLoginIntent.putExtra("EXTRA_NEED_SHARE_MY_CARD", true);
                if (!TextUtils.isEmpty(email)) {
                    goLoginIntent.putExtra(KEY_LOGIN_EMAIL, email);
                }
                startActivityForResult(goLoginIntent, 1);
            }
        }
    }

    /**
     * Posted with a delay by scheduleSplashHide, and removed with removeCallbacks when the user
     * skips, taps the ad, leaves through skipLogin, or the activity is destroyed.
     */
    private Runnable hideSplashTask = new GuideRunnable(this);

    /**
     * Picks the splash delay and the view that carries it, then posts hideSplashTask once. On a
     * main launch it also fetches the cloud-check percentage, but only while the stored value is
     * still the default -1.
     */
    final void scheduleSplashHide() {
        if (isMainLaunch) {
            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            //风险结果用户云检测的百分比
            int riskCheckPercent = sp.getInt("cloud_check_tip_show_percentage", -1);
            //以前从未设置此属性
            if (riskCheckPercent < 0) {
                new CloudCheckTask().executeOnExecutor(AppExecutors.getExecutor());
            }
        }
        Util.d(TAG, "mShowWebImage=" + showWebSplash);
        // Default delay for the plain splash.
        int time = 2 * 1000;
        // The start-picture display time is stored in seconds under a key built from language and
        // message number. For example, a stored 5 gives 5000 ms.
        if (showWebSplash) {
            int msgNum = ExpandUtil.getStartPictureMsgNum(this);
            StringBuilder sb = new StringBuilder();
            sb.append("KEY_START_PICTURE_MSG_SHOW_TIME");
            sb.append(ExpandUtil.getLanguage());
            sb.append(msgNum);
            // A missing entry reads 0, which makes the check below fall back to the plain splash.
            time = PreferenceManager.getDefaultSharedPreferences(this).getInt(sb.toString(), 0);
            time *= 1000;
        }
        Util.d(TAG, "time=" + time + " mShowWebImage=" + showWebSplash);
        // Only a positive time shows the skip-ad layout; otherwise the splash panel carries the
        // task with the fixed two seconds.
        if (showWebSplash && time > 0) {
            currentView = skipAdLayout;
        } else {
            currentView = splashPanel;
            time = 2 * 1000;
        }
        // A layout without the view, or a second call, posts nothing.
        if (currentView != null && canShowSplash) {
            canShowSplash = false;
            currentView.postDelayed(hideSplashTask, time);
        }
    }

    //新用户使用
    final void goToNextPage() {
        // Leaves the guide: it cancels the button animation, then either opens the main activity
        // or goes to login. Guide buttons, the pay-result event and a refreshPages failure all
        // call it.
        if (buttonAnimation != null) {
            buttonAnimation.cancel();
            buttonAnimation = null;
        }
        // When login is skipped the pending hide is cancelled first, so the delayed task cannot
        // run after openMainActivity.
        if (((BcrApplication) getApplication()).skipLogin) {
            currentView.removeCallbacks(hideSplashTask);
            openMainActivity(false);
        } else {
            LogAgent2.trace(100701);
            CloudUtil.sendUserhaviorEvent(this, System.currentTimeMillis() / 1000, 110080, null);
            goLogin();
        }
    }

    /**
     * Request codes: 0 from goLogin, 1 from the verification-code login, 2 from the premium
     * prompt. For example, backing out of the prompt returns a non-OK result with code 2, and the
     * activity finishes without opening the main screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                onGuideDone();
            } else if (requestCode == 2) {
                onGuideDone();
            }
        } else if (requestCode == 2) {
            finish();
        }

        // Code 0 reaches onGuideDone for OK and cancelled results alike.
        if (requestCode == 0) {
            onGuideDone();
        }
    }

    @Override
    public void onBackPressed() {
        // A splash-only launch just closes; any other launch goes on to the main activity, with
        // the unlock prompt if a password is stored.
        if ("com.pelrofen.camcard.ACTION_SPLASH".equals(getIntent().getAction())) {
            finish();
            return;
        }
        openMainActivity(false);
        userInteracted = true;
    }

    /**
     * Handles three views: the guide or update button, the start picture, and the skip-ad link.
     */
    @Override
    public void onClick(View view) {
        userInteracted = true;
        int id = view.getId();
        if (id == R.id.launch_guide_uesr_now || id == R.id.update_uesr_now) {
            goToNextPage();
        } else if (id == R.id.iv_web_splash) {
            // A tap on the start picture does anything only with a network and a stored ad URL for
            // the current language and message number.
            LogAgent2.trace(100583);
            if (Util.isNetworkAvailable(this)) {
                Context ctx = getApplicationContext();
                int msgNum = ExpandUtil.getStartPictureMsgNum(ctx);
                StringBuilder sb = new StringBuilder();
                sb.append("KEY_START_PICTURE_AD_URL");
                sb.append(ExpandUtil.getLanguage());
                sb.append(msgNum);
                String pictureUrl = PreferenceManager.getDefaultSharedPreferences(ctx).getString(sb.toString(), null);
                if (!TextUtils.isEmpty(pictureUrl)) {
                    // From here on the splash timer is cancelled, and onResume will continue
                    // startup when the user returns from the link.
                    adClicked = true;
                    //停止自动跳转
                    currentView.removeCallbacks(hideSplashTask);
                    // Anonymous users get the device id appended; signed-in users get their login
                    // token.
                    if (Util.isAnonymousUser(getApplicationContext())) {
                        pictureUrl = Util.appendUrlParam(pictureUrl, "cc_deviceid", BcrApplication.deviceId);
                    } else {
                        pictureUrl = Util.appendUrlParam(pictureUrl, "cc_logintoken", TianShuAPI.getUserInfo().getToken());
                    }

                    String cc_version = ExpandUtil.getAppVersion(this);
                    String language = ExpandUtil.getLanguage();
                    String country = ExpandUtil.getCountry();
                    String account_type = "normal";
                    String client_type = ExpandUtil.getAppEdition((BcrApplication) getApplicationContext());
                    String device_name = "phone";
                    String platform = "android";
                    String product = "CamCard";
                    int version = FindActivityUtil.getVersion(this);
                    String uid = ExpandUtil.getUid(this);
                    String account_status = ExpandUtil.getAccountStatus(this);
                    String split = "&";
                    // The separator only opens the query, and every parameter below also starts
                    // with "&". For a URL with no query, the result begins "?&client_version=...".
                    if (!pictureUrl.contains("?")) {
                        split = "?";
                    }

                    StringBuffer buffer = new StringBuffer();
                    buffer.append(pictureUrl);
                    buffer.append(split);
                    buffer.append("&client_version=").append(cc_version);
                    buffer.append("&language=").append(language);
                    buffer.append("&account_type=").append(account_type);
                    buffer.append("&account_status=").append(account_status);
                    buffer.append("&client_type=").append(client_type);
                    buffer.append("&device=").append(device_name);
                    buffer.append("&platform=").append(platform);
                    buffer.append("&country=").append(country);
                    buffer.append("&product=").append(product);
                    buffer.append("&version=").append(version);
                    // The uid parameter is left out when ExpandUtil returns null.
                    if (uid != null) {
                        buffer.append("&uid=").append(uid);
                    }
                    final String gotoUrl = buffer.toString();
                    // 链接中可能带有登录令牌，不写入日志
                    Util.d(TAG, "gotoLink");
                    // Opens the assembled link; when the user comes back, onResume sees adClicked
                    // and goes on through showNetHintOrStart.
                    PermissionRequester.openUrl(this, gotoUrl, true);
                }
            }
        } else if (id == R.id.tv_skip_ad) {
            // Skipping the ad cancels the timer and goes straight to the premium prompt, under
            // request code 2, or to the main activity.
            LogAgent2.trace(100584);
            currentView.removeCallbacks(hideSplashTask);
            if (shouldShowStartupPrompt()) {
                LogAgent2.trace(101158);
                showStartupPrompt(2);
            } else {
                openMainActivity(false);
            }
        }
    }

    /**
     * Sets the mode flags, runs one-off data jobs, builds the pager and decides on the start
     * picture. The order matters: useNewGuidePages must be final before GuidePagerAdapter is
     * constructed, because the adapter reads it only once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The crash and analytics kits are registered before any other work, so failures later in
        // onCreate are reported.
        Fabric.with(this, new com.crashlytics.android.Crashlytics());
        Fabric.with(this, new com.crashlytics.android.answers.Answers());
        Fabric.with(this, new com.crashlytics.android.ndk.CrashlyticsNdk());

        // Registered before the early finish below; onDestroy still runs and unregisters.
        EventBus.getDefault().register(this);
        // A relaunch that only brings an existing task to the front closes this extra instance at
        // once.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        } else if (Intent.ACTION_MAIN.equals(this.getIntent().getAction())) {
            ChannelService.updateBaseInfo(getApplicationContext());
        }
        Util.initAppContext(this);
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        // A stored version of 0 means no earlier launch. The first app version and the new-user
        // flag are recorded only then.
        int launcherversion = sp.getInt("setting_first_lauching_guide_VER", 0);
        if (launcherversion == 0) {
            sp.edit().putString("KEY_FIRST_APP_VERSION", getString(R.string.app_version))
                    .putBoolean("KEY_IS_NEW_USER_FOR_UPLOAD_CONTACTS", true).commit();
        } else {
            if (!sp.contains("KEY_FIRST_APP_VERSION")) {
                sp.edit().putString("KEY_FIRST_APP_VERSION", "6.0.0.0").commit();
            }
        }
        boolean b = sp.contains("setting_camcard40_to_camcard41");
        // The account check repeats on each launch until the marker key exists. The job starts
        // only when there are at least two account rows.
        if (!sp.contains("has_updated_notifytable")) {
            Cursor accounts = getContentResolver().query(ProviderSyncHelper.AccountsColumns.CONTENT_URI, new String[] {ContactsContract.Contacts._ID}, null, null, null);
            if (accounts != null) {
                if (accounts.moveToFirst()) {
                    if (accounts.getCount() >= 2) {
                        new Thread(new ExchangeNotifyMigrator(BcrFirstLaunchGuide.this)).start();
                    }
                }
                accounts.close();
            }
        }
        Util.d(TAG, "b=" + b);

        Util.d(TAG, "old=" + launcherversion + this.getIntent().getAction());
        String fixBugKey = "fix_5_0_bug";
        // The card-data task runs on its own thread on each launch until it writes this flag.
        if (!sp.getBoolean(fixBugKey, false)) {
            FixDataTask fixTask = new FixDataTask(getApplicationContext());
            new Thread(fixTask).start();
        }

        // Any other action, such as ACTION_SPLASH, forces showGuide on and skips the
        // main-launch-only features.
        if (Intent.ACTION_MAIN.equals(this.getIntent().getAction())) {
            isMainLaunch = true;
        } else {
            isMainLaunch = false;
            showGuide = true;
        }

        // Current guide version, written back below and compared with the stored one to spot first
        // installs and upgrades.
        final int versionLpEdition = 12;

        if (isMainLaunch) {
            AppConfig appConf = AppConfig.getInstance();
            if (appConf.isShowMarketPicture()) {
                showSfLogo = true;
            }

            // The guide shows for any stored version other than 12, including 0 on a first
            // install.
            if (launcherversion != versionLpEdition) {
                showGuide = true;
            }
        }
        LogAgent2.trace(5109);
        setContentView(R.layout.launch_guide_portrait);

        Button handler1 = (Button) findViewById(R.id.launch_guide_uesr_now);
        Button updateButton = (Button) findViewById(R.id.update_uesr_now);
        // Signed-in users get the main button's listener here. Anonymous users get it only when
        // the guide starts on the last page.
        if (Util.isAnonymousUser(this)) {
            if (((BcrApplication) getApplication()).shouldSkipGuide()) {
                skipGuide = true;
            }
        } else {
            handler1.setOnClickListener(this);
        }
        // Saved state overrides the computed page index and showGuide after recreation.
        if (savedInstanceState != null) {
            currentPageIndex = savedInstanceState.getInt("mCurrentIndex", -1);
            showGuide = savedInstanceState.getBoolean("showGuide", false);
        }
        // camcard screen
        splashPanel = findViewById(R.id.splash_panel);
        // The market logo appears only when the app config asks for it on a main launch.
        if (showSfLogo) {
            final ImageView logoImage = (ImageView) findViewById(R.id.guide_image_sf);
            logoImage.setImageResource(R.drawable.first_public_logo);
            logoImage.setVisibility(View.VISIBLE);
        }
        // An upgrade from stored versions 1 to 11 shows the single update page, and the jobs below
        // run according to the old version. For example, from 9 on SDK 27 or later, the English
        // name format and sort updates run, but SimpleUtilRunnable does not.
        if (isMainLaunch && launcherversion < versionLpEdition && launcherversion > 0) {
            //not first installation and launch version lower than 12
            useNewGuidePages = false;
            Util.d(TAG, "---has update---");
            if (Util.isAnonymousUser(this) == true) {
                new Thread(new LoadNotesTask(this)).start();
            } else {
                // The key includes the user id, so each signed-in user's notes are reset and
                // synced only once.
                final String UPDATE_NOTE_KEY = "KEY_FROM_UPGRATE_HAS_UPDATE_NOTE" + ((BcrApplication) getApplication()).getUserId(this);
                if (sp.getBoolean(UPDATE_NOTE_KEY, false) == false) {
                    sp.edit().putBoolean(UPDATE_NOTE_KEY, true).commit();

                    long accountId = ((BcrApplication) getApplicationContext()).getCurrentAccountId();
                    ContactSyncUtil.NoteSync noteSync = new ContactSyncUtil.NoteSync(BcrFirstLaunchGuide.this, accountId, "CamCard_Note");
                    noteSync.resetEntries(0);
                    SyncService.startSyncService(getApplicationContext(), "com.pelrofen.camcard_SYNC_AUTO");
                }
            }

            // Extra job only for upgrades from version 8 or earlier.
            if (launcherversion <= 8) {
                new Thread(new SimpleUtilRunnable(this)).start();
            }

            // Upgrades from below 11 rewrite the English name format only on SDK 27 and later.
            if (launcherversion < 11 && Build.VERSION.SDK_INT >= 27) {
                Util.d(TAG, "---update English name format---");
                Util.updateEnglishNameFormat(this);
            }
            if (launcherversion < versionLpEdition) {
                Util.d(TAG, "---update sort last name---");
                Util.updateSortLastName(this);
                PrepareSchemeRunnable scheme = new PrepareSchemeRunnable(this);
                new Thread(scheme).start();
            }
        }
        // Written before any guide page is seen, so leaving mid-guide still counts as seen on the
        // next launch.
        sp.edit().putInt("setting_first_lauching_guide_VER", versionLpEdition).commit();

        // The old-style update page is shown only in the international edition.
        if ((!useNewGuidePages) && !AppConfig.getInstance().isInternationalVersion()) {
            showGuide = false;
        }

        // 只在新版引导页启动的情况下才刷新数据
        if (useNewGuidePages) {
            // Only the four-page guide refreshes VIP info; the VipInfoHolder event that follows
            // can then drop the purchase page.
            VipAccountManager.getInstance(getApplication()).refreshVipInfo(getApplicationContext());
        }

        launchImage = (ImageView) findViewById(R.id.launch_guide_image);
        skipAdLayout = findViewById(R.id.skip_ad_layout);
        ViewPager vPager = (ViewPager) findViewById(R.id.launch_guide_viewpager);
        this.pagerAdapter = new GuidePagerAdapter();
        // A limit of 4 keeps all four purchase-set pages alive without being destroyed and
        // recreated.
        vPager.setOffscreenPageLimit(4);
        vPager.setAdapter(pagerAdapter);
        pageIndicator = (Indicator) findViewById(R.id.indicator);
        // One page means the single update page, which needs no indicator.
        if (this.pagerAdapter.getCount() == 1) {
            //for old update pages, either show update tip page or not
            pageIndicator.setVisibility(View.GONE);
        } else {
            pageIndicator.setPageCount(this.pagerAdapter.getCount());
        }
        buttonAnimation = AnimationUtils.loadAnimation(this, R.anim.btn_use_now_translate);
        vPager.addOnPageChangeListener(new GuidePageChangeListener(this, handler1));

        // The pager stays hidden unless the guide is shown or skipped; otherwise the page bitmaps
        // are decoded up front.
        if (!showGuide && !skipGuide) {
            vPager.setVisibility(View.GONE);
        } else {
            int length = pageImages.length;
            for (int i = 0; i < length; i++) {
                if (pageDrawables == null) {
                    //release and restore
                    pageDrawables = new BitmapDrawable[pageImages.length];
                }
                BitmapDrawable pageDrawable = pageDrawables[i];
                if (pageDrawable == null) {
                    Resources res = this.getResources();
                    int resId = pageImages[i];
                    //first try handling OutOfMemoryError
                    try {
                        // First try at full size; on OutOfMemoryError the retry uses inSampleSize
                        // 2, halving each side (1080x1920 becomes 540x960, a quarter of the
                        // pixels).
                        BitmapFactory.Options o = new BitmapFactory.Options();
                        o.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        Bitmap bm = BitmapFactory.decodeResource(res, resId, o);
                        pageDrawable = new BitmapDrawable(res, bm);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();

                        //second try handling
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 2;
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                        try {
                            Bitmap bm = BitmapFactory.decodeResource(res, resId, options);
                            pageDrawable = new BitmapDrawable(res, bm);
                        } catch (OutOfMemoryError e2) {
                            e2.printStackTrace();
                        }
                    }
                    // An index whose two decodes both failed stays null, so a later pass tries it
                    // again.
                    if (pageDrawable != null) {
                        pageDrawables[i] = pageDrawable;
                    }
                }
            }
            // A fresh start has index -1 and is moved to the first page.
            if (currentPageIndex < 0) {
                currentPageIndex = 0;
            }
            if (showGuide) {
                if (useNewGuidePages) {
                    updateButton.setVisibility(View.GONE);
                    // The main button shows only when the saved index is the last page. With four
                    // pages that is index 3.
                    if (currentPageIndex == pagerAdapter.getCount() - 1) {
                        handler1.setVisibility(View.VISIBLE);
                        handler1.setOnClickListener(this);
                    } else {
                        handler1.setVisibility(View.GONE);
                    }
                } else {
                    //show ecard update note
                    handler1.setVisibility(View.GONE);
                    // The update note has its own button, which goes through goToNextPage like the
                    // guide button.
                    updateButton.setVisibility(View.VISIBLE);
                    updateButton.setOnClickListener(this);
                }
            }
        }

        // start page
        String imagePath = ExpandUtil.getStartPictureFilePath(getApplicationContext());

        // The remaining show count is stored per language and message number. -1 means unlimited
        // and a positive count is spent one per showing; 0 and other negatives hide the picture.
        Context ctx = getApplicationContext();
        int msgNum = ExpandUtil.getStartPictureMsgNum(ctx);
        StringBuilder sb = new StringBuilder();
        sb.append("KEY_START_PICTURE_MSG_SHOW_NUM");
        sb.append(ExpandUtil.getLanguage());
        sb.append(msgNum);
        int showNum = PreferenceManager.getDefaultSharedPreferences(ctx).getInt(sb.toString(), 0);

        Util.d(TAG, "onCreate imagePath " + imagePath);
        // The start picture needs a main launch, an existing file, a usable count, and no skipped
        // guide.
        if (isMainLaunch && isImageValid(imagePath) && (showNum > 0 || showNum == -1) && !skipGuide) {
            LogAgent2.trace(100582);
            findViewById(R.id.rl_noraml).setVisibility(View.GONE);
            skipAdLayout.setVisibility(View.VISIBLE);

            final ImageView webImage = (ImageView) findViewById(R.id.iv_web_splash);
            webImage.setVisibility(View.VISIBLE);
            //有密码时点击广告不跳转
            if (!ensureEncryptedPassword())
                webImage.setOnClickListener(this);
            findViewById(R.id.tv_skip_ad).setOnClickListener(this);

            try {
                int[] imageSize = ExpandUtil.getScreenSize(BcrFirstLaunchGuide.this);
                splashBitmap = Util.loadBitmap(imagePath, imageSize[0], imageSize[1], 0);
                // A file that does not decode is deleted, so isImageValid fails on the next
                // launch. This launch still shows the ad view with no bitmap.
                if (splashBitmap == null) {
                    // 删除非法文件
                    File delFile = new File(imagePath);
                    delFile.delete();
                    Util.d(TAG, "delete imagePath " + imagePath);
                    // 图片非法,走原逻辑
                } else {
                    Util.d(TAG, "width " + splashBitmap.getWidth() + ", " + splashBitmap.getHeight());
                }
            } catch (OutOfMemoryError e) {
                Util.d(TAG, "OutOfMemoryError");
            }
            // For example, a count of 3 shows now and stores 2; a count of 1 stores 0 and stops
            // further showings. -1 is never decremented.
            if (showNum > 0) {
                ExpandUtil.saveStartPictureMsgShowNum(getApplicationContext(),
                        ExpandUtil.getStartPictureMsgNum(getApplicationContext()), showNum - 1);
            }
            // This flag makes scheduleSplashHide look up the picture's display time.
            webImage.setImageBitmap(splashBitmap);
            showWebSplash = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending hide so it cannot run after destruction.
        if (splashPanel != null) {
            splashPanel.removeCallbacks(hideSplashTask);
        }
        if (videoView != null) {
            videoView.stopPlayback();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
            // Saved after pausing so onResume can restart at the same point.
            videoPosition = videoView.getCurrentPosition();
        }
    }

    /**
     * A Filler event arriving on the main thread moves the user past the guide, unless the
     * activity is finishing. Any exception from that step is only printed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivePayResult(Filler event) {
        if (!Util.isActivityFinished(this)) {
            try {
                goToNextPage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the storage request code is handled here. Within it only the write permission's result
     * is read; the read permission's entry is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_EXTERNAL_STORAGE:
                for (int i = 0; i < permissions.length; i++) {
                    if (TextUtils.equals(permissions[i], Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // A grant starts startup and reports the grant; the loop moves on to the
                        // remaining entries.
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            //上报用户权限的授权情况
                            checkContactsAndStart();
                            AppUtils.reportWithTimestamp(1000L, BcrFirstLaunchGuide.this, 
                                    110036, null);
                            continue;
                        }

                        // A denial marks the check done and shows the warning, whose callback
                        // GuideCallbackAdapter receives. Two user-behavior events are sent.
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            permissionChecked = true;
                            String message = getString(R.string.cc659_open_storage_permission_warning);
                            PermissionRequester.showPermissionWarning(this, message, true, false, new GuideCallbackAdapter(BcrFirstLaunchGuide.this));

                            CloudUtil.sendUserhaviorEvent(BcrFirstLaunchGuide.this, System.currentTimeMillis() / 1000, 110033, null);
                            CloudUtil.sendUserhaviorEvent(BcrFirstLaunchGuide.this, System.currentTimeMillis() / 1000, 110037, null);
                        }
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Resumes video, then runs one of three startup paths: the first permission check, the return
     * from an ad link, or a retry once the permission has been granted.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Video pages restart one second before the saved resume point.
        if (isVideoPage) {
            videoView.seekTo(videoResumePosition - 1000);
            videoView.start();
        } else if (videoView != null && videoPosition != 0) {
            videoView.seekTo(videoPosition);
            videoView.start();
        }
        // First resume: startup goes ahead if write storage is already granted. Otherwise the
        // system request is made when PermissionRequester allows it, or the warning is shown.
        if (!permissionChecked) {
            PreferenceManager.getDefaultSharedPreferences(BcrFirstLaunchGuide.this);
            permissionChecked = true;
            // Both storage permissions are requested together, but onRequestPermissionsResult acts
            // only on the write entry.
            String[] PERMISSIONS_STORAGE = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE};
            if (androidx.core.content.ContextCompat.checkSelfPermission(BcrFirstLaunchGuide.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                checkContactsAndStart();
            } else {
                // When no further request is allowed, only the warning is shown, with
                // DelayedMessageCallback as its handler.
                boolean showRequest = PermissionRequester.canRequestPermission(BcrFirstLaunchGuide.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (showRequest) {
                    CloudUtil.sendUserhaviorEvent(BcrFirstLaunchGuide.this, System.currentTimeMillis() / 1000, 110035, null);
                    ActivityCompat.requestPermissions(BcrFirstLaunchGuide.this, PERMISSIONS_STORAGE, REQUEST_CODE_EXTERNAL_STORAGE);
                    PermissionRequester.markPermissionRequested(Manifest.permission.WRITE_EXTERNAL_STORAGE, BcrFirstLaunchGuide.this);
                } else {
                    String message = getString(R.string.cc659_open_storage_permission_warning);
                    PermissionRequester.showPermissionWarning(BcrFirstLaunchGuide.this, message, true, false, new DelayedMessageCallback(BcrFirstLaunchGuide.this));
                    CloudUtil.sendUserhaviorEvent(BcrFirstLaunchGuide.this, System.currentTimeMillis() / 1000, 110033, null);
                }
            }

            // International editions also report whether contacts access is already granted.
            if (AppConfig.getInstance().isInternationalVersion()) {
                if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    AppUtils.reportWithTimestamp(1000L, this, 110038, null);
                } else {
                    AppUtils.reportWithTimestamp(1000L, this, 110039, null);
                }
            }
        } else if (adClicked) {
            // Back from the ad link: the start picture has been spent, so startup goes on without
            // the timer.
            showNetHintOrStart();
        } else if (!startupStarted) {
            // Startup runs here only if it has not started and the permission is now granted, for
            // example after a change in system settings.
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                checkContactsAndStart();
            }
        }
    }

    /**
     * Both values are read back in onCreate and override the computed page index and showGuide.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mCurrentIndex", currentPageIndex);
        outState.putBoolean("showGuide", showGuide);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Bitmaps are released only after the user has interacted. A background stop before that
        // keeps the guide images.
        if (userInteracted) {
            if (pageDrawables != null) {
                for (int i = 0; i < pageDrawables.length; i++) {
                    if (pageDrawables[i] != null && pageDrawables[i].getBitmap() != null) {
                        // Recycled bitmaps cannot be drawn again, so each slot is cleared and a
                        // new onCreate decodes them again.
                        pageDrawables[i].getBitmap().recycle();
                        pageDrawables[i] = null;
                    }
                }
                pageDrawables = null;
                if (launchImage != null) {
                    launchImage.setImageDrawable(null);
                }
                // for GC optimization
                System.gc();
            }
        }

    }

    /**
     * Reacts to a VipInfoHolder event with info. When the advanced account is active, the pager
     * switches to the three plain pages, without the purchase page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUnloginAdapterPage(VipInfoHolder holder) {
        if (holder != null && holder.getInfo() != null) {
            if (VipAccountManager.getInstance(getApplication()).isAdvancedAccountActive()) {
                if (pagerAdapter != null) {
                    needRefreshPages = true;
                    pagerAdapter.refreshPages();
                    pagerAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Unless an anonymous user skipped the guide, it clears the first-launch flag, then either
     * asks for the card-holder password or opens the main activity and finishes. goLogin is passed
     * on as an extra or to the unlock listener; every shown caller passes false.
     */
    final void openMainActivity(boolean goLogin) {
        if (skipGuide && Util.isAnonymousUser(this)) {
            finish();
        } else {
            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            // The first-launch flag is cleared only when it is set, which avoids a needless write.
            if (sp.getBoolean("setting_first_lauching_guide", false)) {
                AppUtils.putBooleanPref(sp, "setting_first_lauching_guide", false);
            }
            if (ensureEncryptedPassword()) {
                final View textEntryView = getLayoutInflater().inflate(
                        R.layout.group_editor_unlock, null);
                final EditText unLockBox = (EditText) textEntryView.findViewById(R.id.unlock_pwd_box);
                unLockBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                final CheckBox checkBox = (CheckBox) textEntryView.findViewById(R.id.unlockCheckBox);

                AlertDialog.Builder unLockBuilder = AppUtils.createAlertBuilder(this, R.string.input_pwd_hint);
                int magin = getResources().getDimensionPixelOffset(R.dimen.dialog_margin);
                unLockBuilder.setView(textEntryView, magin, 0, magin, 0);
                // Cancel goes to ClearAndFinishClickListener and OK to GuideUnlockListener, which
                // also receives goLogin. The dialog cannot be dismissed by back.
                unLockBuilder.setNegativeButton(R.string.cancle_button, new ClearAndFinishClickListener(this, unLockBox, checkBox));

                unLockBuilder.setPositiveButton(R.string.ok_button, new GuideUnlockListener(this, unLockBox, goLogin, checkBox));
                unLockBuilder.setCancelable(false);
                Dialog dialog = unLockBuilder.create();
                checkBox.setOnCheckedChangeListener(new PasswordVisibilityListener(this, unLockBox));
                OpenInterfaceActivity.showKeyboard(this, unLockBox);
                dialog.show();
            } else {
                // No password is stored, so the main activity opens directly and this screen
                // finishes.
                Intent intent = new Intent(this, ((BcrApplication) getApplication()).getMainActivityClass());
                intent.putExtra("EXTRA_GO_LOGIN_IMMEDIATELLY", goLogin);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Serves one of three page sets chosen from arrays that run in step by index: the purchase
     * set, the update note, or, after refreshPages, the plain guide. When isVideoMode is set it
     * serves a single video page.
     */
    class GuidePagerAdapter extends PagerAdapter {
        final BcrFirstLaunchGuide guideActivity = BcrFirstLaunchGuide.this;
        int[] imageIds;
        int[] titleIds;
        int[] textIds;
        boolean isVideoMode = false;

        public GuidePagerAdapter() {
            // The page set is fixed at construction, so a later change to useNewGuidePages has no
            // effect on an existing adapter.
            if (useNewGuidePages) {
                imageIds = pageImagesWithPurchase;
                titleIds = pageTitlesWithPurchase;
                textIds = pageTextsWithPurchase;
            } else {
                imageIds = updateImages;
                titleIds = updateTitles;
                textIds = updateTexts;
            }
        }

        @Override
        public int getCount() {
            // Counts: 4 with the purchase page, 1 for the update note, 3 after refreshPages, 1 in
            // video mode.
            if (isVideoMode)
                return 1;
            return imageIds.length;
        }

        /**
         * Switches to the three plain pages and resizes the indicator. Any exception during the
         * switch sends the user onward with goToNextPage.
         */
        public void refreshPages() {
            try {
                imageIds = pageImages;
                textIds = pageTexts;
                titleIds = pageTitles;
                notifyDataSetChanged();
                // Keeps the indicator in step with the new count; for example, 3 pages set a page
                // count of 3.
                if (pagerAdapter != null && pageIndicator != null) {
                    if (pagerAdapter.getCount() == 1) {
                        //for old update pages, either show update tip page or not
                        pageIndicator.setVisibility(View.GONE);
                    } else {
                        pageIndicator.setPageCount(pagerAdapter.getCount());
                    }
                }
            } catch (Exception e) {
                goToNextPage();
            }
        }

        /**
         * Inflates the page for a position, adds it to the container, and returns it as the key
         * that isViewFromObject compares.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Video mode stores the player in the activity's videoView field, which onPause,
            // onResume and onDestroy use.
            if (isVideoMode) {
                View videoPageView = View.inflate(BcrFirstLaunchGuide.this,
                        R.layout.launch_guide_pager_video_item, null);
                videoView = (FullScreenVideoView) videoPageView.findViewById(R.id.launch_guide_pager_item_videoview);
                Button goIn = (Button) videoPageView.findViewById(R.id.launch_guide_pager_item_button);
                goIn.setOnClickListener(new GuideClickListener(this));
                videoView.setOnPreparedListener(new GuideVideoPreparedListener(this));
                videoView.setOnCompletionListener(new GuideVideoCompletionListener(this));
                container.addView(videoPageView);
                return videoPageView;
            }

            View pageView;
            // A -1 image id marks the purchase page, with its feature table, trial and skip
            // buttons, and the terms and privacy links.
            if (imageIds[position] == -1) {
                //show purchasing page
                pageView = View.inflate(BcrFirstLaunchGuide.this, R.layout.launch_guide_pager_purchase_item, null);

                PremiumFuncTableLayout funcTableLayout = (PremiumFuncTableLayout) pageView.findViewById(R.id.permium_func_table_layout);
                funcTableLayout.populate(BcrFirstLaunchGuide.this, true);
                View tryVipBtn = pageView.findViewById(R.id.btn_try_subscription);
                tryVipBtn.setOnClickListener(new GuideGooglePayClickListener(this));
                View skipBtn = pageView.findViewById(R.id.vip_try_skip_btn);
                skipBtn.setOnClickListener(new GuideSkipClickListener(this));

                View tosTxt = pageView.findViewById(R.id.tv_term_of_service);
                View priTxt = pageView.findViewById(R.id.tv_privacy_policy);
                tosTxt.setOnClickListener(new GuideTermsClickListener(this));
                priTxt.setOnClickListener(new GuidePrivacyClickListener(this));
            } else {
                //default show old guide page
                pageView = View.inflate(BcrFirstLaunchGuide.this, R.layout.launch_guide_pager_item, null);
                TextView pageTitleView = (TextView) pageView.findViewById(R.id.launch_guide_pager_item_titleview);
                TextView pageTextView = (TextView) pageView.findViewById(R.id.launch_guide_pager_item_textview);
                ImageView pageImageView = (ImageView) pageView.findViewById(R.id.launch_guide_pager_item_imageView);
                pageImageView.setImageResource(imageIds[position]);

                // Ids of 0 or -1 give empty text rather than a resource lookup.
                if (textIds[position] > 0) {
                    pageTextView.setText(textIds[position]);
                } else {
                    pageTextView.setText("");
                }

                if (titleIds[position] > 0) {
                    pageTitleView.setText(titleIds[position]);
                } else {
                    pageTitleView.setText("");
                }

                // A tap on an image page goes to GuidePageNextClickListener with this position and
                // container.
                pageView.setOnClickListener(new GuidePageNextClickListener(this, position, container));
            }
            container.addView(pageView);
            return pageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Removes the view that instantiateItem returned for this position.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            View pageView = (View) object;
            ((ViewGroup) container).removeView(pageView);
        }
    }

    public void onGuideDone() {
        // Splash-only launches close after login or the prompt; other launches continue to the
        // main activity.
        if ("com.pelrofen.camcard.ACTION_SPLASH".equals(getIntent().getAction())) {
            finish();
            return;
        }
        openMainActivity(false);
    }

    /** The premium guide shows at start once a run, to a user without the premium account. */
    boolean shouldShowStartupPrompt() {
        return !BcrApplication.vipGuideShown
                && VipAccountManager.getInstance(this).getAdvancedAccountState() != 1;
    }

    /** Opens the premium guide; its result comes back under requestCode. */
    void showStartupPrompt(int requestCode) {
        // Every shown caller passes 2, which onActivityResult turns into onGuideDone on OK or
        // finish otherwise.
        startActivityForResult(new Intent(this, GuideVipDescriptionActivity.class), requestCode);
    }

    /**
     * Builds the log report file from the current log title and sends it through
     * UpdateAppActivity. Without a network nothing is sent.
     */
    void openUpdateApp() {
        File f;
        BcrApplication baseact = (BcrApplication) getApplication();
        String logTitle = LogAgent2.getLogTitle(baseact);
        f = baseact.getLogReportFile(logTitle);
        if (Util.isNetworkAvailable(baseact)) {
            UpdateAppActivity.sendReportAndFetchInfo(baseact, null, f);
        }
    }

    /**
     * An empty or null path, or a file that does not exist, counts as invalid.
     */
    boolean isImageValid(String path) {
        return !TextUtils.isEmpty(path) && AppUtils.fileExists(path);
    }

    /**
     * Rebuilds search content behind a progress dialog that cannot be cancelled, then always
     * continues startup with showNetHintOrStart.
     */
    private class SchemeCheckTask extends AsyncTask {

        private Context context = null;
        private ProgressDialog2 progressDialog = null;

        /**
         * The dialog is built here but shown only in onPreExecute, on the main thread.
         */
        public SchemeCheckTask(Context c) {
            this.context = c;
            progressDialog = new ProgressDialog2(this.context);
            progressDialog.setMessage(this.context.getString(R.string.cc_615_0103c_loading));
            progressDialog.setCancelable(false);
        }


        @Override
        protected Object doInBackground(Object[] params) {
            return CamCardSchemeUtil.rebuildSearchContent(context);
        }

        @Override
        protected void onPostExecute(Object o) {
            boolean result = (boolean) o;
            // Only success clears the rebuild flag; on failure it stays set and the rebuild runs
            // again on the next launch.
            if (result) {
                final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                sp.edit().remove("key_update_search_content").commit();
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Startup continues whatever the result.
            showNetHintOrStart();
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }
    }

    /**
     * Each call starts the two init tasks on new threads; every showNetHintOrStart branch that
     * starts startup calls it once.
     */
    final void startBackgroundTasks(final Context context) {
        FirstLaunchInitTask initTask = new FirstLaunchInitTask(BcrFirstLaunchGuide.this, context);
        new Thread(initTask).start();

        FirstLaunchInitTask2 initTask2 = new FirstLaunchInitTask2(BcrFirstLaunchGuide.this, context);
        new Thread(initTask2).start();
    }

    /**
     * Fetches the cloud-check percentage as a short text body. A non-200 response stores 0, and a
     * network or parse error stores nothing, so the next main launch fetches it again.
     */
    class CloudCheckTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            URL url;
            HttpURLConnection con = null;
            try {
                url = new URL("http://s.appdata.example/r/appdata/camcard/cloud_check_tip_show_percentage.txt");
                con = (HttpURLConnection) url.openConnection();
                // Three-second connect and read limits keep the fetch from hanging.
                con.setConnectTimeout(3000);
                con.setReadTimeout(3000);
                con.connect();
                //请求开始
                final long requestStart = System.currentTimeMillis();
                // 获取响应状态码
                int code = con.getResponseCode();
                //请求结束
                final long requestEnd = System.currentTimeMillis();
                // 埋点日志的id
                LogAgent2.trace(5110);
                // Only HTTP 200 reads the body; any other status gives 0.
                if (code == HttpURLConnection.HTTP_OK) {
                    // 得到输入流
                    InputStream is = con.getInputStream();
                    if (is == null) {
                        return 0;
                    }
                    // One read of at most 1024 bytes is taken as the whole body.
                    byte[] buffer = new byte[1024];
                    // 将Stream转换为字符串
                    int len = is.read(buffer);
                    String cloudCheckPercent = new String(buffer, 0, len);
                    Util.d(TAG, "cloudCheckPercent:" + cloudCheckPercent);
                    // Surrounding whitespace is trimmed before parsing; for example, "30\n"
                    // becomes 30.
                    return Integer.parseInt(cloudCheckPercent.trim());
                } else {
                    return 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }
            // Reached only after an exception, so onPostExecute skips the save.
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // A null result leaves the preference at its default of -1, which scheduleSplashHide
            // treats as never set.
            if (integer != null) {
                try {
                    int riskCheckPercent = integer.intValue();
                    final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BcrFirstLaunchGuide.this);
                    sp.edit().putInt("cloud_check_tip_show_percentage", riskCheckPercent).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Moves every card row whose recognize_state is 0 to 4, then sets the flag that onCreate
     * checks, so this runs until one pass completes.
     */
    class FixDataTask implements Runnable {
        Context appContext;

        public FixDataTask(Context ctx) {
            appContext = ctx;
        }

        @Override
        public void run() {
            ContentValues values = new ContentValues();
            values.put("recognize_state", Integer.valueOf(4));
            appContext.getContentResolver().update(ProviderSyncHelper.CardsColumns.CONTENT_URI, values,
                    "recognize_state=0", null);
            final String fixBugKey = "fix_5_0_bug";
            // The flag is written only after the update returns; if the update throws, the flag
            // stays unset and the task runs again on the next launch.
            AppUtils.saveBooleanPref(appContext, fixBugKey, true);
        }
    }

}
