/*
 * Application object of the card app. It starts the shared services in a fixed order when the
 * process starts, and it keeps process-wide state in static and instance fields. It also answers
 * the host interfaces that the chat, discovery, browser, share and job modules call back into.
 * onCreate reads the server configuration and installs logging and a crash handler, then returns
 * early in every process except the main one. In the main process it derives the device and client
 * ids, tracks screens through lifecycle callbacks and hands long work to background threads.
 * initDeviceId must run before initClientId, and both must run before the chat and connection
 * modules are configured.
 */
package com.pelrofen.camcard;

import com.tencent.mmkv.MMKV;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.multidex.MultiDexApplication;

import app.cloud.AppConfig;
import app.cloud.BackgroundWorkService;
import app.cloud.JobFactory;
import app.cloud.RegionHelper;
import app.cloud.ShareHandler;
import app.cloud.TimelyWorkService;
import app.imageloader.ImageLoader2;
import location.LocationClient;
import log.Log2;
import log.Logger;
import app.core.security.crypto.PasswordCrypto;
import app.startpicture.ExpandUtil;
import app.util.AppUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.assistant.AssistantUtil;
import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.camcard.cardexchange.activitys.RoomExchangeInputPWActivity;
import com.pelrofen.camcard.cardholder.ContactInfo2;
import com.pelrofen.camcard.cardholder.CrashHandler;
import com.pelrofen.camcard.cardholder.UnZipCardFileActivity;
import com.pelrofen.camcard.cardinfo.data.CardInfoData;
import com.pelrofen.camcard.cardinfo.fragments.CardViewFragment;
import com.pelrofen.camcard.cardupdate.CardUpdateHelper;
import com.pelrofen.camcard.cardupdate.NewCardDownloadThread;
import com.pelrofen.camcard.cardupdate.NewCardUpdateHistoryActivity;
import com.pelrofen.camcard.chat.ChatConstants;
import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.chat.ChatsDetailFragment;
import com.pelrofen.camcard.chat.FriendCardsListFragment;
import com.pelrofen.camcard.chat.ImApplication;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.chat.image.ExchangeStatusTask;
import com.pelrofen.camcard.chat.image.IndustryCache;
import com.pelrofen.camcard.chat.service.CCIMPolicy;
import com.pelrofen.camcard.chat.service.BlockedIMApi;
import com.pelrofen.camcard.chat.service.TianShuAdapter;
import com.pelrofen.camcard.channel.CardServiceApi;
import com.pelrofen.camcard.connections.NewCardsActivity;
import com.pelrofen.camcard.data.ECardCompanyInfo;
import com.pelrofen.camcard.data.ReceiverPrivateMsgEntity;
import com.pelrofen.camcard.discoverymodule.DialogCallback;
import com.pelrofen.camcard.discoverymodule.DiscoveryApplication;
import com.pelrofen.camcard.discoverymodule.DiscoveryHost;
import com.pelrofen.camcard.discoverymodule.activitys.RelatedCompanesActivity;
import com.pelrofen.camcard.discoverymodule.activitys.SearchCompanyActivity;
import com.pelrofen.camcard.discoverymodule.fragments.CompanySearchResultFragment;
import com.pelrofen.camcard.discoverymodule.fragments.ChooseDoubleItemDialogFragment;
import com.pelrofen.camcard.discoverymodule.utils.CompanyCacheUtil;
import com.pelrofen.camcard.discoverymodule.utils.FindActivityUtil;
import com.pelrofen.camcard.entity.KeyValuePair;
import com.pelrofen.camcard.findcompany.CostDialogFragment;
import com.pelrofen.camcard.infoflow.cache.InfoFlowCacheManager;
import com.pelrofen.camcard.infoflow.cache.ResultCallback;
import com.pelrofen.camcard.main.activitys.MainActivity;
import com.pelrofen.camcard.main.message.MessageContract;
import com.pelrofen.camcard.maintenance.OriginalImageCleaner;
import com.pelrofen.camcard.message.activity.RemoveCardUpdatesTask;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.camcard.mycard.fragment.MeProfileFragment;
import com.pelrofen.camcard.provider.CamCardProvider;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.camcard.qrexchange.NetworkErrorActivity;
import com.pelrofen.camcard.settings.LanguageSettingDelegate;
import com.pelrofen.camcard.settings.SettingActivity;
import com.pelrofen.camcard.thirdpartlogin.ThirdLoginCache;
import com.pelrofen.camcard.settings.UpdateAppActivity;
import com.pelrofen.camcard.zmcredit.ZmCreditActivity;
import com.pelrofen.isshare.ISShare;
import com.pelrofen.issocket.ISSocketAndroid;
import com.pelrofen.jcard.EmailData;
import com.pelrofen.jcard.PhoneData;
import com.pelrofen.jcard.SharedCardUrl;
import com.pelrofen.log.EventEntity;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.nativelib.BCREngine;
import com.pelrofen.nativelib.QREngine;
import com.pelrofen.tianshu.IdGenerator;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.base.BaseException;
import com.pelrofen.tianshu.UserInfo;
import com.pelrofen.tianshu.base.HttpConfig;
import com.pelrofen.tianshu.connection.BaseContactItem;
import com.pelrofen.tianshu.connection.ConnectionApi;
import com.pelrofen.tianshu.connection.IndustryList;
import com.pelrofen.tianshu.enterpriseinfo.CheckSearchResult;
import com.pelrofen.tianshu.enterpriseinfo.EnterpriseInfoApi;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.tianshu.imhttp.group.NotificationList;
import com.pelrofen.tianshu.imhttp.notification.ExchangeCompleteMsg;
import com.pelrofen.tianshu.imhttp.notification.RequestExchangeCardMsg;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.tianshu.message.Notification;
import com.pelrofen.tianshu.message.data.BaseMessage;
import com.pelrofen.tianshu.message.data.SecretaryNotifyMessage;
import com.pelrofen.tmpmsg.TempPolicy;
import com.pelrofen.tsapp.LoginAccountActivity;
import com.pelrofen.tsapp.VerifyCodeLoginActivity;
import com.pelrofen.tsapp.message.AlarmReceiver;
import com.pelrofen.tsapp.message.CamCardPolicy;
import com.pelrofen.tsapp.message.LoginSession;
import com.pelrofen.tsapp.message.NotifyService;
import com.pelrofen.tsapp.service.ChannelService;
import com.pelrofen.tsapp.sync.ConnectiveReceiver;
import com.pelrofen.tsapp.sync.ContactSyncUtil;
import com.pelrofen.tsapp.sync.ECardSync;
import com.pelrofen.tsapp.sync.ECardSyncHelper;
import com.pelrofen.tsapp.sync.ImageSyncManager;
import com.pelrofen.util.MessageUtil;
import com.pelrofen.util.NoteUtil;
import com.pelrofen.util.ShareUtil;
import com.pelrofen.vcard.VCard;
import com.pelrofen.vcard.VCardEntry;
import com.pelrofen.webview.ShareUrls;
import com.pelrofen.webview.WebViewActivity;
import com.pelrofen.webview.WebViewFragment;
import com.pelrofen.webview.WebViewHost;
import com.pelrofen.webview.WebViewUtils;
import com.pelrofen.jsjson.CallAppData;
import com.pelrofen.jsjson.CallWebCallback;
import com.pelrofen.jsjson.CallWebDataBase;
import com.pelrofen.advancedaccount.GooglePayActivity;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

import pl.com.vallefen.sqlitestudioremote.SQLiteStudioService;

/**
 * Abstract: an edition subclass supplies the hooks declared abstract below (name, limits, launch
 * handling, edition). One instance exists per process and is published to sAppInstance at the top
 * of onCreate, so getAppInstance gives null before that point.
 */
public abstract class BcrApplication extends MultiDexApplication implements ValueRangeProvider,
        SharedPreferences.OnSharedPreferenceChangeListener, ChatCallbackHolder.ChatCallbacks,
        LoginSession.LoginListener, TianShuAPI.UserInfoListener, Application.ActivityLifecycleCallbacks,
        JobFactory, ResultCallback, DiscoveryHost, WebViewHost, ShareHandler {
    /**
     * True when the stored KEY_LAST_APP_VERSION differed from R.string.app_version at the last
     * checkVersionChanged call. A first install counts as changed, because the stored value is
     * then read as the empty default.
     */
    public static boolean sVersionChanged;
    /** Set once the premium guide has shown in this run. */
    public static boolean vipGuideShown;
    /**
     * Device id chosen by initDeviceId. It is the saved "ID" preference when isBlankId accepts it,
     * otherwise a serial, ANDROID_ID or generated id, which is then saved. It is null until
     * onCreate reaches initDeviceId.
     */
    public static String deviceId;
    /**
     * Value of the TS_CLIENT_ID preference, generated once and kept across runs. Together with
     * clientAppId and clientName it goes to TianShuAPI.setClientInfo in initClientId.
     */
    public static String clientId;
    /**
     * Copy of getClientAppId(): the app id and the version name joined by "@". It is set by
     * initDeviceId, or by initClientId when still empty.
     */
    public static String clientAppId;
    /** The client name the cloud knows this device by: "Android-" and the model. */
    public static String clientName;
    /** The update server's note and version of a newer release, from its last answer. */
    public static String updateNote;
    public static String updateVersion;
    /** The app's version name (R.string.app_version), set at start. */
    public static String appVersion;
    /** The recognition languages chosen at the first start, as the names the user reads. */
    static String sDefaultRecognizeLanguage;
    public static String vendor;
    static Logger logger;
    public static int maxBatchSize = 500;
    public static int retryLimit = 10;
    public static int pageSize = 10;
    public static String sBaseUrlA;
    public static String sBaseUrlB;
    public static long sDefaultId = -1L;
    /**
     * The running instance, set as the first step of onCreate so that the share and browser
     * helpers initialised right after it can reach the application.
     */
    private static BcrApplication sAppInstance;
    // 服务器环境
    static int serverEnv;
    /** The server notice of the old main screen: host and path of a server to tell the user of. */
    static String serverHost;
    static String serverPath;
    /**
     * Cache for getClientAppId, built on its first call and returned as is afterwards. A version
     * change is therefore seen only by a new process.
     */
    public static String clientIdentity;
    /**
     * Account last read by loadCurrentAccount. getCurrentAccount and getAppKey fill it on demand,
     * and each new load replaces the whole object.
     */
    static AccountState sCurrentAccount;
    /**
     * Recognition request states, keyed by each state's createdAt and filled by postFeature. Two
     * states with the same createdAt share one slot, and the later one replaces the earlier.
     */
    static HashMap<Long, PostFeatureTask.FeatureTaskState> sResultMap = new HashMap<Long, PostFeatureTask.FeatureTaskState>();

    /**
     * Connectivity receiver. registerConnectivityReceiver creates and registers it outside offline
     * mode, and reconnectTianShu does the same. It stays null when neither has run.
     */
    ConnectiveReceiver connectivityReceiver;
    /**
     * Message sent each time handleNotification queues a pop notification. setPendingMessage sets
     * it; while it is null, queued notifications wait for pollNotification alone.
     */
    Message pendingMessage;
    /**
     * StopSyncServiceTask, made on the first scheduleStopService call and reused afterwards.
     * Reusing it lets resumeService remove it from mHandler by identity.
     */
    Runnable stopServiceRunnable;
    /**
     * Returned by isFlagSet and set by setViewModelFlag; it starts as true.
     */
    private boolean mDefaultFlag = true;
    private boolean mStorageReady = true;
    boolean mMergingContacts;
    boolean mLockFlag;
    int mFlagPause;
    private boolean mDpsCostEnabled = false;
    int mAirCardState = 0;
    /**
     * Replaced in onCreate by Util.isFirstLaunch; when it is true, onCreate stamps
     * first_launch_time.
     */
    boolean mIsFirstLaunch = true;
    public String productJsonUrl = "http://s.service.example/r/appdata/camcard/android/android_dps_product_ea.json";
    public boolean mHasFullCode = false;
    /**
     * volatile, so that a value written by setSyncing on one thread is seen by isSyncing on any
     * other thread.
     */
    private volatile boolean mSyncing = false;
    private boolean mIsUpgraded = false;
    public NewCardDownloadThread mUpdateChecker = null;
    /**
     * True only when this process's name equals the package name. Every other process returns from
     * onCreate right after the crash handler, and onConfigurationChanged and onTerminate skip
     * their work there.
     */
    private boolean mIsMainProcess = false;
    /**
     * Set in onCreate when setting_first_lauching is still false. Each startInitWork call passes
     * it to the init thread.
     */
    private boolean mNeedGuide = false;
    boolean mFlagC = false;
    boolean mCloudInit = false;
    /**
     * First-in, first-out queue of pop notifications: handleNotification appends to the end and
     * pollNotification takes from the front.
     */
    List<Notification> mNotifications = new ArrayList<Notification>();
    /**
     * Count kept by increaseActivities and decreaseActivities. Falling below 1 schedules the sync
     * service stop, and climbing back to 1 cancels it.
     */
    int mActiveActivities = 0;
    /**
     * Created while the application object is built on the main thread, so every runnable posted
     * here runs on the main thread. The delayed service stop, the account-data task and the
     * chat-notification opener are posted here.
     */
    Handler mHandler = new Handler();
    /**
     * Cleared by verifySignature when no signer of the installed package matches the embedded
     * certificate string.
     */
    public boolean mSignatureValid = true;
    /**
     * Login session holding the user token. This object serves as both its context and its
     * LoginListener, so onLoginResult and onLogout below are called by it.
     */
    LoginSession mMessageManager = new LoginSession( this, this );
    /**
     * Screens that are started and not yet stopped. isAppInForeground reports the app as in the
     * foreground while this is above zero.
     */
    private int mStartedCount = 0;
    /**
     * Screen between its onResume and onPause, and null in between. Navigation helpers and message
     * handlers read it; with null they either do nothing or fall back to the application context.
     */
    public Activity mCurrentActivity = null;
    /**
     * Error listener given to TianShuAPI by initTianShuApi and by reconnectTianShu.
     */
    private TianShuAPI.ErrorListener mApiListener = new KickoutCodeListener( this );
    /**
     * Kept so that onTerminate can unregister the receiver; it stays null when registration never
     * happened.
     */
    private BroadcastReceiver mDownloadReceiver = null;
    private BroadcastReceiver mInternalEventReceiver = null;
    /** The privacy settings sync waits for the first chat login of this run. */
    public boolean initPending = true;
    /** The config lets a new user go to the main screen without logging in (not must_login). */
    public boolean skipLogin;
    /**
     * Chat and discovery modules. The constructor builds both, and onCreate starts them later
     * through their onCreate and initMessaging calls.
     */
    ImApplication mImApplication;
    DiscoveryApplication mDiscoveryApplication;

    /**
     * Null before onCreate has run, and in a process that has not created the application yet.
     */
    public static BcrApplication getAppInstance() {
        return sAppInstance;
    }

    // The edition's hooks (the application class of the edition implements them).
    public abstract String getAppName();

    public abstract void showLimitAd(Activity activity);

    public abstract void updateCardLimit(boolean now, boolean gotoRegister, boolean isFirst);

    public abstract boolean isCaptureLimited(Activity activity);

    public abstract void handleLaunch(Activity activity);

    public abstract int getEdition();

    /** The key that keeps per-account settings apart: the current account's uid. */
    public String getAccountKey() {
        // Loads the account first when none is held, so the uid comes from the accounts table or
        // from the built-in anonymous account.
        return getCurrentAccount().getUid();
    }

    /**
     * The server notice is due when either the host or the path has been set; both null means no
     * dialog.
     */
    static boolean isServerDialogNeeded() {
        return serverHost != null || serverPath != null;
    }

    public static int getServerEnv(){
        return serverEnv;
    }

    /**
     * One row of the accounts table as loadCurrentAccount reads it: row id, uid, state, email
     * (account_name) and stored password (account_pwd). It also carries the verify-code token
     * password from the preferences. The built-in anonymous account has id 1, uid
     * noaccount@default and state 1. syncFullCode does nothing for state 2.
     */
    public static class AccountState{
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder( "AccountState{" );
            sb.append( "id=" ).append( id );
            sb.append( ", uid='" ).append( uid ).append( '\'' );
            sb.append( ", state=" ).append( state );
            sb.append( ", email='" ).append( email ).append( '\'' );
            sb.append( ", pwd='" ).append( password ).append( '\'' );
            sb.append( ", token_pwd='" ).append( tokenPwd ).append( '\'' );
            sb.append( '}' );
            return sb.toString();
        }
        long id = -1L;
        String uid = null;
        int state = -1;
        String email;
        String password;
        String tokenPwd;
        public AccountState( long id, String uid, String email, String pwd, String tokenPwd, int state ) {
            super();
            this.id = id;
            this.uid = uid;
            this.state = state;
            this.email = email;
            this.password = pwd;
            this.tokenPwd = tokenPwd;
        }
        public String getEmail() {
            return email;
        }
        public long getId() {
            return id;
        }
        public String getPassword() {
            return password;
        }
        public int getState() {
            return state;
        }
        public String getTokenPwd() {
            return tokenPwd;
        }
        public String getUid() {
            return uid;
        }
        
        /**
         * Changes only this in-memory copy; the preference that loadCurrentAccount reads the value
         * from is not written here.
         */
        public void setTokenPwd(String tokenPwd) {
            this.tokenPwd = tokenPwd;
        }
    }

    public interface OnFinishListener {
        void onFinish();
    }

    /** A screen that a background step of the application reports its end to. */
    public interface ActionCallback {
        void onDone();
    }

    /** The recognition languages set at the first start ("English, ..."); null before that. */
    public static String getDefaultRecognizeLanguage() {
        return sDefaultRecognizeLanguage;
    }

    /**
     * Runs before onCreate and before the base context is attached, so it only sets the vCard
     * parse flag and builds the two modules; resources are first read in onCreate.
     */
    public BcrApplication() {
        VCardEntry.NEED_PARSE_TAKE_ADDR = true;
        mImApplication = new ImApplication(this);
        mDiscoveryApplication = new DiscoveryApplication(this);
    }

    @Override
    public void onActivityCreated( Activity activity, Bundle savedInstanceState ) {
    }

    @Override
    public void onActivityStarted( Activity activity ) {
        // Counts up on every start; onActivityStopped counts down, so moving between two screens
        // of the app keeps the count above zero.
        mStartedCount ++;
        if (isAppInForeground() ){
            Util.d( "BcrApplication", "从后台进入前台" );
        }
    }

    @Override
    public void onActivityResumed( Activity activity ) {
        // Each resumed screen replaces the previous one. onActivityPaused clears the field, so it
        // is null while one screen hands over to the next.
        mCurrentActivity = activity;
    }

    @Override
    public void onActivityPaused( Activity activity ) {
        mCurrentActivity = null;
    }

    @Override
    public void onActivityStopped( Activity activity ) {
        // A stop follows the next screen's onResume, so mCurrentActivity is null here only when no
        // screen of the app resumed, that is when the app leaves the foreground.
        mStartedCount --;
        if ( mCurrentActivity == null ) {
            // Report the log automatically within 24 hours after the first launch
            long mLastLaunch = PreferenceManager.getDefaultSharedPreferences( this )
                    .getLong( "first_launch_time", -1L );
            boolean mInOneDate = System.currentTimeMillis() - mLastLaunch < 24 * 60 * 60 * 1000L;
            if ( mInOneDate && Util.isNetworkAvailable( this ) ) {
                Util.info( "BcrApplication", "report log in 24H auto" );
                // The report is built at this moment. createLogReportFile gives null on failure,
                // and that null is passed on as it is.
                UpdateAppActivity.sendReportAndFetchInfo( this, null,
                        createLogReportFile() );
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState( Activity activity, Bundle outState ) {

    }

    @Override
    public void onActivityDestroyed( Activity activity ) {
    }

    public String getErrorReportSubject() {
        return getString(R.string.bcr_error_report_subject);
    }
    
    public AccountState getCurrentAccount() {
        // Loads lazily. Because loadCurrentAccount always ends by storing an account, callers get
        // a non-null account after this call.
        if ( sCurrentAccount == null )
            loadCurrentAccount();
        return sCurrentAccount;
    }

    public long getCurrentAccountId() {
        // Called for its loading side effect, so the id below is read from a freshly loaded
        // account when none was held.
        getCurrentAccount();
        if ( sCurrentAccount != null )
            return sCurrentAccount.getId();
        return -1;
    }
    
    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }
    
    public String getAppId() {
        return getString( R.string.key_app_id );
    }

    // ---- the browser module's host (WebViewHost) ----
    public String getWebDir() {
        return PathConstants.tmpDir;
    }

    public String getShareThumbUrl() {
        return Const.GALLERY_DIR;
    }

    /**
     * Gives the user token from Util.getToken, the same value as getToken below.
     */
    public String getShareText() {
        return Util.getToken();
    }

    public String getToken() {
        return Util.getToken();
    }

    public String getShareTitle() {
        // Gives the uid that ExpandUtil reports, the same value as getUserId.
        return getUserId( this );
    }

    public String getPageUrl() {
        // "CamCard/" followed by the version name, the same form as the HTTP user agent set in
        // initTianShuApi.
        return "CamCard/" + getString( R.string.app_version );
    }

    public void onPageStatus(int event) {
        LogAgent2.logEvent( event );
    }

    public void onCallback(int event, String value) {
        LogAgent2.logEvent( event, value );
    }

    public void logAction(int event) {
        LogAgent2.logEvent( event );
    }

    public void logActionWithUrl(int event, String url) {
        LogAgent2.logEvent( event, url );
    }

    public void setupActivity(Activity activity) {
        Util.initActivity( activity );
    }

    /** update_token refreshes the user token off the main thread; the other actions go to SchemeRouter. */
    public void invokeAppAction(Activity activity, Fragment fragment, final CallAppData callData, String action,
            final CallWebCallback callback) {
        // update_token waits on a network token refresh, so it runs on a new thread instead of the
        // caller's thread.
        if ( "update_token".equals( action ) ) {
            new Thread( new Runnable() {
                @Override
                public void run() {
                    // An empty or null token counts as a failed refresh.
                    boolean ok = !TextUtils.isEmpty( mMessageManager.refreshAndGetToken() );
                    // On failure the page callback gets null. On success it gets a result whose id
                    // repeats the page's call id, so the page can match the answer to its call.
                    CallWebDataBase result = ok ? new CallWebDataBase( null ) : null;
                    if ( result != null ) {
                        result.id = callData.id;
                    }
                    // Called on this worker thread, not on the main thread.
                    callback.onCallWebData( result );
                }
            } ).start();
        } else {
            // Every other action, unknown ones included, goes to a new SchemeRouter bound to this
            // application.
            new SchemeRouter( this ).dispatchJsAction( activity, fragment, callData, action, callback );
        }
    }

    /** The app's own links (camcardweb://...) open their screens through SchemeRouter. */
    @Override
    public void share(Activity activity, String url) {
        new SchemeRouter( this ).share( activity, url );
    }

    public void invokeJsAction(Activity activity, JSONObject data, String id, int requestCode) {
        activity.startActivityForResult( payIntent( activity, data, id ), requestCode );
    }

    public void invokeJsActionFromFragment(Fragment fragment, JSONObject data, String id, int requestCode) {
        // The fragment's activity serves as the intent's context, and the result is delivered to
        // the fragment.
        fragment.startActivityForResult( payIntent( fragment.getActivity(), data, id ), requestCode );
    }

    /** A page's order goes to the purchase screen, which answers with the result in "data" and id in "extra_data". */
    static Intent payIntent(Context context, JSONObject order, String id) {
        Intent intent = new Intent( context, GooglePayActivity.class );
        // A null order is sent as a null extra, not as the string "null".
        intent.putExtra( "EXTRA_ORDERINFO", order == null ? null : order.toString() );
        intent.putExtra( "EXTRA_DATA", id );
        return intent;
    }

    public LoginSession getMessageManager() {
        return mMessageManager;
    }

    public Class getHomeActivityClass() {
        return MainActivity.class;
    }

    public String getProductJsonUrl() {
        return productJsonUrl;
    }

    /** Whether the launcher asks before the app first uses the network (config show_net_hint). */
    public boolean shouldShowNetHint() {
        // Read from the loaded AppConfig, so the answer depends on loadServerConfig having run.
        return AppConfig.getInstance().isShowNetHint();
    }

    /** An edition whose guide an anonymous user may leave without reaching the main screen. */
    public boolean shouldSkipGuide() {
        return false;
    }

    /** The account of the provider (facebook, google, linkedIn) that the last third-party sign-in bound. */
    public String getAuthId(String third) {
        // Gives whatever ThirdLoginCache holds for that provider, which may be absent when it was
        // never bound.
        return ThirdLoginCache.getBindAccount( third );
    }

    /** Whether the card folders could be had at the main screen's last check. */
    public boolean isStorageReady() {
        return mStorageReady;
    }

    public void setStorageReady(boolean ready) {
        mStorageReady = ready;
    }

    /** While the merge screen is open. */
    public void setMergingContacts(boolean merging) {
        mMergingContacts = merging;
    }

    /** Whether the card holder has a password lock. */
    public void setLockFlag(boolean locked) {
        mLockFlag = locked;
    }

    /** 1 while the password screen is left for a moment (the lock does not ask again then). */
    public void setFlagPause(int pause) {
        mFlagPause = pause;
    }

    public boolean isFlagSet() {
        return mDefaultFlag;
    }

    /** Whether the cloud check (DPS) is sold for credits to this account; off until set. */
    public boolean isDpsCostEnabled() {
        return mDpsCostEnabled;
    }

    public void setDpsCostEnabled(boolean enabled) {
        mDpsCostEnabled = enabled;
    }

    public Class getSettingActivityClass() {
        return SettingActivity.class;
    }

    public Class getMainActivityClass() {
        return MainActivity.class;
    }

    public String getAccountToken() {
        // The TianShu user id of the session, which getAppKey prefers to the local account uid
        // when it is non-empty.
        return TianShuAPI.getUserInfo().getUserID();
    }

    public void reconnectTianShu(){
        // Repeats initTianShuApi's setup without its offline check. It then reruns the start work
        // with the stored guide flag, registers a new connectivity receiver and logs start event
        // 101 again.
        TianShuAPI.init( new TianShuAdapter(),"1.1" );
        TianShuAPI.setErrorListener( mApiListener );
        UserInfo.switchApis( serverEnv );
        HttpConfig.setUserAgent( "CamCard/" + getString( R.string.app_version ) );
        startInitWork(mNeedGuide);
        registerConnectivityReceiver();
        LogAgent2.logEvent(101);
        TianShuAPI.setUserInfoListener( this );
    }
    
    void loadServerConfig() {
        try {
            // Reads res/raw/config for the vendor, the api environment and must_login. On any
            // exception the environment falls back to 1, and vendor keeps its previous value;
            // onCreate later fills vendor from R.string.vender when it is still null.
            AppConfig.getInstance().load( getResources().openRawResource( R.raw.config ) );
            vendor = AppConfig.getInstance().getVenderId();
            serverEnv = AppConfig.getInstance().getApiEnvironment();
            skipLogin = !AppConfig.getInstance().isMustLogin();
        } catch (Exception e) {
            e.printStackTrace();
            serverEnv = 1;
        }
        
        // 非线上用fs上的配置覆盖config.xml中的
        if (fileExists("/sdcard/IS_CC_ALPHA")) {
            serverEnv = 3;
        } else if (fileExists("/sdcard/IS_CC_API")) {
            serverEnv = 0;
        } else if (fileExists("/sdcard/IS_CC_SANDBOX")) {
            serverEnv = 1;
        } else if (fileExists("/sdcard/IS_CC_PRERELEASE")){
            serverEnv = 2;
        } 
    }
    
    /**
     * The state of the paid-version activation card: the settings screen keeps its activation
     * entry in state 0 (no card) and 4. Nothing in the app records a card, so it stays 0.
     */
    public int getAirCardState() {
        // Nothing in this class assigns mAirCardState, so the value returned is its initial 0.
        return mAirCardState;
    }

    /** Buying is offered where the app store takes purchases in the user's country. */
    public boolean isBuyAvailable() {
        // Asks PaymentManager whether the store's market is available for this context.
        return pelrofen.com.payment.PaymentManager.isMarketAvailable(this);
    }

    public boolean isCardSynced() {
        // False whenever group chat is off in the config, whatever the cloud state; otherwise the
        // cloud-cost check decides.
        if ( !AppConfig.getInstance().isGroupChatAvailable() )
            return false;
        return CloudUtil.isCloudCostAvailable( getApplicationContext() );
    }

    public boolean isUpgraded() {
        return mIsUpgraded;
    }
    
    public boolean isEnterpriseEnabled() {
        return AppConfig.getInstance().isEnterpriseEnabled();
    }
    
    public boolean isCloudEnabled() {
        return AppConfig.getInstance().isCloud();
    }
    
    public boolean isAppInForeground() {
        // Reads mStartedCount, so the app counts as in the foreground from the first
        // onActivityStarted until the matching last onActivityStopped.
        return mStartedCount > 0;
    }
    
    public boolean isOfflineMode() {
        return AppConfig.getInstance().isOfflineMode();
    }
    
    public boolean isSyncing() {
        return mSyncing;
    }
    
    public boolean isDebugBuild() {
        return AppConfig.getInstance().isDebugBuild();
    }

    public void setViewModelFlag(boolean flag) {
        mDefaultFlag = flag;
    }
    
    @Override
    public void onConfigurationChanged( Configuration newConfig ) {
        super.onConfigurationChanged( newConfig );
        // The version check runs in every process. The locale update, the connection language and
        // the AppInitTask run only in the main process.
        checkVersionChanged();
        if ( !mIsMainProcess )
            return;
        Util.updateLocale();
        ConnectionApi.getInstance().setLang( Util.getLocaleString() );
        // AppInitTask runs again on its own thread, so that it can pick up the new locale.
        new Thread( new AppInitTask( this ) ).start();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Published first, so that every step below and every helper that asks getAppInstance
        // finds the instance.
        sAppInstance = this;
        // the key-value store that the guides and settings read (MMKV.defaultMMKV) opens first
        MMKV.initialize(this);
        ShareUtil.init( sAppInstance );
        com.pelrofen.isshare.ShareUtil.init( sAppInstance );
        WebViewUtils.init( sAppInstance );
        // The config must load before anything that reads serverEnv or vendor, such as the API,
        // socket, messaging and connection setup below.
        loadServerConfig();
        initLogger();
        createNotificationChannel();
        // send crash reports to the error report mailbox
        final CrashHandler crashHandler = new CrashHandler( getString( R.string.bcr_error_report_email ),
                getErrorReportSubject(), this );
        Thread.setDefaultUncaughtExceptionHandler( crashHandler );
        // Finds this process's name by its pid among the running processes. A null list or no
        // match leaves the name null, and the process then counts as secondary.
        int pid = android.os.Process.myPid();
        String process = null;
        ActivityManager mActivityManager = (ActivityManager) (getSystemService( Context.ACTIVITY_SERVICE ));
        List<ActivityManager.RunningAppProcessInfo>list = mActivityManager.getRunningAppProcesses();
        if ( list != null ) {
            for ( ActivityManager.RunningAppProcessInfo appProcess : list ) {
                if ( appProcess.pid == pid ) {
                    process = appProcess.processName;
                    break;
                }
            }
        }
        mIsMainProcess = process != null ? process.equals( getPackageName() ) : false;

        // Secondary processes stop here: they get no lifecycle tracking, no APIs, no receivers, no
        // services and no alarm.
        if (!mIsMainProcess)
            return;

        LogAgent.Init( this, null );
        // From here on, onActivityStarted and the other callbacks above keep mStartedCount and
        // mCurrentActivity.
        this.registerActivityLifecycleCallbacks(this);

        LogAgent2.init( this );
        ISShare.init( this, "isshare_config.json" );
        {
            // Cache file for the socket settings. The domain lookup follows serverEnv: 1 uses
            // sandbox, 2 uses pre-release and every other value uses production.
            String path = new File( getCacheDir(), "socket-dsn.cfg" ).getAbsolutePath();
            ISSocketAndroid.initISSocketSettings( path,
                    (serverEnv == 1) ? "https://api-sandbox.service.example/api/domain"
                            : (serverEnv == 2) ? "https://api-pre.service.example/api/domain"
                                    : "https://api.service.example/api/domain" );
        }
        ChatCallbackHolder.getInstance().setCallbacks( this );
        ChatHelper.initChat( this, false );
        // Runs before the APIs are set up. A mismatch only clears mSignatureValid and shows a
        // toast, and start-up goes on.
        verifySignature();

        initTianShuApi();
        ImageLoader2.init( this );
        LocationClient.setChinaMode( isDebugBuild() );
        PasswordCrypto.init();
        // The vendor from the config wins; the resource vendor is used only when the config gave
        // none or failed to load.
        if (vendor == null)
            vendor = getString( R.string.vender );
        String version = getString( R.string.app_version );
        appVersion = version;
        logger.info( "Start " + getApplicationInfo().packageName + "(" + android.os.Process.myPid() + ")"
                + "\t" + version );
        logger.info( "Device:" + android.os.Build.DEVICE + "\t" + "Model:"
                + android.os.Build.MODEL + "\t" + "Android:" + android.os.Build.VERSION.SDK_INT
                + "\t" + "Vender:" + vendor );

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( this );
        
        // first_launch_time is stamped only on the first launch. onActivityStopped reads it to
        // send the log report automatically within 24 hours of that launch.
        mIsFirstLaunch = Util.isFirstLaunch( this );
        if (mIsFirstLaunch)
            sp.edit().putLong( "first_launch_time", System.currentTimeMillis() ).commit();

        SharedPreferences defaultSharedPref = PreferenceManager.getDefaultSharedPreferences( getApplicationContext() );
        String ALREADY_INIT_GUIDE_MANAGER="hasInitGuideManager";

        // 版本升级不显示 编辑页的导航
        if (!defaultSharedPref.contains(ALREADY_INIT_GUIDE_MANAGER)){
            defaultSharedPref.edit().putBoolean(ALREADY_INIT_GUIDE_MANAGER, true).commit();
            if ( !TextUtils.isEmpty( defaultSharedPref.getString( "TS_CLIENT_ID", null ) ) ) {
                defaultSharedPref.edit()
                .putBoolean( "KEY_FIRST_LOGIN", false )
                .putBoolean( "KEY_NEED_SHOW_CAPTURE_GUIDE", false )
                .putBoolean( "KEY_NEED_SHOW_SEARCH_COMPANY_GUIDE", false )
                .commit();
            }
        }

        // 获取DeviceId
        initDeviceId();

        // Runs after initDeviceId, which already filled clientId and clientAppId. Here it normally
        // only sets clientName and hands the three values to TianShuAPI.
        initClientId();

        // A non-empty channel string replaces the region's country for RegionHelper.
        initChannel();
        // A false setting_first_lauching marks a first start: the guide is flagged, and the
        // default recognition languages and settings are written.
        if (!sp.getBoolean( "setting_first_lauching", false )) {
            mNeedGuide = true;
            setDefaultRecognizedLanguage();
            Util.initDefaultSettings( this );
        }
        // Applies the stored language choices, including the ones setDefaultRecognizedLanguage
        // just wrote on a first start.
        LanguageSettingDelegate.applyLanguages( sp, false );

        mImApplication.onCreate();
        // Messaging gets the device id, together with a flag that is false only for environment 1.
        mImApplication.initMessaging( deviceId , serverEnv != 1 );
        EnterpriseInfoApi.getInstance().setDeviceId(deviceId);
        InfoFlowCacheManager.init(this);
        BackgroundWorkService.getInstance().init( this );
        TimelyWorkService.getInstance().init(this);
        
        // getProductType returns -1 in this class, so the partner string is "full" unless an
        // edition overrides it to return 0, which gives "lite".
        String partnerId2 = getProductType() == 0 ? "lite" : "full";
        
        // Needs deviceId and the client app id, so it must come after initDeviceId and
        // initClientId.
        ConnectionApi.getInstance().configure(deviceId, Util.getLocaleString(), serverEnv, getClientAppId(), partnerId2, vendor);
        
        // Offline mode skips the start work and the connectivity receiver, and only initialises
        // the recognition engine on a new thread.
        if ( !AppConfig.getInstance().isOfflineMode() ) {
            startInitWork(mNeedGuide);
            registerConnectivityReceiver();
        } else {
            // 初始化引擎
            (new Thread( new EngineInitTask(this) ) ).start();
        }

        // Start event 101 is logged in both modes.
        LogAgent2.logEvent(101);

        // Until the preference checked here is set, the account-data runnable is posted on
        // mHandler 30,000 ms after start. It then hands its work to a new thread, off the main
        // thread.
        if ( !sp.getBoolean( "fix_4_1_bug", false ) ) {
            com.pelrofen.log.Logger.log( "BcrApplication", " BcrApplication onCreate  Fix4_1BugRunnable  start");
            mHandler.postDelayed( new Fix41BugRunnable( this ), 30* 1000L );
        }

        ChannelService.startChannels(this, new String[]{ "DPSMessage" });

        registerInternalEventReceiver();

        registerDownloadReceiver();

        // Start a message deamon for notification or ar
        try {
            // Started with an explicit package. Any failure, for example a start that Android
            // refuses while the app is in the background, is logged and start-up continues.
            Intent serviceIntent = new Intent( this, NotifyService.class );
            serviceIntent.setPackage( getPackageName() );
            startService( serviceIntent );
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        Intent alarmIntent = new Intent( this, AlarmReceiver.class );
        alarmIntent.setAction( "com.pelrofen.action.alarm" );
        // This pending intent matches the one from an earlier start (same component, action and
        // request code 0), so cancel drops a previous schedule before the new one is set.
        // FLAG_IMMUTABLE is required from Android 12 on.
        PendingIntent alarmSender = PendingIntent.getBroadcast( this, 0, alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );

        AlarmManager am = (AlarmManager) getSystemService( Context.ALARM_SERVICE );
        am.cancel( alarmSender );
        // Schedule the alarm!
        am.setRepeating( AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                1000L * 60 * 90, alarmSender );

        // Google PlayService manager
        try {
            // The result is not kept; the call only runs the Play services lookup once, and any
            // throw is logged.
            com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable( this );
        } catch ( Exception e ) {
            Util.error("BcrApplication", e.getMessage());
        }
        // Passes 1 when the info-flow cache reports the whitelist, and 0 otherwise.
        WebViewFragment.ignoreCode( InfoFlowCacheManager.getInstance().isInWhitelist() ? 1 : 0 );

        ImageSyncManager.getInstance( getApplicationContext() ).startCheckThread();

        // start discovery logic.
        mDiscoveryApplication.onCreate();

        // Add base info for logagent
        String base = getAppKey();
        // The log base id is the app key, or null when the key is empty or the default anonymous
        // uid, so anonymous users are not logged under a shared id.
        if (TextUtils.isEmpty(base) || TextUtils.equals(base, "noaccount@default"))
            base = null;
        LogAgent.updateBaseInfo(base, vendor);
        OriginalImageCleaner.startClearOriginalImages(this);

        // 同一个版本第一次安装，做某些逻辑，put HAS_FIRST_LANCH_THIS_VERSION = true
        SharedPreferences defaultSharePre = PreferenceManager.getDefaultSharedPreferences(this);
        boolean hasFirstLanchThisVersion = defaultSharePre.getBoolean("HAS_FIRST_LANCH_THIS_VERSION", false);
        // While HAS_FIRST_LANCH_THIS_VERSION is false, an existing group-tip flag is turned to its
        // opposite and then the marker is set, so the next start skips this block.
        if (!hasFirstLanchThisVersion) {

            // Invert the group selection tip flag once per version
            if (defaultSharePre.contains("KEY_SHOW_SELECT_GROUP_TIPS")) {
                boolean showTip = defaultSharePre.getBoolean("KEY_SHOW_SELECT_GROUP_TIPS", false);
                if (showTip){
                    AppUtils.putBooleanPref(defaultSharePre, "KEY_SHOW_SELECT_GROUP_TIPS", false);
                } else {
                    AppUtils.putBooleanPref(defaultSharePre, "KEY_SHOW_SELECT_GROUP_TIPS", true);
                }
            }
            AppUtils.putBooleanPref(defaultSharePre, "HAS_FIRST_LANCH_THIS_VERSION", true);
        }

        //debug模式需要打开sqlite监控预览
        try {
            // Only debuggable builds start the database inspection service; any failure is logged
            // and start-up ends normally.
            if((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0){
                SQLiteStudioService.instance().start(getApplicationContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs last, so sVersionChanged describes this start once every earlier step has finished.
        checkVersionChanged();
    }

    private void checkVersionChanged() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( this );
        String version = getString( R.string.app_version );
        // The first run reads the empty default, which differs from any version name, so that run
        // counts as changed. A second call in the same run finds the version it just stored and
        // gives false.
        if ( TextUtils.equals( sp.getString( "KEY_LAST_APP_VERSION", "" ), version ) ) {
            sVersionChanged = false;
        } else {
            sp.edit().putString( "KEY_LAST_APP_VERSION", version ).commit();
            sVersionChanged = true;
        }
    }

    void refreshDiscoveryData() {
        // The discovery activities are fetched, and FindActivityCallback receives the result.
        FindActivityUtil.fetchFindActivity( this, new FindActivityCallback( this ) );
    }

    private void initTianShuApi() {
        // The blocked-IM channel follows serverEnv in every mode; the TianShu client setup below
        // is skipped in offline mode.
        BlockedIMApi.setChannel( serverEnv );
        if ( !AppConfig.getInstance().isOfflineMode() ) {
            TianShuAPI.init( new TianShuAdapter(), "1.1" );
            TianShuAPI.setErrorListener( mApiListener );
            UserInfo.switchApis( serverEnv );
            TianShuAPI.setUserInfoListener( this );
            HttpConfig.setUserAgent( "CamCard/" + getString( R.string.app_version ) );
        }
    }

    private void createNotificationChannel() {
        // Notification channels exist from API 26 on. Creating one with the same id on every start
        // keeps a single channel.
        if ( Build.VERSION.SDK_INT >= 26 ) {
            NotificationChannel channel = new NotificationChannel( ChatConstants.NOTIFICATION_CHANNEL_ID,
                    ChatConstants.NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT );
            ( (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE ) ).createNotificationChannel( channel );
        }
    }

    public int getPartnerIdValue() {
        // 0 for an anonymous account and 1 for a registered one; getPartnerId and getRole use the
        // same split.
        return Util.isAnonymousUser( this ) ? 0 : 1;
    }

	@Override
	public String getAppKey(Application application) {
		// Both overloads give the uid that ExpandUtil derives from the given context.
		return ExpandUtil.getUid(application);
	}

	public String getAppKey(Context context) {
		return ExpandUtil.getUid(context);
	}
	
	@Override
	public String getAppKey() {
		// The server user id wins when it is non-empty. Otherwise the local account uid is used,
		// loaded on demand; the empty string is the answer only when no account is held after
		// loading.
		if (!TextUtils.isEmpty(TianShuAPI.getUserInfo().getUserID())) {
			return TianShuAPI.getUserInfo().getUserID();
		} else {
			if (sCurrentAccount == null) {
				loadCurrentAccount();
			}
			return sCurrentAccount == null ? "" : sCurrentAccount.getUid();
		}
	}
	
	public String getRsaPublicKey() {
		return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAj+5bq/t9sdNlyBHk7fajfyWO7SQOHhQC4RhC9WH0U1uRyHMK/Rhlfld6aGkxPeM2JOFQOk3vDr9uv3dnVO3BBMR7xpnsRzzNmOFt1+eGw5OLPyuudtHsWPxtCuxgDu0YMNg8aiXzLWdSr3LtXNNtF0GJyQFnedVRcN4Y32xCjenSn7PXZwAB+ONIuLknZ4pJyKQj+fAejWNHffg/Hv32OsLJO3Qt4X3QknU/YjmWICPupUrxMIc4aGTn9FIn4p4tPjiUrzYewLduS5EGfAjCbKkTm3dyOK+/SKKEASFe2P2NFxz94sg23BBDPzYX08s8fkv30rMengS+1r5TY38y/QIDAQAB";
	}

    @Override
    public long getCurrentTime() {
        // Gives the id of the user's own card from Util.getMyCardId, whatever the method name
        // says.
        return Util.getMyCardId( this );
    }

    public void setUpgraded( boolean upgraded ) {
        mIsUpgraded = upgraded;
    }

    public void syncFullCode() throws TianShuException {
        // Returns without doing anything when there is no account or uid, or when the account is
        // in state 2.
        AccountState account = getCurrentAccount();
        if (account == null || account.getUid() == null
                || account.getState() == 2)
            return;
        Context context = this;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( context );
        String code = null;

        String email = account.getEmail();
        String encryptedPassword = account.getPassword();
        String uid = account.getUid();
        String password = null;
        // A failed decryption leaves password null, so the token password alone may still carry
        // the login below.
        try {
            password = PasswordCrypto.decrypt( email, encryptedPassword );
        } catch ( Exception e ) {
        }
        String tokenPassword = account.getTokenPwd();
        
        if (TextUtils.isEmpty(email))
            return;

        // At least one of the two secrets is needed: with both empty there is nothing to log in
        // with.
        if (TextUtils.isEmpty(password) && TextUtils.isEmpty(tokenPassword))
            return;

        // The login runs on the calling thread. A failed login returns before the full-code flag
        // and preference are touched.
        if (!mMessageManager.login( email, password, uid, tokenPassword ))
            return;

        // The CamCard feature string is stored as the full code. Without the feature, null is
        // stored, and mHasFullCode is still set after any successful login.
        UserInfo.Feature camcardFeature = TianShuAPI.getUserInfo().getFeature( "CamCard" );
        if ( camcardFeature != null ) {
            code = camcardFeature.getFeature();
        }
        mHasFullCode = true;
        sp.edit().putString( "setting_camcard_full_code", code ).commit();
    }

    public void setSyncing( boolean sync ) {
        mSyncing = sync;
    }
    
    @Override
	public String getLanguage(Context context) {
		return Util.getLanguageCode();
	}

	@Override
	public String getUserName(Context context) {
    	AccountState accountState = getCurrentAccount();
		if ( accountState != null ) {
			return accountState.getEmail();
		}
    	return null;
	}

    @Override
    public String getUserId(Context context) {
        return ExpandUtil.getUid(context);
    }

    @Override
    public String getDeviceToken(Context context) {
        return CloudUtil.getUdid( context );
    }

    @Override
    public String getUserToken(Context context) {
        return getAccountToken();
    }

    public Notification pollNotification() {
        if ( mNotifications.size() > 0 )
            return mNotifications.remove( 0 );
        return null;
    }
    
    @Override
    public void onUserInfoChanged( UserInfo userInfo, int type ) {
        AppUtils.logVerbose( "xxx onTokenUpdate type ", type, "IM-BcrApp" );
        // Only type 1 and type 2 changes refresh the channels' base info; other types are only
        // logged.
        if ( type == 2 || type == 1 ) {

            ChannelService.updateBaseInfo( this );
        }
    }

    @Override
    public void onTokenUpdated( String token ) {
        Util.d("IM-BcrApp", "xxx onTokenUpdate token " + token);
        ChannelService.updateBaseInfo( this );
    }

    @Override
    public void onLoginResult( UserInfo userInfo, boolean result ) {
        AppUtils.logBoolean( "xxx onLogin ", result, "IM-BcrApp" );
        // The log base id becomes the new user id, or null when the login gave no user id.
        LogAgent.updateBaseInfo( userInfo != null && !TextUtils.isEmpty( userInfo.getUserID() ) ? userInfo.getUserID() : null, vendor );
        ChannelService.restartChannels( this );

        // The broadcast is limited to this package, so only the app's own receivers see the
        // ACCOUNT_LOGIN status.
        Intent intent = new Intent( "com.pelrofen.camcard.ACTION_ACCOUNT_STATUS_CHANGE" );
        intent.setPackage( this.getPackageName() );
        intent.putExtra( "EXTRA_ACCOUNT_STATUS", "ACCOUNT_LOGIN" );
        sendBroadcast( intent );

        BackgroundWorkService.getInstance().onLogin();
    }

    @Override
    public void onLogout() {
        Util.d("IM-BcrApp", "xxx onLogout ");
        LogAgent.updateBaseInfo(null, vendor);
        ChannelService.stopChannels( this );

        Intent intent = new Intent( "com.pelrofen.camcard.ACTION_ACCOUNT_STATUS_CHANGE" );
        intent.setPackage( this.getPackageName() );
        intent.putExtra( "EXTRA_ACCOUNT_STATUS", "ACCOUNT_LOGOUT" );
        sendBroadcast( intent );

        BackgroundWorkService.getInstance().onLogout();
        NotificationManager mNM = (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE );
        // Logging out clears every notification the app has posted, and expires the cached cost
        // dialog data by setting it to -1.
        mNM.cancelAll();
        CostDialogFragment.cacheExpiry = -1L;
    }

    public void startBackgroundSync(){
        // The process init task runs on a new thread each time this is called.
        new Thread( new ProcessInitTask( this ) ).start();
    }

    /** Runs the start work again (the channel service asks once its channel is up). */
    public void startInitWork() {
        // Reuses the guide flag from onCreate, so a rerun still knows whether the first-start
        // guide is due.
        startInitWork(mNeedGuide);
    }

    /** DiscoveryHost: the discovery module's own start work. */
    @Override
    public void startInitWork(Context context) {
        mDiscoveryApplication.startInitWork(context);
    }

    /** DiscoveryHost: the main screen's exchange dot shows the discovery events. */
    @Override
    public void onActivityDataChanged(Activity activity) {
        // Only the main screen shows the exchange dot; any other screen is left as it is.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).refreshExchangeDot();
        }
    }

    private void startInitWork(boolean isGuidPage) {
        // 把初始化以及其他逻辑放到后台进行，可以加快启动速度
        final SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences( this );
        // The start work runs on a thread named "initWork" so that onCreate returns quickly. The
        // runnable gets the guide flag and the default preferences.
        Thread initWorkThread =
                new Thread( new AppInitRunnable( this, isGuidPage, sharedPreferences ), "initWork" );
        initWorkThread.start();
    }

    boolean fileExists(String file) {
        return AppUtils.fileExists( file );
    }

    void verifySignature() {
        try {
            Log.e( "BcrApplication", "Pkg " + getPackageName() );
            // Each signer of the installed package is compared as hex text with the embedded
            // certificate; one match is enough.
            Signature[] sigs = getPackageManager().getPackageInfo( getPackageName(),
                    PackageManager.GET_SIGNATURES ).signatures;
            boolean vaild = false;
            String realSig = "3082027f308201e8a00302010202044b453cfa300d06092a864886f70d0101050500308182310b300906035504061302434e3111300f060355040813085368616e676861693111300f060355040713085368616e6768616931173015060355040a130e7777772e696e747369672e636f6d31233021060355040b131a496e7453696720496e666f726d6174696f6e20436f2e2c4c7464310f300d06035504031306496e745369673020170d3130303130373031343633345a180f32303634313031303031343633345a308182310b300906035504061302434e3111300f060355040813085368616e676861693111300f060355040713085368616e6768616931173015060355040a130e7777772e696e747369672e636f6d31233021060355040b131a496e7453696720496e666f726d6174696f6e20436f2e2c4c7464310f300d06035504031306496e7453696730819f300d06092a864886f70d010101050003818d0030818902818100bcc82faffd9f1be5c47a2a31e974be2764af60673e3dc752af4232a9bc0887d7aec018038d4ea2b2eddd7c508cdc758656e07202ac09087f517704bc7f1442f224aeb73cdbc3becb4d81134334ad70eda250a5d3e73f6389c3a119aad271e0f792e1d93bc75cbd95fb7a4a3cb413fa01e0c18511782927677a6947e4395607b70203010001300d06092a864886f70d0101050500038181002a4889723a273527b0e4a05ec0fd43c30723c0e5afb7c9ac0890b4fb4c45697462685709a96b51a0586d8c67f4b5e18d2896e1394fa829742a203bb22e289a1c82775a3611efa233e1e53699495897b01233dd72683d1692b1eb0d92193058da7d68f52776dbea0d447c6e91e091727c48b79e87d35d04365731f4bd45c86e89";
            for ( int i = 0, ii = sigs.length; i < ii; ++i ) {
                Signature sig = sigs[i];
                if ( realSig.equals( sig.toCharsString() ) ) {
                    vaild = true;
                    break;
                }
            }

            // A mismatch clears mSignatureValid and shows a long toast; nothing else stops here.
            if ( !vaild ) {
                mSignatureValid = false;
                Toast.makeText( this, "You are using application" + getPackageName()
                        + " of test version.", Toast.LENGTH_LONG ).show();
            }

        } catch ( PackageManager.NameNotFoundException e ) {

        }
    }

    // An id with more than ten '0' characters is treated as invalid
    boolean isBlankId(String id) {
        if(id == null){
            return true;
        }
        // Zeros are counted anywhere in the id, not only in a row. Eleven zeros mean blank, so
        // "00000000000" is blank, while "000000000012" has ten and is kept; a null id is always
        // blank.
        char[] chars = id.toCharArray();
        int count = 0;
        for ( char c : chars ) {
            if(c == '0'){
                count++;
            }
        }
        if(count > 10){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if ( !mIsMainProcess )
            return;
        // Mirrors onCreate's main-process registrations. The receivers kept in fields are
        // unregistered only when they exist.
        this.unregisterActivityLifecycleCallbacks(this);
        if ( mInternalEventReceiver != null )
            unregisterReceiver( mInternalEventReceiver );
        if ( mDownloadReceiver != null )
            unregisterReceiver( mDownloadReceiver );

        unregisterConnectivityReceiver();
        releaseBcrEngine();
        
        LogAgent2.logEvent(107);

        CamCardProvider.release( true );

        Log2.shutdown();
    }

    public void resumeService(){
        AppUtils.logBuilderInt( new StringBuilder( "resumeService mActiveActivities==" ), mActiveActivities,
                "BcrApplication" );
        // Only the first activity after the count fell to zero cancels the pending stop. At higher
        // counts the stop was never scheduled.
        if (mActiveActivities == 1){
            mHandler.removeCallbacks(stopServiceRunnable);
        }
    }

    public int decreaseActivities() {
        // A stop is scheduled whenever the count drops below 1, for example from 1 to 0.
        mActiveActivities--;
        Util.info( "BcrApplication", "decreaseActivities mActiveActivities=" + mActiveActivities );
        if ( mActiveActivities < 1 )
            scheduleStopService();
        return mActiveActivities;
    }

    public int increaseActivities() {
        mActiveActivities++;
        resumeService();
        return mActiveActivities;
    }
    
    final String deleteOldEngineFiles() {
        try {
            // Both files sit in the bcrlib folder next to the files dir and are deleted together
            // only when both exist. The method always returns null.
            String localFolder = getFilesDir().getParent() + "/bcrlib";
            String localLangDataFilePath = localFolder + "/Template_ChsEng.dat";
            String localEngineFilePath = localFolder + "/libscr-bcr.so";
            File localLangDataFile = new File( localLangDataFilePath);
            File localEngineFile = new File(localEngineFilePath);

            if ( localLangDataFile.exists() && localEngineFile.exists() ) {
                // delete old file.
                localLangDataFile.delete();
                localEngineFile.delete();
            }
        } catch (Exception e) {}
        return null;
    }

    public void initDeviceId() {
        TelephonyManager mTelephonyMgr;
        String deviceId = null;
        // The telephony device id is read only below API 23; from 23 on the local id starts as
        // null.
        if ( Build.VERSION.SDK_INT < 23 ) {
            mTelephonyMgr = (TelephonyManager) getSystemService( Context.TELEPHONY_SERVICE );
            try {
                deviceId = mTelephonyMgr.getDeviceId();
            } catch ( Exception e ) {
                e.printStackTrace();
                deviceId = null;
            }
        }

        BcrApplication.deviceId = deviceId;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( getApplicationContext() );
        String savedId = sp.getString( "ID", null );
        // A saved id wins when isBlankId accepts it, and any telephony id found above is then
        // discarded.
        if (savedId != null && !isBlankId( savedId )) {
            BcrApplication.deviceId = savedId;
        } else {
            long now = System.currentTimeMillis();
            String prefix = null;
            // A null, empty or blank telephony id falls through to the ro.serialno system
            // property, read by reflection and marked with "SN-".
            if ( TextUtils.isEmpty( deviceId ) || isBlankId( deviceId ) ) {
                logger.info( "getDeviceId is null" );
                try {
                    Class<?> mClassType = Class.forName( "android.os.SystemProperties" );
                    deviceId = (String) mClassType.getMethod( "get", String.class ).invoke( mClassType, "ro.serialno" );
                    prefix = "SN-";
                } catch ( Exception ex ) {
                    prefix = null;
                }

            }
            if ( TextUtils.isEmpty( deviceId ) ) {
                logger.info( "serialno is null" );
                // 作为SerialNo获取不到的情况下，使用androidId来填充
                deviceId = Settings.Secure.getString( getContentResolver(), Settings.Secure.ANDROID_ID );
                prefix = "AID-";
            }

            if ( TextUtils.isEmpty( deviceId ) ) {
                logger.info( "android_id is null" );
                // Used when neither the serial nor ANDROID_ID gave a value.
                deviceId = IdGenerator.generate();
            }
            // The prefix marks the source: a serial "ABC123" becomes "SN-ABC123". A telephony id
            // gets no prefix.
            if ( prefix != null )
                deviceId = AppUtils.concatTwo( prefix, deviceId );
            logger.debug( "phone:" + deviceId );
            String date = DateFormat.format( "yyyyMMdd", now ).toString();
            // The id and today's date as yyyyMMdd are saved only on this path, so install_time is
            // the date the id was first chosen.
            sp.edit().putString( "ID", deviceId ).putString( "install_time", date ).commit();
            BcrApplication.deviceId = deviceId;
        }
        String id = sp.getString( "TS_CLIENT_ID", null );
        // TS_CLIENT_ID is generated once and reused in every later run.
        if ( id == null ) {
            id = IdGenerator.generate();
            sp.edit().putString( "TS_CLIENT_ID", id ).commit();
        }
        clientId = id;
        // Built through getClientAppId, which caches it in clientIdentity.
        clientAppId = getClientAppId();
        logger.info( "CLIENT_APP --> " + clientAppId );
        if ( logger == null ) {
            initLogger();
        }
        logger.debug( clientAppId );
    }

    private void initClientId() {
        // 获取TianShuId
        if ( com.pelrofen.vcard.TextUtils.isEmpty( clientId ) || com.pelrofen.vcard.TextUtils.isEmpty( clientAppId ) ) {
            Context appContext = this.getApplicationContext();
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( appContext );
            String id = sp.getString( "TS_CLIENT_ID", null );
            if ( id == null ) {
                id = IdGenerator.generate();
                sp.edit().putString( "TS_CLIENT_ID", id ).commit();
            }

            clientId = id;

            // 获取TianShuAppId
            clientAppId = BcrApplication.this.getClientAppId();
        }
        String model = Build.MODEL;
        // For example a device model "Pixel 7" gives the client name "Android-Pixel 7".
        String version = "Android-" + model;
        clientName = version;
        // Registers the name, client id and client app id with TianShuAPI; they are read once
        // here.
        TianShuAPI.setClientInfo(version, clientId, clientAppId);
    }

    private void initLogger() {
        Properties props = new Properties();
        props.put("log4a.level", "debug");
        props.put("log4a.appender.file.maxsize", "10M");
        props.put("log4a.appender", "file");
        // Logs go to the files/log-private folder of the fixed package base. With a files dir of
        // /data/data/x/files, two parents up is /data/data, so the folder is
        // /data/data/com.pelrofen.camcard/files/log-private.
        props.put("log4a.appender.file.dir", getFilesDir().getParentFile().getParent() + File.separator 
                + getPackageBase() + "/files/log-private");
        
        try {
            // A failed init leaves logger as it was, null on the first start, and only prints the
            // stack trace.
            Log2.init(props);
            logger = Log2.getLogger("BcrApplication");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseBcrEngine() {
        BCREngine.ReleaseEnigne();
    }

    private void unregisterConnectivityReceiver() {
        unregisterReceiver(connectivityReceiver);
    }
    
    private void initChannel(){
        String channel = Util.getChannel(getApplicationContext());
        // An empty channel leaves RegionHelper.countryOverride as it was.
        if(!TextUtils.isEmpty(channel)) {
            RegionHelper.countryOverride = channel;
        }
    }
    
    private void registerConnectivityReceiver(){

        // Register connective receiver
        IntentFilter filter = new IntentFilter( ConnectivityManager.CONNECTIVITY_ACTION );
        // Each call makes and registers a new receiver and stores it in the field.
        connectivityReceiver = new ConnectiveReceiver();
        registerReceiver( connectivityReceiver, filter );
    }

    private void registerInternalEventReceiver() {
        IntentFilter filter = new IntentFilter( "com.pelrofen.camcard.chat.Internal_event_broadcast" );
        mInternalEventReceiver = new KickoffBroadcastReceiver( this );
        // The app's own broadcast: Android 14 refuses such a receiver without an export flag (target 34)
        if ( Build.VERSION.SDK_INT >= 33 ) {
            registerReceiver( mInternalEventReceiver, filter, Context.RECEIVER_NOT_EXPORTED );
        } else {
            registerReceiver( mInternalEventReceiver, filter );
        }
    }

    private void registerDownloadReceiver() {
        mDownloadReceiver = new DownloadCompleteReceiver( this );
        // The download-complete broadcast comes from the system and is registered without an
        // export flag.
        IntentFilter filter = new IntentFilter( "android.intent.action.DOWNLOAD_COMPLETE" );
        registerReceiver( mDownloadReceiver, filter );
    }

    public void scheduleStopService() {
        Util.info("BcrApplication", "stopService");
        if (stopServiceRunnable == null){
            stopServiceRunnable = new StopSyncServiceTask( this );
        }
        // Each call posts the same runnable again, 10,000 ms ahead. removeCallbacks in
        // resumeService drops every pending copy of it.
        mHandler.postDelayed(stopServiceRunnable, 10000L);
    }

    public AccountState loadCurrentAccount() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( this );
        // the account is made in full before it replaces the held one: a thread that asks for it
        // meanwhile finds the one before, not a cleared one
        AccountState sCurrentAccount = null;
        ContentResolver resolver = getContentResolver();
        // First choice: a row with account_state > 0. When there are several, the first one the
        // provider returns is used, since no sort order is given.
        Cursor c = resolver.query( ProviderSyncHelper.AccountsColumns.CONTENT_URI, 
                new String[]{ "_id", "account_state", "account_uid", "account_name", "account_pwd"},
                "account_state>0",
                null,
                null );
        if ( c != null ) {
            Util.d("BcrApplication", "updateCurrentAccount() 1 if (c != null) {");
            if ( c.moveToNext() ) {
                long mAccountId = c.getLong( 0 );
                int mAccountState = c.getInt( 1 );
                String mUid = c.getString( 2 );
                String mEmail = c.getString( 3 );
                String mPassword = c.getString( 4 );
                String tokenPwd = null;
                if ( !TextUtils.isEmpty( mUid ) ) {
                    // The key is the uid followed by _VERIFY_VCODE_TOKEN_PWD, so uid 123 reads
                    // 123_VERIFY_VCODE_TOKEN_PWD. An empty uid gets no token password.
                    tokenPwd = sp.getString( mUid + "_VERIFY_VCODE_TOKEN_PWD", null );
                }

                Util.d("BcrApplication", "updateCurrentAccount() id " + mAccountId + "  uid= " + mUid);
                sCurrentAccount = new AccountState( mAccountId, mUid, mEmail, mPassword,
                        tokenPwd, mAccountState );
            }
            c.close();
        }

        // 所有账户state都不是>0，则取state=-1的第一条
        if ( sCurrentAccount == null ) {
            c = resolver.query( ProviderSyncHelper.AccountsColumns.CONTENT_URI, 
                    new String[]{ "_id", "account_state", "account_uid", "account_name", "account_pwd"},
                    "account_state=-1",
                    null,
                    null );
            
            Util.d("BcrApplication", "updateCurrentAccount() 2 if (c != null) {");
            if ( c != null ) {
                if ( c.moveToNext() ) {
                    long mAccountId = c.getLong( 0 );
                    int mAccountState = c.getInt( 1 );
                    String mUid = c.getString( 2 );
                    String mEmail = c.getString( 3 );
                    String mPassword = c.getString( 4 );
                    String tokenPwd = null;
                    if ( !TextUtils.isEmpty( mUid ) ) {
                        tokenPwd = sp.getString( mUid + "_VERIFY_VCODE_TOKEN_PWD", null );
                    }

                    Util.d("BcrApplication", "updateCurrentAccount() mAccountState==null id " + mAccountId + "  uid= " + mUid);
                    sCurrentAccount = new AccountState( mAccountId, mUid, mEmail, mPassword,
                            tokenPwd, mAccountState );
                }
                c.close();
            }
        }
        
        // 当没有login过，state=1
        if(sCurrentAccount == null){
            // Third choice: the row whose uid is noaccount@default, whatever its state.
            c = resolver.query( ProviderSyncHelper.AccountsColumns.CONTENT_URI,
                    new String[]{ "_id", "account_state", "account_uid", "account_name", "account_pwd"},
                    "account_uid='noaccount@default'", null, null);
            Util.d("BcrApplication", "updateCurrentAccount() 3 if (c != null) {");
            if ( c != null ) {
                if ( c.moveToNext() ) {
                    long mAccountId = c.getLong( 0 );
                    int mAccountState = c.getInt( 1 );
                    String mUid = c.getString( 2 );
                    String mEmail = c.getString( 3 );
                    String mPassword = c.getString( 4 );
                    String tokenPwd = null;
                    if ( !TextUtils.isEmpty( mUid ) ) {
                        tokenPwd = sp.getString( mUid + "_VERIFY_VCODE_TOKEN_PWD", null );
                    }

                    Util.d("BcrApplication", "updateCurrentAccount() mAccountState==null id " + mAccountId + " state=" + mAccountState);
                    sCurrentAccount = new AccountState( mAccountId, mUid, mEmail, mPassword,
                            tokenPwd, mAccountState );
                }
                c.close();
            }
        }

        if(sCurrentAccount == null) {
            Util.d("BcrApplication", "updateCurrentAccount() mAccountState == null noaccount@default");
            // No row at all: a built-in anonymous account with id 1, uid noaccount@default and
            // state 1, which is not written to the table.
            sCurrentAccount = new AccountState(1, "noaccount@default", null, null, null, 1);
        } else {
            Util.d("BcrApplication", "updateCurrentAccount() mAccountState != null "
                    + sCurrentAccount.getId() + " state-->" + sCurrentAccount.getState()
                    + " uid=" + sCurrentAccount.getUid() + " email ="
                    + sCurrentAccount.getEmail());
        }
        BcrApplication.sCurrentAccount = sCurrentAccount;
        return sCurrentAccount;
    }
    
    private void setDefaultRecognizedLanguage() {
        Locale mLocale = Locale.getDefault();
        StringBuffer buffer = new StringBuffer();        
        // English is always listed first, and languageSettingKeys[0] is set for every locale.
        buffer.append(getString(R.string.setting_language_english));

        if( mLocale != null){
            String language = mLocale.getLanguage();
            Util.d( "BcrApplication", "  setDefaultRecognizedLanguage language local=" + language );
            
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences( this ).edit();
            editor.putBoolean(PathConstants.languageSettingKeys[0], true).commit();
            if(language != null){
                logger.debug(language);
                // The comparison uses the bare language code. Chinese turns on two keys, 1 and 2;
                // each other listed language turns on one key.
                if( Locale.ENGLISH.toString().equals(language)){
                    logger.debug("default language is english " + Locale.ENGLISH);
                    editor.putBoolean(PathConstants.languageSettingKeys[0], true).commit();
                }else if( Locale.CHINESE.toString().equals(language)){
                    logger.debug("default language is Chinese " + Locale.CHINESE);
                    editor.putBoolean(PathConstants.languageSettingKeys[1], true).putBoolean(PathConstants.languageSettingKeys[2], true).commit();
                    buffer.append(", " + getString(R.string.setting_language_chinese_simple));
                    buffer.append(", " + getString(R.string.setting_language_chinese_traditional));
                }else if( Locale.JAPANESE.toString().equals(language)){
                    logger.debug("default language is japanese");
                    editor.putBoolean(PathConstants.languageSettingKeys[3], true).commit();
                    // A Japanese device, for example, ends with keys 0 and 3 set and the text
                    // "English, Japanese" in the device's resource strings.
                    buffer.append(", " + getString(R.string.setting_language_japanese));
                }else if( Locale.KOREAN.toString().equals(language)){
                    logger.debug("default language is korean");
                    editor.putBoolean(PathConstants.languageSettingKeys[4], true).commit();
                    buffer.append(", " + getString(R.string.setting_language_korean));
                }else if( Locale.FRENCH.toString().equals(language)){
                    editor.putBoolean(PathConstants.languageSettingKeys[5], true).commit();
                    buffer.append(", " + getString(R.string.setting_language_french));
                }else if( "es".equals(language)){
                    editor.putBoolean(PathConstants.languageSettingKeys[6], true).commit();
                    buffer.append(", " + getString(R.string.setting_language_spanish));
                }else if( "pt".equals(language)){
                    editor.putBoolean(PathConstants.languageSettingKeys[7], true).commit();
                    buffer.append(", " + getString(R.string.setting_language_portuguese));
                }else if( Locale.GERMAN.toString().equals(language)){
                    editor.putBoolean(PathConstants.languageSettingKeys[8], true).commit();
                    buffer.append(", " + getString(R.string.setting_language_german));
                }else if( Locale.ITALIAN.toString().equals(language)){
                    editor.putBoolean(PathConstants.languageSettingKeys[9], true).commit();
                    buffer.append(", " + getString(R.string.setting_language_italian));
                }else if( "nl".equals(language)){
                    editor.putBoolean(PathConstants.languageSettingKeys[10], true).commit();
                    buffer.append(", " + getString(R.string.setting_language_dutch));
                }else if( "ru".equals(language)){
                    editor.putBoolean(PathConstants.languageSettingKeys[11], true).commit();
                    buffer.append(", " + getString(R.string.setting_language_russia));
                }else if( "sv".equals(language)){
                    editor.putBoolean(PathConstants.languageSettingKeys[14], true).commit();
                    buffer.append(", " + getString(R.string.setting_language_swedish));
                }else if( "fi".equals(language)){
                    editor.putBoolean(PathConstants.languageSettingKeys[15], true).commit();
                    buffer.append(", " + getString(R.string.setting_language_finnish));
                }else if( "da".equals(language)){
                    editor.putBoolean(PathConstants.languageSettingKeys[16], true).commit();
                    buffer.append(", " + getString(R.string.setting_language_danish));
                }else if( "nb".equals(language)){
                    editor.putBoolean(PathConstants.languageSettingKeys[17], true).commit();
                    buffer.append(", " + getString(R.string.setting_language_norwegian));
                }else if( "hu".equals(language)){
                    editor.putBoolean(PathConstants.languageSettingKeys[18], true).commit();
                    buffer.append(", " + getString(R.string.setting_language_hungarian));
                }
                // Languages not listed keep only English, both in the preferences and in the text.
                sDefaultRecognizeLanguage = buffer.toString();
            }else{
                logger.debug("language is null");
            }

        }else{
            logger.debug("mLocale is null");
        }
    }
    
    /**
     * Tells the connection server about a first launch on a thread of its own. The server is given
     * both the current static device id and the id passed in.
     */
    static class FirstLaunchUploader implements Runnable {

        public FirstLaunchUploader( final SharedPreferences sp, final String deviceId ) {
            mSharedPreferences = sp;
            mDeviceId = deviceId;
        }

        @Override
        public void run() {
            final int result =
                    ConnectionApi.getInstance().checkFirstLaunch( BcrApplication.deviceId, mDeviceId );
            AppUtils.logVerbose( "XXXXXX upLoadFirstLaunchInfo result is :", result, "BcrApplication" );
            // Only a result of 0 records setting_has_been_launched; any other result leaves it for
            // a later try.
            if ( result == 0 ) {
                AppUtils.putBooleanPref( mSharedPreferences, "setting_has_been_launched", true );
            }
        }
        
        SharedPreferences mSharedPreferences;
        String mDeviceId;
    }

    public static String getProfileDir(Application application) {
    	BcrApplication mApp = (BcrApplication) application;
    	AccountState state = mApp.getCurrentAccount();
        // The account is loaded when none is held, so the uid is never missing. The built-in
        // anonymous account gives the folder noaccount@default/.CamCard_Profile.
        String uid = state.getUid();

        // The folder under bcrDir is created on the first call.
        File dir = new File( AppUtils.buildStringFromBuilder( new StringBuilder(), PathConstants.bcrDir, uid, "/", ".CamCard_Profile" ) );
        if ( !dir.exists() )
            dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public File createLogReportFile() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( getApplicationContext() );
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream( baos );
        ContentResolver resolver = getContentResolver();
        Cursor c = null;
        try {
            // The report is a run of 4-byte pairs, each a tag from LogAgent2.toBytes followed by
            // its value. Tag 101 holds the number of cards.
            c = resolver.query( ProviderSyncHelper.CardsColumns.CONTENT_URI, new String[]{
                "count(_id)"
            }, null, null, null );
            if ( c != null ) {
                if ( c.moveToNext() ) {
                    dos.write( LogAgent2.toBytes( 101 ) );
                    dos.write( LogAgent2.toBytes( c.getInt( 0 ) ) );
                }
                Util.closeCursor(c);
            }

            // Tag 103 is 0 for an anonymous account and 1 for a registered one; tag 106 is 1 when
            // a card-holder password is stored.
            int isAuto = Util.isAnonymousUser( BcrApplication.this ) ? 0 : 1;
            dos.write( LogAgent2.toBytes( 103 ) );
            dos.write( LogAgent2.toBytes( isAuto ) );

            String password = sp.getString( "cardHolder_Password", null );
            boolean isLockOpen = !TextUtils.isEmpty( password );

            dos.write( LogAgent2.toBytes( 106 ) );
            dos.write( LogAgent2.toBytes( isLockOpen ? 1 : 0 ) );

            // Tags 107 to 110 hold the number of groups and the row counts of data mimetypes 15, 8
            // and 13.
            c = resolver.query( ProviderSyncHelper.GroupsColumns.CONTENT_URI, new String[]{
                "count(_id)"
            }, null, null, null );
            if ( c != null ) {
                if ( c.moveToNext() ) {
                    dos.write( LogAgent2.toBytes( 107 ) );
                    dos.write( LogAgent2.toBytes( c.getInt( 0 ) ) );
                }
                Util.closeCursor(c);
            }

            c = resolver.query( ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
            		new String[]{ "count(_id)" }, 
            		"content_mimetype=15", 
            		null, null );
            if ( c != null ) {
                if ( c.moveToNext() ) {
                    dos.write( LogAgent2.toBytes( 108 ) );
                    dos.write( LogAgent2.toBytes( c.getInt( 0 ) ) );
                }
                c.close();
            }

            c = resolver.query( ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, 
            		new String[]{ "count(_id)" }, 
            		"content_mimetype=8", 
            		null, null );
            if ( c != null ) {
                if ( c.moveToNext() ) {
                    dos.write( LogAgent2.toBytes( 109 ) );
                    dos.write( LogAgent2.toBytes( c.getInt( 0 ) ) );
                }
                Util.closeCursor(c);
            }

            c = resolver.query( ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, 
            		new String[]{ "count(_id)" }, 
            		"content_mimetype=13", 
            		null, null );
            if ( c != null ) {
                if ( c.moveToNext() ) {
                    dos.write( LogAgent2.toBytes( 110 ) );
                    dos.write( LogAgent2.toBytes( c.getInt( 0 ) ) );
                }
                Util.closeCursor(c);
            }

            // With GROUP BY, the cursor has one count per contact, and only the count of the first
            // row is written under tag 111.
            c = resolver.query( ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, 
            		new String[]{ "count(_id)" }, 
            		"content_mimetype=10 GROUP BY contact_id", 
            		null, null );
            if ( c != null ) {
                if ( c.moveToNext() ) {
                    dos.write( LogAgent2.toBytes( 111 ) );
                    dos.write( LogAgent2.toBytes( c.getInt( 0 ) ) );
                }
                Util.closeCursor(c);
            }

            AccountManager am = (AccountManager) getSystemService( Context.ACCOUNT_SERVICE );
            Account[] accounts = am.getAccounts();
            int count = 0;
            // Tag 114 counts the device accounts, leaving out the weather, stocks, news, TouchDown
            // and unconnected Motorola contact accounts.
            for ( int i = 0; i < accounts.length; i++ ) {
                String sAccountName = accounts[i].name;
                if ( !sAccountName.equals( "Weather" ) && !sAccountName.equals( "Stocks" )
                        && !sAccountName.equals( "News" ) && !sAccountName.contains( "TouchDown" )
                        && !sAccountName.equals( "com.motorola.blur.contacts.UNCONNECTED_ACCOUNT" ) ) {
                    count++;
                }
            }
            dos.write( LogAgent2.toBytes( 114 ) );
            dos.write( LogAgent2.toBytes( count ) );
        } catch ( Exception e ) {
            e.printStackTrace();
            return null;
        } finally {
            Util.closeCursor(c);
            Util.closeQuietly(dos);
        }
        String path = null;
        try {
            byte[] bytes = baos.toByteArray();
            // LogAgent2 saves the bytes and gives the file path, or null, in which case this
            // method returns null.
            path = LogAgent2.saveReport( getApplicationContext(), bytes );
            Util.closeQuietly(baos);
        } catch ( Exception e1 ) {
            e1.printStackTrace();
        }
        if ( path == null )
            return null;
        return new File( path );
    }

    public File getLogReportFile( String logTitle ) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( getApplicationContext() );
        long currentTime = System.currentTimeMillis();
        long lastTime = sp.getLong( "last_report_time", -1L );

        // The first call only stamps the time and returns null, because 0 ms is under 24 hours.
        // This method never moves the stamp, so once 24 hours have passed since it, each call
        // builds a new report.
        if ( lastTime == -1 ) {
            sp.edit().putLong( "last_report_time", currentTime ).commit();
            lastTime = currentTime;
        }

        if ( currentTime - lastTime < 24 * 60 * 60 * 1000L )
            return null;
        return createLogReportFile();
    }

    @Override
    public void ensureChannel( String key ) {
        // For each known key, the channel is started when its policy reports it offline or
        // disabled. The calling thread then sleeps 3,000 ms to give the channel time. Unknown keys
        // and online channels return at once.
        if ( "CamCardTS".equals( key ) ) {
            if ( !CamCardPolicy.isOnline() ) {
                try {
                    ChannelService.startChannels( this, new String[]{ "CamCardTS" } );
                    Thread.sleep( 3000L );
                } catch ( InterruptedException e ) {
                    e.printStackTrace();
                }
            }
        } else if ( "DPSMessage".equals( key ) ) {
            if ( !TempPolicy.isPolicyEnabled() ) {
                try {
                    ChannelService.startChannels( this, new String[]{ "DPSMessage" } );
                    Thread.sleep( 3000L );
                } catch ( InterruptedException e ) {
                    e.printStackTrace();
                }
            }
        } else if ( "IM".equals( key ) && !CCIMPolicy.isOnline() ) {
            try {
                ChannelService.startChannels( this, new String[]{ "IM" } );
                Thread.sleep( 3000L );
            } catch ( InterruptedException e ) {
                e.printStackTrace();
            }
        }

    }
    
    @Override
    public ArrayList<String> filterList( ArrayList<String> retry) {
        // A null list gives null. Otherwise CloudUtil keeps the ids that it finds as sync ids.
        if ( retry == null )
            return null;
        return CloudUtil.findSyncCids( this, retry );
    }

    public void registerImage(String filePath, String mimeType,
                                 Context context, Handler handler, int resultWhat, int resultArg) {
        BcrApplication.logger.debug("Register image :" + filePath);
        // The callback starts the connection in its constructor, and the connection holds it until
        // the scan ends, so the result needs no stored reference here.
        new MediaScanCallback(context, handler, resultWhat, resultArg, filePath,mimeType);
    }

    /**
     * Adds one file to the media store and reports the new content uri to a handler. connect comes
     * first, the scan runs in onMediaScannerConnected, and the result and disconnect come in
     * onScanCompleted.
     */
    private class MediaScanCallback implements MediaScannerConnection.MediaScannerConnectionClient {

        public MediaScanCallback(Context context, Handler handler, int resultWhat, int resultArg,
                        String filePath, String mimeType) {
            super();
            this.context = context;
            this.filePath = filePath;
            this.mimeType = mimeType;
            this.resultHandler = handler;
            this.resultWhat = resultWhat;
            this.resultArg = resultArg;
            this.mediaScannerConnection = new MediaScannerConnection(this.context, this);
            long start = System.currentTimeMillis();
            // connect only starts the binding; the scan waits for onMediaScannerConnected.
            mediaScannerConnection.connect();
            logger.debug("connect spend time is " + (System.currentTimeMillis() - start));
        }

        @Override
        public void onMediaScannerConnected() {
            this.mediaScannerConnection.scanFile(filePath, mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            BcrApplication.logger.debug("return the registered uri:("+uri+",path:"+path+")");
            if (resultHandler != null) {
                // Sends what=resultWhat, arg1=resultArg, arg2=0 and obj set to the uri, which is
                // null when the scan failed.
                resultHandler.obtainMessage(resultWhat, resultArg, 0, uri).sendToTarget();
            }
            // Disconnecting and clearing the references keeps the context and handler from being
            // held after the scan.
            this.mediaScannerConnection.disconnect();
            this.mediaScannerConnection = null;
            this.context = null;
            this.resultHandler = null;
        }


        private Context context;
        private String filePath;
        private String mimeType;
        private Handler resultHandler;
        private int resultWhat;
        private int resultArg;
        private MediaScannerConnection mediaScannerConnection;

    }
    
	@Override
	public boolean hasAllPermissions(String[] permissions) {
		// Returns true when CamCardPolicy.checkPermissions gives any non-null result.
		return CamCardPolicy.checkPermissions(permissions) != null;
	}

	public String getPackageBase() {
		return "com.pelrofen.camcard";
	}
	
	@Override
	public String getServerUrl(){
		// The three environments map to sandbox, pre-release and production, with values 0 and 3
		// both taking the production address.
		if(getServerEnv() == 1){
			return "https://api-sandbox.service.example/user/operating/get_app_by_uid?";
		}else if(getServerEnv() == 2){
			return "https://api-pre.service.example/user/operating/get_app_by_uid?";
		}else{
			return "https://api.service.example/user/operating/get_app_by_uid?";
		}
		
	}
	
	public String getNullString(){
		return null;
	}
	
	public String getExtraString(){
		return null;
	}
	
	public int getNoValue(){
		return -1;
	}

	// ValueRangeProvider: the application has no range of its own.
	@Override
	public int getStartValue(){
		// Both ends of the range are getNoValue, -1.
		return getNoValue();
	}

	@Override
	public int getEndValue(){
		return getNoValue();
	}

	public int getProductType(){
		// -1 here, so the partner string built in onCreate is "full".
		return -1;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}

	@Override
	public SharedCardUrl createSharedCardUrl(Context context, ArrayList<Long> files) {
		ArrayList<String> vcfIds = new ArrayList<String>();
		// Cards without a sync id are skipped, and each remaining id becomes "<sync id>.vcf". An
		// empty list still goes to the share call.
		for (Long id : files) {
			String syncCid = CloudUtil.getSyncCid(context, id);
			if (!TextUtils.isEmpty(syncCid))
				vcfIds.add(syncCid + ".vcf");
		}
		return CardServiceApi.createSharedCardUrl(vcfIds, null, getAppKey());
	}

	@Override
	public int getMatchLevel(float score, String bitmapPath1, String bitmapPath2, int type) {
		// The arguments go to compressImage unchanged and in order: score, both paths and type.
		return compressImage(score, bitmapPath1, bitmapPath2, type);
	}

	/**
	 * The store product id of the premium guide's purchase (first-launch guide, VIP guide). The
	 * store's product catalogue is not part of this tree, so this returns null: the callers then
	 * show their load error and open no purchase.
	 */
	public String getPurchaseInfo() {
		return null;
	}

	/**
	 * The built-in product id of the guide's subscription, with or without the free trial. No
	 * product catalogue stands in this tree: returns null, and the guide then has no product to buy.
	 */
	public String getLocalProductId(boolean withTrial) {
		return null;
	}

	/** The product id of the new-user offer; null, as {@link #getPurchaseInfo()}. */
	public String getVipProductId() {
		return null;
	}

	/** The product id of the channel's premium offer; null, as {@link #getPurchaseInfo()}. */
	public String getChannelName() {
		return null;
	}

	@Override
	public String getCountryCode(Context context) {
		String countryCode = null;
		long targetId = Util.getMyCardId( context );
		// A missing own card, with an id of 0 or less, gives null.
		if(targetId > 0) {
			Uri personUri = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, targetId);
			// The mimetype-1 rows of the own card are read primary first. The first non-empty
			// data1 is the answer.
			Cursor cursor = context.getContentResolver().query(personUri,
					new String[]{"data1"}, "content_mimetype=1", null, "is_primary DESC");
			if(cursor != null) {
				while(cursor.moveToNext()) {
					String no = cursor.getString(0);
					if(!TextUtils.isEmpty(no)) {
						countryCode = no;
						break;
					}
				}
				cursor.close();
			}
		}
		return countryCode;
	}
	
	@Override
	public ECardCompanyInfo getCompanyInfo(Context context) {
		ECardCompanyInfo info = null;
		long targetId = Util.getMyCardId( context );
		if(targetId > 0) {
			// 获取默认的公司名称和公司ID
			Uri personUri = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, targetId);
			Cursor cursor = context.getContentResolver().query(personUri, null, "content_mimetype=4", null, "is_primary DESC");
			if(cursor != null) {
				ArrayList<ECardCompanyInfo> targets = new ArrayList<ECardCompanyInfo>();
				while(cursor.moveToNext()) { 
					String companyId = cursor.getString(cursor.getColumnIndex("data13"));
					String recognizeCompanyId = cursor.getString(cursor.getColumnIndex("data14"));
					int targetIndicator = cursor.getInt(cursor.getColumnIndex("data16"));
					
					// Rows are skipped only when they have both a company id and a recognized
					// company id and data16 is not 1.
					if(!TextUtils.isEmpty(companyId) && 
						(!TextUtils.isEmpty(recognizeCompanyId) || targetIndicator == 1) && targetIndicator != 1) {
						continue;
					}
					String dataAddr = cursor.getString(cursor.getColumnIndex("data4"));
					String companyName = cursor.getString(cursor.getColumnIndex("data6"));
					String dept = cursor.getString(cursor.getColumnIndex("data8"));
					String jobtitle = cursor.getString(cursor.getColumnIndex("data9"));
					ECardCompanyInfo row = new ECardCompanyInfo(dept, jobtitle, companyName, "", dataAddr, "", targetIndicator, companyId, recognizeCompanyId);
					targets.add(row);
				}
				cursor.close();
				// The first kept row with a company id is returned; without one, the first kept
				// row; with no kept rows, null.
				for(ECardCompanyInfo item : targets) {
					if(!TextUtils.isEmpty(item.company_id)) {
						info = item;
						break;
					}
				}
				if(info == null && targets.size() > 0)
					info = targets.get(0);
				return info;
			}
		}
		return info;
	}
	
	public void gotoCompanyPage(Context context, String companyId) {
		// The context must be an AppCompatActivity; any other context makes the cast throw.
		MeProfileFragment.gotoCompany( (AppCompatActivity) context, companyId );
	}

	public boolean checkActivity( Activity activity, boolean byResume ) {
	    return checkActivity( activity, byResume, false );
	}
	
	public boolean checkActivity( Activity activity, boolean byResume, boolean forceRequest ) {
	    // Always false in this class; both overloads end here.
	    return false;
	}

	@Override
	public int getMemberCount(long groupId) {
		return Util.getGroupMemberCount( groupId, this );
	}

	public boolean isAnonymousAccount(Context context) {
		return Util.isAnonymousUser(context);
	}

	/**
	 * Holds the application context, not the activity, for the delayed account-data work. Its run
	 * starts FixAccountDataRunnable on a new thread and passes itself.
	 */
	class Fix41BugRunnable implements Runnable {
        public Fix41BugRunnable( Context context ) {
            super();
            this.context = context.getApplicationContext();
        }

        @Override
        public void run() {
            new Thread( new FixAccountDataRunnable( this) ).start();
        }

        public Context context;

    }

    public void handleNotification( final Notification notification ) {
        // TYPE_NOTI is ignored. TYPE_POP is queued and signals pendingMessage, TYPE_REGISTER is
        // stored as a login message as a title and body pair, and other types are dropped.
        if ( notification.getNotificationType() != Notification.TYPE_NOTI ) {
            if ( notification.getNotificationType() == Notification.TYPE_POP ) {

                mNotifications.add( notification );
                if ( pendingMessage != null )
                    pendingMessage.sendToTarget();
            } else if ( notification.getNotificationType() != Notification.TYPE_AR
                    && notification.getNotificationType() == Notification.TYPE_REGISTER ) {
                MessageUtil.saveLoginMessage( this, new KeyValuePair( notification.getTitle(),
                        notification.getBody() ) );
            }
        }
    }
	
	public String getNameByUid( String uid ) {
        return null;
    }
	
    public void setReceiveNotify(boolean isReceiveNotify) {
    }
    
    public void onActivityReady( Activity activity ) {
    }
    
    public void setBeautyMode(boolean isBeautyMode) {
    }
    
    public void refresh() {
    }

    @Override
    public void queryExchangeStatus(Context context, List<String> userIds,
            ChatHelper.ExchangeStatusListener listener) {
        // The status query runs on a new thread each call, and the listener is told from there.
        new Thread( new ExchangeStatusTask( userIds, context, listener ) ).start();
    }

    public boolean shareParcelables(ArrayList<Parcelable> parcelables,
            Activity activity) {
        return false;
    }
    
    @Override
    public IndustryList getIndustryList() {
        IndustryList industryList = null;
        try {
            // The cached list is used when its code is 0 and it holds a list. Otherwise, or when
            // reading throws, the list stored by IndustryCache is loaded.
            industryList = CompanyCacheUtil.getIndustryList( this );
            Util.d( "BcrApplication", "loadIndustry list = " + industryList );
            if ( industryList == null || industryList.code != 0 || industryList.getIndustryList() == null ) {
                industryList = IndustryCache.loadIndustryList( this );
            }
        } catch ( Exception e ) {
            e.printStackTrace();
            industryList = IndustryCache.loadIndustryList( this );
        }
        return industryList;
    }
    
    @Override
    public ContactInfo getContactInfo(long luid) {
        return ECardSyncHelper.loadContactInfo( this, luid );
    }
    
    @Override
    public ContactInfo newContactInfo(long contactId) {
        return CloudUtil.buildContactInfo( this, contactId );
    }
    
    @Override
    public void openUrl(Context context, String url) {
        WebViewActivity.startWithMoreMenu( context, ShareUrls.getMsgInfoUrl( url ), true );
    }
    
    @Override
    public boolean isFriend(long luid, Context context) {
        // Integer division keeps only the values 1000 to 1009: 1003 / 10 = 100 gives true, 1010 /
        // 10 = 101 gives false.
        return Util.getRecognizeState( luid, context ) / 10 == 100;
    }
    
    @Override
    public boolean isGroupMember(String accountUid, Context context) {
        // A member is a user whose account id maps to a local card id above 0.
        return ECardSyncHelper.getCardIdByEcardId( context, accountUid ) > 0L;
    }
    
    @Override
    public String resolveUrl(String maybeUrl) {
        // Gives Util's sort string for the text, not a resolved url.
        return Util.getSortString( maybeUrl, false );
    }
    
    public String getDisplayLocalId() {
        return getAccountToken();
    }
    
    @Override
    public boolean hasCard(long luid) {
        return CloudUtil.hasCard( this, luid );
    }
    
    public String getSummaryByName(long nameId) {
        return ECardSyncHelper.getPrimaryCompanyName( this, nameId );
    }
    
    @Override
    public BackgroundWorkService.Job createJob(int jobId, JSONObject jobParams) {
        return CloudUtil.createInfoFlowJob( jobId, jobParams );
    }

    @Override
    public void uploadEvents(List<EventEntity> events, Context context) {
        CloudUtil.sendEvents(context, events);
    }

    @Override
    public Activity getTopActivity() {
        return getCurrentActivity();
    }

    @Override
    public void onResult(int code, Object data, boolean handled) {
        // A resumed screen that implements ResultCallback gets every result. Otherwise only an
        // unhandled code 5200 leaves a mark in the preferences.
        if ( getCurrentActivity() != null && getCurrentActivity() instanceof ResultCallback ) {
            ( (ResultCallback) getCurrentActivity() ).onResult( code, data, handled );
        } else if ( code == 5200 && !handled ) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences( this ).edit();
            editor.putBoolean( "KEY_NEED_UPDATE_INFO_FLOW_LIST_FRAGMENT_BY_TAG", true );
            editor.commit();
        }
    }

    public long getCardIdBySyncCid(Context context, String syncCid) {
        long cardId = -1L;
        // An empty sync id, or one with no matching card, gives -1; with several matches, the
        // first row wins.
        if ( TextUtils.isEmpty( syncCid ) ) {
            return -1L;
        }
        Cursor cursor = context.getContentResolver().query( ProviderSyncHelper.CardsColumns.CONTENT_URI,
                new String[]{ "_id" }, "sync_cid=?", new String[]{ syncCid }, null );
        if ( cursor != null ) {
            if ( cursor.moveToFirst() ) {
                cardId = cursor.getLong( 0 );
            }
            cursor.close();
        }
        return cardId;
    }

    public static void showCompanyInfo( Activity activity, FragmentManager fm, String accountUid ) {
        showCompanyInfo( activity, fm, accountUid, (CompanySearchResultFragment.UrlProvider) null );
    }

    public static void showCompanyInfo( Activity activity, FragmentManager fm, String accountUid,
            CompanySearchResultFragment.UrlProvider urlProvider ) {

        // Opens a login-only pre-operation dialog from type 12. It returns the uid and lets the
        // CompanyInfoCallback handle the result.
        PreOperationDialogFragment fragment = PreOperationDialogFragment.newInstance(new CompanyInfoCallback( accountUid, urlProvider, activity ));
        fragment.setFromType( 12 );

        Bundle arguments = new Bundle();
        arguments.putBoolean( "EXTRA_ACTION_ONLY_LOGIN", true );
        arguments.putString( "EXTRA_ACTION_RETURN", accountUid );
        arguments.putBoolean( "EXTRA_ACTION_INTERCEPT_BY_LISTENER", true );
        fragment.setArguments( arguments );

        // A failed show, for example after the screen saved its state, is logged and nothing
        // opens.
        try {
            fragment.show( fm, "BcrApplication_PreOperationDialogFragment_go2CompanyInfo" );
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    @Override
    public void openChatPageWithExtras(AppCompatActivity activity,
            String otherId, String companyId, String fromType) {
        // With a company id, the built request url goes to openChatPage as the uid. Without one,
        // the company page of otherId opens.
        if ( !TextUtils.isEmpty( companyId ) ) {
            openChatPage( activity,
                    EnterpriseInfoApi.getInstance().buildRequestUrl( companyId, CloudUtil.getUdid( activity ), fromType, null ) );
        } else {
            MeProfileFragment.gotoCompany( activity, otherId );
        }
    }
    
    @Override
    public void closeDiscovery(Activity activity) {
        if ( activity instanceof MainActivity ) {
            ( (MainActivity)activity ).hideDiscovery();
        }
    }

    @Override
    public void openChatPage(AppCompatActivity activity, String accountUid) {
        // The uid passes through the login-only dialog and reaches CompanyInfoCallback as its
        // return value.
        showCompanyInfo( activity, activity.getSupportFragmentManager(), accountUid );
    }

    @Override
    public void openSearchResult(FragmentActivity activity, String searchText,
            CompanySearchResultFragment.UrlProvider urlProvider) {
        showCompanyInfo( activity, activity.getSupportFragmentManager(), searchText, urlProvider );
    }

    @Override
    public void openCompanyDetail(FragmentActivity activity,
            CheckSearchResult.Data.InnerData.CheckSearchCompanyInfo companyInfo, String keyword) {
        // The online-search url carries the company id, the device udid, "onlineSearch" and the
        // keyword.
        String companyApiId = EnterpriseInfoApi.getInstance()
                .buildRequestUrl( companyInfo.id, CloudUtil.getUdid( activity ), "onlineSearch", keyword );
        showCompanyInfo( activity, activity.getSupportFragmentManager(), companyApiId );
    }
    
    @Override
    public void openDiscoveryPage(Activity activity) {
        // CLEAR_TOP brings the existing main screen forward and tells it to switch to the exchange
        // fragment.
        Intent intent = new Intent( activity, MainActivity.class );
        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        intent.putExtra( "intent_switch_2_fragment", R.id.fragment_exchange );
        activity.startActivity( intent );
    }
    
    @Override
    public void detachFragment(Fragment fragment) {
        FragmentActivity activity = fragment.getActivity();
        // Anonymous users with a saved account name go to the login screen from 109 (request 257).
        // Without a name they go to the login screen when password login is on, and otherwise to
        // the code login with what=2 (request 258). Registered users go to the code login with
        // what=1 (request 256).
        if ( Util.isAnonymousUser( activity ) ) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( activity );
            String accountName = sp.getString( "KEY_ACCOUNT_NAME", null );
            if ( !TextUtils.isEmpty( accountName ) ) {
                LogAgent2.logEvent(100907);
                Intent intent = new Intent( activity, LoginAccountActivity.class );
                intent.putExtra( "LoginAccountFragment.Login_from", 109 );
                fragment.startActivityForResult( intent, 257 );
            } else {
                if ( AppConfig.getInstance().isPasswordLoginEnabled() ) {
                    Intent intent = AppUtils.intentWithIntExtra( activity, LoginAccountActivity.class, "LoginAccountFragment.Login_from", 109);
                    fragment.startActivityForResult( intent, 257 );
                } else {
                    LogAgent2.logEvent(100905);
                    Intent intent = new Intent( activity, VerifyCodeLoginActivity.class );
                    intent.putExtra( "EXTRA_REQ_WHAT", 2 );
                    fragment.startActivityForResult( intent, 258 );
                }
            }
        } else {
            LogAgent2.logEvent(100903);
            Intent intent = new Intent( activity, VerifyCodeLoginActivity.class );
            intent.putExtra( "EXTRA_REQ_WHAT", 1 );
            fragment.startActivityForResult( intent, 256 );
        }
    }
    
    @Override
    public void attachFragment(Fragment fragment) {
        // A saved account name or password login opens the login screen from 110 (request 259);
        // otherwise the code login with what=4 opens (request 260).
        FragmentActivity activity = fragment.getActivity();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( activity );
        String accountName = sp.getString( "KEY_ACCOUNT_NAME", null );
        if ( !TextUtils.isEmpty( accountName ) ) {
            Intent intent = AppUtils.intentWithIntExtra( activity, LoginAccountActivity.class, "LoginAccountFragment.Login_from", 110);
            fragment.startActivityForResult( intent, 259 );
        } else {
            if ( AppConfig.getInstance().isPasswordLoginEnabled() ) {
                Intent intent = AppUtils.intentWithIntExtra( activity, LoginAccountActivity.class, "LoginAccountFragment.Login_from", 110);
                fragment.startActivityForResult( intent, 259 );
            } else {
                Intent intent = AppUtils.intentWithIntExtra( activity, VerifyCodeLoginActivity.class, "EXTRA_REQ_WHAT", 4);
                fragment.startActivityForResult( intent, 260 );
            }
        }
    }
    
    @Override
    public void requestConfirmActivity(FragmentActivity activity, DialogCallback callback) {

        // Both confirm overloads open a pre-operation dialog from type 9 that hands its answer to
        // the discovery callback.
        PreOperationDialogFragment fragment = PreOperationDialogFragment.newInstance( new DiscoveryCallbackAdapter(this, callback) );
        fragment.setFromType( 9 );

        fragment.show( activity.getSupportFragmentManager(), "BcrApplication_PreOperationDialogFragment" );
    }
    
    @Override
    public void requestConfirm(Fragment fragment, DialogCallback callback) {

        PreOperationDialogFragment mDlg = PreOperationDialogFragment.newInstance(new DiscoveryCallbackAdapter(this, callback));
        mDlg.setFromType( 9 );

        mDlg.show( fragment.getFragmentManager(), "BcrApplication_PreOperationDialogFragment" );
    }
    
    @Override
    public void showFragmentDialog(Activity activity, FragmentManager fm,
            String companyId, String fromType) {
        CostDialogFragment.show2( activity, fm, companyId, fromType );
    }

    @Override
    public void handlePrivateMessage(ReceiverPrivateMsgEntity.Data data) {
        if ( data != null ) {
            // Finds the stored type-11 message that repeats this one: the first item of its JSON
            // must match from_uid, msg_id and msg_group_id.
            Cursor cursor = getContentResolver().query( MessageContract.CONTENT_URI,
                    new String[]{ "_id", "msg_id", "status", "data1" }, "type=?", new String[]{ "11" }, null );
            if ( cursor != null ) {
                int idIndex = cursor.getColumnIndex( "_id" );
                int msgIdIndex = cursor.getColumnIndex( "msg_id" );
                int statusIndex = cursor.getColumnIndex( "status" );
                int dataIndex = cursor.getColumnIndex( "data1" );
                while ( cursor.moveToNext() ) {
                    String json = cursor.getString( dataIndex );
                    // Rows without JSON, with bad JSON or with a different first item are passed
                    // over.
                    if ( TextUtils.isEmpty( json ) ) {
                        continue;
                    }
                    try {
                        ReceiverPrivateMsgEntity.Data[] items = new ReceiverPrivateMsgEntity( new JSONObject( json ) ).data;
                        if ( items == null || items.length <= 0 ) {
                            continue;
                        }
                        ReceiverPrivateMsgEntity.Data item = items[0];
                        if ( item == null || !TextUtils.equals( data.from_uid, item.from_uid )
                                || !TextUtils.equals( data.msg_id, item.msg_id )
                                || !TextUtils.equals( data.msg_group_id, item.msg_group_id ) ) {
                            continue;
                        }
                        long id = cursor.getLong( idIndex );
                        int status = cursor.getInt( statusIndex );
                        // Only the first matching row is deleted. An unread one, with status 0,
                        // also updates the unread state by its msg_id, and then the loop stops.
                        getContentResolver().delete( MessageContract.CONTENT_URI, "_id=" + id, null );
                        // an unread message also updates the unread state
                        if ( status == 0 ) {
                            CardUpdateHelper.updateUnread( this, cursor.getString( msgIdIndex ) );
                        }
                    } catch ( JSONException e ) {
                        e.printStackTrace();
                        continue;
                    }
                    break;
                }
                cursor.close();
            }
        }
    }

    @Override
    public long insertContact(VCardEntry entry, ContentResolver resolver, String vcfPath) {
        // A null entry gives -1 before the file is opened.
        if ( entry == null )
            return -1;
        FileInputStream is = null;
        try {
            is = new FileInputStream( vcfPath );
            // The file is AES/CBC data without padding. After the first 8 decrypted bytes are
            // dropped, the rest is read as a zip.
            SecretKeySpec key = new SecretKeySpec( PathConstants.keyBytes, "AES" );
            Cipher cipher = Cipher.getInstance( "AES/CBC/NoPadding" );
            cipher.init( Cipher.DECRYPT_MODE, key, new IvParameterSpec( PathConstants.zeroBytes ) );
            CipherInputStream cis = new CipherInputStream( is, cipher );

            // Drop first 8 byte
            for ( int i = 0; i < 8; i++ ) {
                cis.read();
            }

            ZipInputStream zipIs = new ZipInputStream( cis );
            ZipEntry ze;
            while ( ( ze = zipIs.getNextEntry() ) != null ) {
                String filename = ze.getName();
                // An entry name containing ".." stops everything with -1 before any file is
                // written for it.
                if ( filename.contains( ".." ) )
                    return -1;

                logger.debug( "unZipFolder fileName=" + filename );

                // Each entry is written to tmpDir under its own name, replacing any file of that
                // name.
                FileOutputStream fileoutputstream = new FileOutputStream( PathConstants.tmpDir + filename );

                byte[] buf = new byte[1024];
                int readLen = 0;
                try {
                    while ( ( readLen = zipIs.read( buf ) ) != -1 ) {
                        fileoutputstream.write( buf, 0, readLen );
                    }
                } catch ( Exception ex ) {
                    ex.printStackTrace();
                } finally {
                    fileoutputstream.close();
                }
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        } finally {
            try {
                if ( is != null )
                    is.close();
            } catch ( IOException e ) {
                e.printStackTrace();
            }
        }
        ContactInfo2 ci = new ContactInfo2();
        // The entry's card photo, back photo and template go into ci's phone, email and source
        // fields, as ContactInfo2 names them.
        ci.phone = entry.getCardPhoto();
        ci.email = entry.getBackPhoto();
        ci.source = entry.getCardTemplate();
        long targetId = UnZipCardFileActivity.importCard( this, entry, ci, null, null, 24, -1L, false, false );
        
        // Notify data change
        ProviderSyncHelper.requestAutoSync(this);
        return targetId;
    }

    @Override
    public Fragment createFragment(int type, int subType) {
        // 0 gives the friend card list and 2 the two-item chooser. 1 gives a pre-operation dialog
        // with subType as the IM action, which needs only a login for subTypes 3, 4 and 6. Any
        // other type gives null.
        if ( type == 0 ) {
            return new FriendCardsListFragment();
        }
        if ( type == 1 ) {
            PreOperationDialogFragment fragment = new PreOperationDialogFragment();
            fragment.setFromType( 1 );
            fragment.setImActionId( subType );
            fragment.setOnlyNeedLogin( subType == 3 || subType == 4 || subType == 6 );
            return fragment;
        }
        if ( type == 2 ) {
            return new ChooseDoubleItemDialogFragment();
        }
        return null;
    }

    @Override
    public String getContactDisplayName(Context context, BaseContactItem item) {
        return item.name;
    }

    @Override
    public Intent getJumpIntent(Context context, Const.Enum_Jump_Intent jumpIntent) {
        // Each jump kind maps to one screen; the short card opens the card view with
        // EXTRA_IS_SHORTCARD_TYPE. An unlisted kind gives null.
        return jumpIntent == Const.Enum_Jump_Intent.ROOMIN ? new Intent( context, RoomExchangeInputPWActivity.class )
                : jumpIntent == Const.Enum_Jump_Intent.SEARCH_COMPANY ? new Intent( context, SearchCompanyActivity.class )
                : jumpIntent == Const.Enum_Jump_Intent.ZMXY_CREDIT ? new Intent( context, ZmCreditActivity.class )
                : jumpIntent == Const.Enum_Jump_Intent.NETWORK_ERROR ? new Intent( context, NetworkErrorActivity.class )
                : jumpIntent == Const.Enum_Jump_Intent.SHORT_CARD
                ? AppUtils.intentWithBooleanExtra( context, CardViewFragment.Activity.class, "EXTRA_IS_SHORTCARD_TYPE", true )
                : jumpIntent == Const.Enum_Jump_Intent.NEW_CARD_UPDATE_HISTORY
                ? new Intent( context, NewCardUpdateHistoryActivity.class )
                : jumpIntent == Const.Enum_Jump_Intent.RELATED_COMPANES ? new Intent( context, RelatedCompanesActivity.class )
                : null;
    }

    @Override
    public String getNameByCardId(long cardId) {
        // Null when the card has no contact info.
        ContactInfo info = getContactInfo( cardId );
        return info != null ? info.getName() : null;
    }

    @Override
    public void removeTags(ArrayList<String> uids) {
        // Removes every given uid, repeats included, from the stored tag list, then writes the
        // list back.
        ArrayList<String> tags = loadTags();
        tags.removeAll( uids );
        saveTags( tags );
    }

    @Override
    public long parseId(String valueWithElement) {
        return ContactSyncUtil.decodeId( valueWithElement );
    }

    @Override
    public String getAvatarUrl(String uid) {
        return ECardSyncHelper.encodeIds( getAppKey(), uid );
    }

    @Override
    public String getSessionId(Context context) {
        String sessionId = null;
        long targetId = Util.getMyCardId( context );
        // Works only for an existing own card; otherwise the result is null.
        if(targetId > 0) {
            Uri personUri = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, targetId);
            Cursor cursor = context.getContentResolver().query(personUri, 
                    null , "content_mimetype IN (2,5)", null, "is_primary DESC");
            if(cursor != null) {
                // The phone and email rows of the own card are read primary first.
                CardInfoData cardData = ECardSyncHelper.buildCardFromCursor(context, cursor, false);
                cursor.close();
                if(cardData != null) {
                    ArrayList<PhoneData> phones = cardData.getPhones();
                    if(phones.size() > 0) {
                        // prefer a mobile number
                        for(PhoneData data : phones) {
                            // Both branches take a phone of subtype 2. A non-empty one ends the
                            // loop; an empty one is passed over and later replaced by a fallback.
                            if(data.isECard()) {
                                if(data.getSubType() == 2) {
                                    sessionId = data.getValue();
                                    if(!TextUtils.isEmpty(sessionId))
                                        break;
                                }
                            } else {
                                if(data.getSubType() == 2) {
                                    sessionId = data.getValue();
                                    if(!TextUtils.isEmpty(sessionId))
                                        break;
                                }
                            }
                        }
                    }
                    // Next comes the first email, then the first phone of any type. A card without
                    // either gives null.
                    if(TextUtils.isEmpty(sessionId)) {
                        ArrayList<EmailData> emails = cardData.getEmails();
                        if(emails.size() > 0)
                            sessionId = emails.get(0).getValue();
                    }
                    if(TextUtils.isEmpty(sessionId) && phones.size() > 0)
                        sessionId = phones.get(0).getValue();
                }
            }
        }
        return sessionId;
    }

    @Override
    public long getCardIdBySyncCids(List<String> sids) {
        return CloudUtil.findCardIdBySyncCids( this, sids );
    }

    @Override
    public void shareText(Context context, String text) {
        // Deletes the assistant entries whose data2 equals the given text.
        AssistantUtil.deleteByData2( context, text );
    }

    @Override
    public String getInitial(String name) {
        // An empty or null name gives "#". Otherwise the first character of the sort string is
        // uppercased, so a sort string starting with "w" gives "W". An empty sort string is
        // returned as it is.
        if ( TextUtils.isEmpty( name ) ) {
            return "#";
        }
        String sortString = Util.getSortString( name, true );
        return sortString.length() > 0 ? sortString.substring( 0, 1 ).toUpperCase() : sortString;
    }

    @Override
    public Bitmap createQrCode(String content) {
        return QREngine.encodeToBitmap( content );
    }

    public String getInfoFlowCacheKey() {
        // The info-flow cache is keyed by the account uid through getAccountId.
        return getAccountId();
    }

    @Override
    public String getCachePath() {
        return InfoFlowCacheManager.getInstance().getUnsendCachePath();
    }

    public String getVersionType() {
        return "normal";
    }

    public void handleSecretaryMessage(BaseMessage msg) {
        // Only type 54 with the delete mark opens the break-relation dialog, on the UI thread of
        // the resumed screen; with no screen resumed, nothing is shown.
        if ( msg.getType() == 54 ) {
            SecretaryNotifyMessage notifyMsg = (SecretaryNotifyMessage)msg;
            if (notifyMsg.isDelete()) {
                Activity activity = mCurrentActivity;
                if (activity != null) {
                    activity.runOnUiThread( new BreakRelationDialogRunnable( this, notifyMsg ) );
                }
            }
        }
    }

    public void openChatFromNotification(String accountUid, Intent intent) {
        // The chat opens only while a screen is resumed; the runnable goes to the main thread
        // through mHandler.
        if ( mCurrentActivity != null ) {
            mHandler.post( new ChatNotificationRunnable( this, accountUid, intent ) );
        }
    }

    @Override
    public void searchCompany(AppCompatActivity activity, String keyword) {
        Intent intent = AppUtils.intentWithStringExtra( activity, SearchCompanyActivity.class, "EXTRA_KEYWORD_SEARCH", keyword );
        intent.putExtra( "EXTAR_SEARCH_COMPANY_FROM", "online_search_msg" );
        // The application context has no task of its own, so NEW_TASK is needed to start a screen
        // from it.
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        startActivity( intent );
    }
    
    public void setPendingMessage( Message msg ) {
        pendingMessage = msg;
    }
    
	public String getTianShuUserToken() {
		return mMessageManager.getAvailableToken();
	}

	public void onSyncRequest() {
	    // The download runs through the ECardSync instance of the application context.
	    ECardSync.getInstance( getApplicationContext() ).startDownload();
	}

	public void removeCardUpdates(List<String> ids) {
        // The removal runs on a new thread each call.
        new Thread( new RemoveCardUpdatesTask( this, ids) ).start();
	}

	@Override
	public String getLocalUserName() {
		// The client app id serves as the local user name.
		return clientAppId;
	}

	public String getClientAppId() {
	    if ( clientIdentity == null ) {
	        clientIdentity = getAppId() + "@" + getString( R.string.app_version );
	    }
	    return clientIdentity;
	}

	@Override
	public void viewCard(long contactId) {
		// viewCard passes -1, so the card opens with a plain start; viewCardForResult passes the
		// caller's request code.
		startCardView( contactId, true, -1 );
	}

	@Override
	public void viewCardForResult(long contactId, int requestCode) {
		startCardView( contactId, true, requestCode );
	}

	public void startCardView(long contactId, boolean animate, int requestCode) {
		Intent intent = new Intent( getCurrentActivity(), CardViewFragment.Activity.class );
		intent.putExtra( "contact_id", contactId );
		if ( !animate ) {
			intent.addFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
		}
		// Only a request code above 0 starts the screen for a result, and the result goes to the
		// current screen.
		if ( requestCode > 0 ) {
			getCurrentActivity().startActivityForResult( intent, requestCode );
		} else {
			getCurrentActivity().startActivity( intent );
		}
	}

	public void syncContact(String uid, int type) {
		// 0 syncs the local card now. 1 deletes the broken relation on a new thread. Other types
		// do nothing.
		if ( type == 0 ) {
			ECardSyncHelper.syncLocalCard( this, uid );
		} else if ( type == 1 ) {
			new Thread( new BreakRelationDeleteTask( this, uid ) ).start();
		}
	}

	@Override
	public int getErrorCode(int index) {
		// Indexes 0 to 3 pick the card holder, notification, exchange and me fragments; any other
		// index gives -1.
		if ( index == 0 )
			return R.id.fragment_cardholder;
		else if ( index == 1 )
			return R.id.fragment_notification;
		else if ( index == 2 )
			return R.id.fragment_exchange;
		else if ( index == 3 )
			return R.id.fragment_me;
		else
			return -1;
	}

    @Override
    public void handleNotification( NotificationList.NotifiMsg msg ) {
        // Every chat notification goes through the exchange-complete handling.
        handleExchangeCompleteMsg( msg );
    }

    @Override
    public void handleExchangeCompleteMsg( NotificationList.NotifiMsg msg ) {
        // Only type 9 is handled. The assistant entries of the peer's uid are deleted first.
        if ( msg != null && msg.type == 9 ) {
            ExchangeCompleteMsg excMsg = new ExchangeCompleteMsg( msg.getContent() );
            AssistantUtil.deleteByData2( BcrApplication.this, excMsg.uid );
            AppUtils
                    .logBuilder(
                            new StringBuilder().append( "onIMNotification from_type>>>" ).append(
                                    excMsg.from_type ).append( ", uid>>>" )
                                    .append( excMsg.uid ).append( ", vcf_id>>>" )
                                    .append( excMsg.vcf_id ).append( ", id>>>" ), excMsg.id,
                            "BcrApplication" );
            // From types other than 1 and 2 go to ExchangeCompleteRunnable. Types 1 and 2 add the
            // peer's card through ExchangeCompleteTask when a vcf id came, passing the notice
            // time.
            if ( excMsg.from_type != 1 && excMsg.from_type != 2 ) {
                new Thread(
                        new ExchangeCompleteRunnable( BcrApplication.this, excMsg, msg ) ).start();
            } else if ( !TextUtils.isEmpty( excMsg.vcf_id ) ) {
                // 二维码交换回复，自动添加对方名片。
                long notifyTime = msg.time;
                new Thread( new ExchangeCompleteTask( BcrApplication.this, excMsg, notifyTime ) ).start();
            }

            // 推荐uid或者id
            if ( !TextUtils.isEmpty( excMsg.id ) ) {
                Activity activity = mCurrentActivity;
                if ( activity != null && activity instanceof NewCardsActivity )
                    ( (NewCardsActivity) activity ).updateExchangeStatus( excMsg.uid,
                            excMsg.id );
                else {
                    if ( !TextUtils.isEmpty( excMsg.uid ) )
                        ChatHelper.removeRecommendByUid( getApplicationContext(), excMsg.uid );
                    else
                        ChatHelper.removeRecommendById(BcrApplication.this, excMsg.id);
                }
                // 忽略这条推荐
                ConnectionApi.getInstance().ignoreRecommendation( excMsg.id );
            } else if ( !TextUtils.isEmpty( excMsg.uid ) )
                ChatHelper.removeRecommendByUid( getApplicationContext(), excMsg.uid );

        }

    }

    // Downloads the exchanged card with its images and stores it locally
    void addExchangedCard( ExchangeCompleteMsg msg, long time ) {
        // A card already stored under this sync id only updates the reminder state.
        String syncCid = ChatHelper.parseSyncCid( msg.vcf_id );
        if ( getCardIdBySyncCid( this, syncCid ) > 0L ) {
            ChatHelper.updateRemindState( this, msg.uid, time, msg.isRemind() );
            return;
        }
        String udid = CloudUtil.getUdid( this );
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            TianShuAPI.downloadPersonData( udid, msg.vcf_id, "register", "CamCard", stream );
            // The first parsed vCard is used. An empty parse result throws, which the catch below
            // logs.
            VCardEntry entry = (VCardEntry) VCard.parse( stream.toByteArray() ).get( 0 );
            if ( entry == null ) {
                return;
            }
            // The card keeps the peer's uid, and takes the sync id as its cid when it has none.
            entry.setUid( msg.uid );
            if ( TextUtils.isEmpty( entry.getCid() ) )
                entry.setCid( syncCid );
            String imagePath = null;
            if ( !TextUtils.isEmpty( entry.getCardPhoto() ) ) {
                try {
                    ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
                    TianShuAPI.downloadPersonData( udid, entry.getCardPhoto(), "register", "CamCard_Image", imageStream );
                    byte[] data = imageStream.toByteArray();
                    if ( data != null ) {
                        // Image paths go through resolveChildPath, and a name that would leave the
                        // card image folder is not written.
                        imagePath = resolveChildPath( PathConstants.cardImageDir, entry.getCardPhoto() );
                        if ( imagePath != null ) {
                            Util.writeBytes( data, imagePath );
                        }
                    }
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            }
            if ( !TextUtils.isEmpty( entry.getBackPhoto() ) ) {
                try {
                    ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
                    TianShuAPI.downloadPersonData( udid, entry.getBackPhoto(), "register", "CamCard_Image", imageStream );
                    byte[] data = imageStream.toByteArray();
                    String backPath = resolveChildPath( PathConstants.cardImageDir, entry.getBackPhoto() );
                    if ( data != null && backPath != null ) {
                        Util.writeBytes( data, backPath );
                    }
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            }
            // Checked again after the downloads, so a card stored while they ran is not stored a
            // second time.
            if ( getCardIdBySyncCid( this, syncCid ) > 0L ) {
                ChatHelper.updateRemindState( this, msg.uid, time, msg.isRemind() );
                return;
            }
            long cardId = ContactSyncUtil.saveContactFull( entry, -1L, getContentResolver(), this,
                    Util.RecognizieType.MANUAL, null, false, false );
            if ( cardId > 0L && imagePath != null ) {
                // A thumbnail is made from the front image, loaded at sample size 4 with the
                // entry's angle. It is saved under the thumb folder, and data5 of the card's
                // mimetype-12 row points to it.
                Bitmap bitmap = Util.loadBitmap( imagePath, 4, entry.getAngle() );
                if ( bitmap != null ) {
                    String thumbPath = resolveChildPath( PathConstants.thumbDir, entry.getCardPhoto() );
                    if ( thumbPath == null ) {
                        bitmap.recycle();
                    } else {
                        Bitmap thumb = Util.createThumbnail( this, bitmap );
                        Util.saveBitmap( thumbPath, thumb );
                        bitmap.recycle();
                        thumb.recycle();
                        ContentValues values = new ContentValues();
                        values.put( "data5", thumbPath );
                        Uri uri = ContentUris.withAppendedId( ProviderSyncHelper.ContactsDataColumns.PERSON_URI, cardId );
                        String where = "content_mimetype=12 AND contact_id=" + cardId;
                        getContentResolver().update( uri, values, where, null );
                    }
                }
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        // The reminder state is updated after every path through the try, failures included.
        ChatHelper.updateRemindState( this, msg.uid, time, msg.isRemind() );
    }

    // Returns baseDir + name if it stays inside baseDir, otherwise null
    private static String resolveChildPath( String baseDir, String name ) {
        // For example, base "/x/img/" with name "a.jpg" is accepted, while "../b.jpg" resolves to
        // "/x/b.jpg" and gives null. An empty name resolves to the base itself and gives null too.
        if ( name == null ) {
            return null;
        }
        try {
            String base = new File( baseDir ).getCanonicalPath();
            String target = new File( baseDir + name ).getCanonicalPath();
            // The separator is added before comparing, so a sibling such as "/x/img2/a" does not
            // count as inside "/x/img".
            String prefix = base.endsWith( File.separator ) ? base : base + File.separator;
            if ( target.startsWith( prefix ) ) {
                return baseDir + name;
            }
        } catch ( IOException e ) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
	public void handleExchangeCardMsg(Context context, RequestExchangeCardMsg msg) {
		// The exchange request is stored as an assistant message.
		AssistantUtil.insertCardExchangeMsg( context, msg );
	}

	// DiscoveryHost: the partner id is the account kind (0 anonymous, 1 registered).
	@Override
	public String getPartnerId() {
		return String.valueOf( getPartnerIdValue() );
	}

	@Override
	public String getPackageVersion() {
		return getString( R.string.app_version );
	}

	@Override
	public boolean isLoggedIn(Context context) {
		// Logged in means not anonymous.
		return !isAnonymousAccount( context );
	}

	// ChatCallbacks: the chat module's questions about the account and the card holder.
	@Override
	public String getAccountId() {
		return getAccountKey();
	}

	@Override
	public String getCurrentUserId() {
		return TianShuAPI.getUserInfo().getUserID();
	}

	/** 1 while the chat channel is online. */
	@Override
	public int getStatus() {
		return CCIMPolicy.isOnline() ? 1 : 0;
	}

	@Override
	public long findCardIdByUid(String uid) {
		return ECardSyncHelper.getCardIdByEcardId( this, uid );
	}

	@Override
	public String getSyncCid(long contactId) {
		return CloudUtil.getSyncCid( this, contactId );
	}

	@Override
	public String getSyncCid(String userId) {
		// A user with no local card, with an id of 0 or less, gives null.
		long cardId = findCardIdByUid( userId );
		return cardId > 0 ? getSyncCid( cardId ) : null;
	}

	@Override
	public String getVcard(long contactId) {
		// The vCard is built from the provider with the card's sync id.
		return ContactSyncUtil.buildVCard( contactId, getContentResolver(), getSyncCid( contactId ) );
	}

	/** The card as a vcf file in the temporary folder, for sending with a message. */
	@Override
	public String getCardVcf(long contactId) throws BaseException {
		String vcard = getVcard( contactId );
		// An empty vCard, or a failed write, throws BaseException(-1).
		if ( TextUtils.isEmpty( vcard ) )
			throw new BaseException( -1 );
		// The file name is the contact id, so card 42 is written as tmpDir + "42.vcf", replacing
		// any earlier file.
		String path = PathConstants.tmpDir + contactId + ".vcf";
		FileOutputStream out = null;
		try {
			new File( PathConstants.tmpDir ).mkdirs();
			out = new FileOutputStream( path );
			out.write( vcard.getBytes( "UTF-8" ) );
		} catch ( IOException e ) {
			throw new BaseException( -1 );
		} finally {
			Util.closeQuietly( out );
		}
		return path;
	}

	/** The sync state of the card (0: a card not yet downloaded). */
	@Override
	public int getCardStatus(long contactId) {
		// ContactSyncUtil reads the state.
		return ContactSyncUtil.getSyncState( this, contactId );
	}

	@Override
	public String getCardToken(long contactId) {
		// Gives the session's available token, as getTianShuUserToken does.
		return mMessageManager.getAvailableToken();
	}

	/** The company entries of the card that carry a company id. */
	@Override
	public int getCompanyCardCount(long contactId) {
		int count = 0;
		Uri personUri = ContentUris.withAppendedId( ProviderSyncHelper.ContactsDataColumns.PERSON_URI, contactId );
		// Counts mimetype-4 rows with a non-empty data13; a missing cursor gives 0.
		Cursor cursor = getContentResolver().query( personUri, new String[]{ "data13" },
				"content_mimetype=4 AND data13 IS NOT NULL AND data13<>''", null, null );
		if ( cursor != null ) {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

	@Override
	public int compressImage(float maxLong, String picPath, String compPath, int picSize) {
		// NoteUtil scales the picture file into compPath.
		return NoteUtil.scaleImageFile( maxLong, picPath, compPath, picSize );
	}

	/** Starts the chat channel when a registered account is not online. */
	@Override
	public void checkLoginState() {
		// Registered accounts whose chat channel is offline get the IM channel started; anonymous
		// accounts get nothing.
		if ( !Util.isAnonymousUser( this ) && !CCIMPolicy.isOnline() ) {
			ChannelService.startChannels( this, new String[]{ "IM" } );
		}
	}

	@Override
	public int getRole() {
		return Util.isAnonymousUser( this ) ? 0 : 1;
	}

	@Override
	public boolean checkPermission(long cardId, Activity activity) {
		return !Util.isAnonymousUser( activity );
	}

	@Override
	public void openSession(long sessionId) {
		Activity activity = getCurrentActivity();
		// Without a resumed screen, the application context starts the chat, and the NEW_TASK flag
		// is added because that context has no task.
		Intent intent = new Intent( activity != null ? activity : this, ChatsDetailFragment.Activity.class );
		intent.putExtra( "EXTRA_SESSION_TYPE", 0 );
		intent.putExtra( "EXTRA_SESSION_ID", sessionId );
		if ( activity == null )
			intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		( activity != null ? activity : this ).startActivity( intent );
	}

	@Override
	public void openPrivateMessage(Activity activity, String groupId) {
		WebViewActivity.startWithMoreMenu( activity, ShareUrls.getMsgInfoUrl( groupId ), true );
	}

	/** Marks the system notices of these sequences read in the notice table. */
	@Override
	public void markAsRead(List<String> sequences) {
		ContentValues values = new ContentValues();
		values.put( "status", 1 );
		// Each sequence marks the notice rows whose data1 equals it; an empty list changes
		// nothing.
		for ( String sequence : sequences ) {
			getContentResolver().update( CardContract.Notify.CONTENT_URI, values, "data1=?", new String[]{ sequence } );
		}
	}

	/** Deletes the message list's old copies (msg_id) of these notices; the notices (data1) stay. */
	@Override
	public void deleteByIds(String[] ids) {
		// CardUpdateHelper removes the rows by id.
		CardUpdateHelper.removeByIds( ids );
	}

	@Override
	public void notifyExchangeUpdated(Context context, String peerId) {
		Activity activity = mCurrentActivity;
		// Only an open new-cards screen is updated, once for each type-1000 row of the peer with
		// that row's data2.
		if ( activity instanceof NewCardsActivity ) {
			// the peer's recommendation rows (type 1000: data1 the user, data2 the connection id) move to exchanged
			Cursor c = getContentResolver().query( CardContract.Notify.CONTENT_URI, new String[]{ "data2" },
					"type=1000 AND data1=?", new String[]{ peerId }, null );
			while ( c != null && c.moveToNext() ) {
				( (NewCardsActivity) activity ).updateExchangeStatus( peerId, c.getString( 0 ) );
			}
			if ( c != null ) {
				c.close();
			}
		}
	}

	@Override
	public void showCompanyInfo(AppCompatActivity activity, String companyName, String companyId, String from) {
		// companyName goes in as the other id, which is used when companyId is empty.
		openChatPageWithExtras( activity, companyName, companyId, from );
	}

	@Override
	public String getSessionId() {
		// Reads the own card through the application context.
		return getSessionId( this );
	}

	@Override
	public String getDisplayTime(long time) {
		return ChatHelper.formatTime( getResources(), time, true );
	}

	@Override
	public int getVersion() {
		try {
			// Gives the package's versionCode, or 0 when the package cannot be found.
			return getPackageManager().getPackageInfo( getPackageName(), 0 ).versionCode;
		} catch ( PackageManager.NameNotFoundException e ) {
			return 0;
		}
	}

	@Override
	public Bitmap loadBitmap(String filePath) {
		// BitmapFactory gives null when the file is missing or cannot be decoded.
		return BitmapFactory.decodeFile( filePath );
	}

	@Override
	public boolean isDeleted(long id) {
		// A card counts as deleted when CloudUtil no longer finds it.
		return !hasCard( id );
	}

	@Override
	public void onDeleted(long id) {
		// Both a delete and a status change only ask for an automatic sync.
		ProviderSyncHelper.requestAutoSync( this );
	}

	@Override
	public void onStatusChanged(long id, int status) {
		ProviderSyncHelper.requestAutoSync( this );
	}

	@Override
	public void copyText(Context context, String content) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService( Context.CLIPBOARD_SERVICE );
		// The clip has no label and holds plain text.
		clipboard.setPrimaryClip( ClipData.newPlainText( null, content ) );
	}

	@Override
	public void showErrorMessage(AppCompatActivity activity, String errorMsg) {
		Toast.makeText( activity, errorMsg, Toast.LENGTH_SHORT ).show();
	}

	@Override
	public void clearCache() {
		// Deletes only the files at the top of the cache dir; subfolders and their contents stay.
		File[] files = getCacheDir().listFiles();
		if ( files != null ) {
			for ( File file : files ) {
				if ( file.isFile() )
					file.delete();
			}
		}
	}

	@Override
	public void saveLastPosition(String sessionId, int position) {
		// Kept per session under KEY_LAST_POSITION_ followed by the session id, and written
		// asynchronously by apply.
		PreferenceManager.getDefaultSharedPreferences( this ).edit()
				.putInt( "KEY_LAST_POSITION_" + sessionId, position ).apply();
	}

	// The chat's tags: the chosen user ids, kept in the preferences.
	ArrayList<String> loadTags() {
		// An empty preference splits into one empty string, which is dropped, so no saved tags
		// give an empty list.
		String saved = PreferenceManager.getDefaultSharedPreferences( this ).getString( "KEY_CHAT_TAGS", "" );
		ArrayList<String> tags = new ArrayList<String>();
		for ( String tag : saved.split( "," ) ) {
			if ( !TextUtils.isEmpty( tag ) )
				tags.add( tag );
		}
		return tags;
	}

	@Override
	public void saveTags(ArrayList<String> select) {
		// Joined with commas in list order and written asynchronously.
		PreferenceManager.getDefaultSharedPreferences( this ).edit()
				.putString( "KEY_CHAT_TAGS", TextUtils.join( ",", select ) ).apply();
	}

	@Override
	public long insertTagList(List<String> tagList) {
		// New tags are appended without repeats. With "a,b" saved, inserting ["b","c"] stores
		// "a,b,c" and returns 3.
		ArrayList<String> tags = loadTags();
		for ( String tag : tagList ) {
			if ( !tags.contains( tag ) )
				tags.add( tag );
		}
		saveTags( tags );
		return tags.size();
	}

	public static PostFeatureTask.FeatureTaskState postFeature(byte[] data) {
		return postFeature(data, null);
	}

	/**
	 * A null state is replaced by a new one. The task starts at once, and the state is stored by
	 * its createdAt and returned so the caller can follow it.
	 */
	public static PostFeatureTask.FeatureTaskState postFeature(byte[] data, PostFeatureTask.FeatureTaskState state) {
		try {
			if (state == null)
				state = new PostFeatureTask.FeatureTaskState();
			new PostFeatureTask(data, false, state).start();
			sResultMap.put(state.createdAt, state);
			return state;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static PostFeatureTask.FeatureTaskState postFeature(byte[] data, String path, String angle) {
		return postFeature(data, path, angle, null);
	}

	/**
	 * As above, with the image path and angle also given to the task.
	 */
	public static PostFeatureTask.FeatureTaskState postFeature(byte[] data, String path, String angle, PostFeatureTask.FeatureTaskState state) {
		try {
			if (state == null)
				state = new PostFeatureTask.FeatureTaskState();
			new PostFeatureTask(data, false, state, path, angle).start();
			sResultMap.put(state.createdAt, state);
			return state;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
