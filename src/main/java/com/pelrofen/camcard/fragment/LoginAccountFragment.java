/*
 * Runs the account sign-in screen: it prefills the account field from the current account, launch
 * extras, saved preferences or a default, and checks input before logging in. A password login has
 * two stages. First AccountCheckTask maps the account to a server user id and compares it with the
 * local account, possibly warning about local cards. Then executeLogin starts LoginTask, which
 * signs in, stores the account through switchAccount and starts sync. Third-party results come
 * through onActivityResult and onBindResult, which leave token and profile values in static fields
 * that LoginTask and startFastCreateMyCard read later. sLoginFrom, taken from the launch intent,
 * steers analytics, register extras and the result returned to the caller.
 */
package com.pelrofen.camcard.fragment;


import com.pelrofen.camcard.chat.ChatMediaUtils;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import base.core.config.AppConfig;
import ui.progress.ProgressDialog2;
import base.core.log.LogTagRegistry;
import app.core.security.crypto.PasswordCrypto;

import com.facebook.CallbackManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.pelrofen.BCRLite.R;
import com.pelrofen.advancedaccount.VipAccountManager;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.ContactSyncManager;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardexchange.activitys.FastCreateMyCardActivity;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.discoverymodule.utils.CamCardSchemeUtil;
import com.pelrofen.camcard.entity.EmailSuggestions;
import com.pelrofen.camcard.login.CustomFaceBookLoginButton;
import com.pelrofen.camcard.main.data.MessageContract;
import com.pelrofen.camcard.microwebsite.activity.QRLoginActivity;
import com.pelrofen.camcard.microwebsite.activity.QRLoginErrorActivity;
import com.pelrofen.camcard.mycard.MyCardBindHelper;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.camcard.provider.ContactsDatabaseHelper;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.camcard.thirdpartlogin.ThirdLoginCache;
import com.pelrofen.camcard.thirdpartlogin.OauthLoginlinkedinActivity;
import com.pelrofen.camcard.thirdpartlogin.ThirdPartyLoginCallback;
import com.pelrofen.camcard.thirdpartlogin.ThirdPartyLoginHelper;
import com.pelrofen.expandmodule.ExpandUtil;
import com.pelrofen.isshare.ShareUtil;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.UserInfo;
import com.pelrofen.tianshu.base.BindThirdResult;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.tmpmsg.robot.RobotMessageUtil;
import com.pelrofen.tmpmsg.robot.MsgFeedbackEntity;
import com.pelrofen.tsapp.FindPasswordActivity;
import com.pelrofen.tsapp.RegisterAccountActivity;
import com.pelrofen.tsapp.VerifyCodeLoginActivity;
import com.pelrofen.tsapp.message.CamCardPolicy;
import com.pelrofen.tsapp.sync.SyncService;
import com.pelrofen.tsapp.sync.SyncTasks;
import com.pelrofen.util.executor.AppExecutors;
import com.pelrofen.vcard.Log;
import com.pelrofen.view.ClearEditText;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own text watcher, click listener, third-party login callback and progress-dialog
 * dismiss listener, so all of those events land on the methods of this class.
 */
public class LoginAccountFragment extends Fragment implements TextWatcher,
    View.OnClickListener, ThirdPartyLoginCallback, GoogleApiClient.OnConnectionFailedListener,
    ProgressDialog2.OnDismissListener {

    /**
     * Passed to LoginTask as its success and failure hook. AccountCheckTask fills it with a
     * LoginResultHandler2 when it is still null, and that same instance is reused for later
     * attempts on this fragment.
     */
    LoginCallback loginCallback;

    /**
     * Wires the Facebook button and the LinkedIn and Google sign-in calls. It is created in
     * onCreateView and released in onDestroy together with the Facebook button.
     */
    private ThirdPartyLoginHelper thirdPartLoginManager;

    public LoginAccountFragment() {
        // Registers the tag used by the debug logging below. This runs on every instantiation,
        // including when the framework recreates the fragment through this no-argument
        // constructor.
        LogTagRegistry.register("LoginAccountActivity");
    }

    ClearEditText accountEdit = null;

    EditText passwordEdit = null;

    private View rootView = null;

    private WebView webView;

    private CheckBox showPwdCheckBox = null;

    private TextView vcodeLoginView = null;

    private View loginHintView = null;

    private TextView hintText = null;

    CheckBox showHistoryCheckBox;

    /**
     * Mirrors the history checkbox: onCreateView restores the box from this value, and
     * setHistoryVisible keeps the two in step.
     */
    boolean historyChecked;

    /**
     * Filled by onLoginHistoryLoaded once the background load finishes, and null until then. Being
     * a LinkedHashSet, repeated names collapse while first-seen order is kept for the drop-down.
     */
    LinkedHashSet<String> accountHistory;

    /**
     * True when this screen was opened from the verification-code login screen. It hides the
     * code-login link in onCreateView, and makes that link return to the caller instead of opening
     * a new code screen.
     */
    boolean fromVerifyCode = false;

    /**
     * Snapshot of the account field, taken when the login button is pressed. AccountCheckTask
     * normalizes and checks this value rather than the live text, and onBindResult may replace it
     * with a bound account.
     */
    String account;

    /**
     * Password captured at click time; the final executeLogin call in AccountCheckTask sends this
     * value, not the current field text.
     */
    String password;

    private String extraEmail = null;

    /**
     * Set by onBindResult. When the bind reports status 0, useBindAccount becomes false and
     * dummyEmail holds the address from the result. AccountCheckTask then logs in with dummyEmail
     * instead of the typed account.
     */
    Boolean bindSuccess = false;

    Boolean useBindAccount = true;

    String dummyEmail;

    /**
     * Set when a third-party result shows the progress dialog. onLoginFinished turns it into
     * loginFinished only if a login was actually pending, so a callback arriving with nothing
     * pending changes neither flag.
     */
    boolean loginPending = false;

    boolean loginFinished = false;

    /**
     * Read from the launch intent and handed unchanged to executeLogin by AccountCheckTask.
     */
    boolean syncProfile = false;

    /**
     * Both flags are copied from the launch intent and forwarded to every register, find-password
     * and code-login screen started from here.
     */
    boolean fromPreOpDialog = false;

    boolean needShareMyCard = false;

    /**
     * Read from the launch intent and -1 when absent. In onActivityResult, a value of 0 sends the
     * user to the Me tab after card creation, and any other value just finishes with RESULT_OK.
     */
    private int registerFrom = 0;

    /**
     * Static so that the static LoginTask and startFastCreateMyCard can read it. It is -1 when the
     * intent names no source and 111 for a login or register action launch. A newer instance
     * overwrites it even while an older task is still running.
     */
    static int sLoginFrom = -1;

    /**
     * Token from the last third-party bind. onBindResult writes it, and LoginTask installs it into
     * the API user info before every login. Like the other static bind values, it persists across
     * attempts until a non-empty value replaces it.
     */
    private static String sToken;

    private static long sTokenExpire;

    /**
     * For oauth logins, LoginTask stores this under the key formed from the user id plus
     * _VERIFY_VCODE_TOKEN_PWD. Later non-oauth logins of the same user read it back from that key
     * as the code password.
     */
    private static String sTokenPwd;

    /**
     * Provider profile values set by onBindResult. LoginTask saves the name and picture to
     * preferences, and startFastCreateMyCard passes all four to the card creation screen.
     */
    private static String sOauthDisplayName;

    private static String sOauthHeadImage;

    private static String sOauthFirstName;

    private static String sOauthLastName;

    /**
     * Server user id of the account being logged in. onBindResult sets it for oauth logins; for
     * other logins the id query in LoginTask and in AccountCheckTask sets it.
     */
    static String sUserId;

    /**
     * LoginTask decides this from whether contacts were synced before. onPostExecute starts an
     * account sync thread only when it is true, auto sync is allowed and the app is not in simple
     * mode.
     */
    private static boolean sNeedSync;

    /**
     * Set by parseLoginExtras only when the intent asked to go back and supplied a URL. Otherwise
     * it is cleared, so a URL from an earlier launch is not reused. LoginTask returns it as
     * back_url on success.
     */
    public static String sBackUrl;

    /**
     * Taken from the helper after init. onActivityResult offers every result to it first, so
     * Facebook results are consumed before any request-code checks run.
     */
    private CallbackManager callbackManager;

    private CustomFaceBookLoginButton facebookButton;

    private GoogleApiClient googleApiClient;

    TextView lastLoginFacebookView;

    TextView lastLoginLinkedinView;

    View facebookItemView;

    View linkedinItemView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.login_account, container, false);
        final BcrApplication bcrApp = (BcrApplication) getActivity().getApplication();
        lastLoginFacebookView = (TextView) rootView.findViewById(R.id.tv_last_login_facebook);
        lastLoginLinkedinView = (TextView) rootView.findViewById(R.id.tv_last_login_linkedin);
        // Both last-login badges start hidden. onLoginHistoryLoaded reveals one when the stored
        // last login type matches a provider item that is visible.
        lastLoginFacebookView.setVisibility(View.GONE);
        lastLoginLinkedinView.setVisibility(View.GONE);
        facebookItemView = rootView.findViewById(R.id.button_item_facebook);
        linkedinItemView = rootView.findViewById(R.id.button_item_linkedin);
        rootView.findViewById(R.id.login_btn).setOnClickListener(this);
        rootView.findViewById(R.id.btn_find_pwd).setOnClickListener(this);
        facebookButton = (CustomFaceBookLoginButton) rootView.findViewById(R.id.login_facebook);
        loginHintView = rootView.findViewById(R.id.ll_login_hint);
        hintText = (TextView) rootView.findViewById(R.id.text1);
        vcodeLoginView = (TextView) rootView.findViewById(R.id.tv_login_with_vcode);
        // Simple mode hides the code-login link. The click listener is still attached, but it
        // cannot fire while the link is gone.
        if (AppConfig.getInstance().isSimpleMode()) {
            vcodeLoginView.setVisibility(View.GONE);
        }
        vcodeLoginView.setOnClickListener(this);
        accountEdit = (ClearEditText) rootView.findViewById(R.id.login_email);
        accountEdit.requestFocus();
        final ArrayList<String> localAccounts = Util.getLocalAccounts(getActivity());
        ContentResolver cr = getActivity().getContentResolver();
        Cursor c = cr.query(ProviderSyncHelper.AccountsColumns.CONTENT_URI,
                new String[] {
                        "account_name"
                },
                null, null, null);
        String thirdpartyAccount;
        if (c != null) {
            while (c.moveToNext()) {
                thirdpartyAccount = c.getString(0);
                if (!TextUtils.isEmpty(thirdpartyAccount) && !localAccounts.contains(thirdpartyAccount)) {
                    localAccounts.add(thirdpartyAccount);
                }
            }
            c.close();
        }
        // The merged names become the default autocomplete list. accountNames is kept so that
        // afterTextChanged can restore it after e-mail domain suggestions replace the adapter.
        // With no names, no adapter is set here.
        if (localAccounts.size() > 0) {
            int len = localAccounts.size();
            accountNames = new String[len];
            for (int i = 0; i < len; i++) {
                accountNames[i] = localAccounts.get(i);
            }
            accountEdit.setAdapter(new ArrayAdapter(
                    getActivity(),
                    android.R.layout.simple_list_item_1, accountNames));
            accountEdit.setOnItemClickListener(new CursorToEndItemListener(this));
        }
        accountEdit.addTextChangedListener(this);
        // Loads the login history off the main thread; the result comes back through
        // onLoginHistoryLoaded.
        AppExecutors.getInstance().execute(new LoadLoginAccountsTask(this));
        thirdPartLoginManager = new ThirdPartyLoginHelper(getActivity());
        // The Google items are hidden on this screen, so the visible third-party entries are
        // Facebook and LinkedIn.
        rootView.findViewById(R.id.login_google).setVisibility(View.GONE);
        rootView.findViewById(R.id.button_item_google).setVisibility(View.GONE);
        // init has to run before getCallbackManager, because the manager is read from the helper a
        // few lines later.
        thirdPartLoginManager.init(false, this, facebookButton, this);
        rootView.findViewById(R.id.login_linkedin).setOnClickListener(this);
        rootView.findViewById(R.id.button_linkedin).setOnClickListener(this);
        rootView.findViewById(R.id.button_facebook).setOnClickListener(this);
        // Only the e-mail permission is requested from Facebook. setFragment lets the button
        // deliver its result to this fragment's onActivityResult.
        facebookButton.setReadPermissions(Arrays.asList(new String[] {
            "email"
        }));
        facebookButton.setFragment(this);
        callbackManager = thirdPartLoginManager.getCallbackManager();
        passwordEdit = (EditText) rootView.findViewById(R.id.login_pwd);
        passwordEdit.addTextChangedListener(this);
        String email;
        // The prefill candidate starts as the current account's e-mail, which is null when no
        // account is signed in.
        BcrApplication.AccountState ac = ((BcrApplication) getActivity().getApplication()).getCurrentAccount();
        email = ac.getEmail();
        final Intent it = getActivity().getIntent();
        registerFrom = it.getIntExtra("RegisterAccountActivity.from", -1);
        // A login or register action launch sets the source to 111 and lets a non-empty account
        // extra replace the candidate. If a user is already logged in, parseLoginExtras has
        // already finished the activity by this point.
        if (parseLoginExtras(getActivity())) {
            sLoginFrom = 111;
            String account = it.getStringExtra("account");
            if (!TextUtils.isEmpty(account)) {
                email = account;
            }
        } else {
            // Other launches read the source and the verify-code flag from the intent. A relogin
            // action locks the account field and cancels the notification posted under that id.
            sLoginFrom = it.getIntExtra("LoginAccountFragment.Login_from", -1);
            fromVerifyCode = it.getBooleanExtra("VerifyCodeLoginActivity.Login_from", false);
            if (fromVerifyCode) {
                vcodeLoginView.setVisibility(View.GONE);
            }
            if ("com.pelrofen.camcard.RELOGIN".equals(it.getAction())) {
                accountEdit.setEnabled(false);
                NotificationManager nm = (NotificationManager) getActivity().getSystemService(
                        Context.NOTIFICATION_SERVICE);
                nm.cancel(com.huawei.hms.pay.R.string.app_name);
            }
        }
        String from;
        // Logs whether this screen was reached from the code screen or from anywhere else.
        if (fromVerifyCode) {
            from = "verify";
        } else {
            from = "others";
        }
        LogAgent2.log(101004, from);

        fromPreOpDialog = it.getBooleanExtra("intent_from_pre_operation_dialog", false);
        needShareMyCard = it.getBooleanExtra("EXTRA_NEED_SHARE_MY_CARD", false);
        syncProfile = it.getBooleanExtra("LoginAccountFragment.EXTRA_SYNC_PROFILE", false);
        // This is true when a candidate exists before the preference fallback, that is, from the
        // current account or the account extra. Otherwise the saved KEY_ACCOUNT_NAME is tried, and
        // then the default account.
        boolean hasAccountFromIntent = email != null;
        if (!hasAccountFromIntent) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
            email = sp.getString("KEY_ACCOUNT_NAME", null);
        }
        if (TextUtils.isEmpty(email)) {
            email = Util.getDefaultAccount();
        }
        // Third-party placeholder accounts are never shown. For source 1 (unless the IM action is
        // 5) and for source 7, the field is locked when the name came from the account or an
        // extra. It stays editable when the name came from preferences or the default.
        if (email != null && !ThirdLoginCache.isThirdPartyAccount(email)) {
            accountEdit.setText(email);
            accountEdit.setSelection(email.length());
            int imAction = getActivity().getIntent().getIntExtra("EXTRA_FROM_IM_ACTION", 0);
            if ((sLoginFrom == 1 && imAction != 5) || sLoginFrom == 7) {
                accountEdit.setEnabled(!hasAccountFromIntent);
                accountEdit.setFocusable(!hasAccountFromIntent);
            }
        }
        showHistoryCheckBox = (CheckBox) rootView.findViewById(R.id.checkBox_show_account_history);
        showHistoryCheckBox.setChecked(historyChecked);
        showHistoryCheckBox.setOnClickListener(new MenuCheckListener(this));

        String id = Settings.System.getString(getActivity().getContentResolver(),
                Settings.System.ANDROID_ID);

        // Prepares login state on a plain background thread, separate from the history loader.
        Thread thread = new Thread(new PrepareLoginRunnable(this));
        thread.start();
        // Only source 105 shows the hint bar, with the cloud purchase text; all other sources hide
        // it.
        if (sLoginFrom == 105) {
            loginHintView.setVisibility(View.VISIBLE);
            hintText.setText(R.string.c_tips_cloud_guide_purchase);
        } else {
            loginHintView.setVisibility(View.GONE);
        }
        // extra_login_email overrides any earlier prefill unless it is a third-party placeholder.
        this.extraEmail = getActivity().getIntent().getStringExtra("extra_login_email");
        if (this.extraEmail != null && !ThirdLoginCache.isThirdPartyAccount(this.extraEmail)) {
            accountEdit.setText(this.extraEmail);
            if (fromVerifyCode) {
                accountEdit.setEnabled(false);
            }
        }
        // Coming from the code screen, the field always ends up editable and focused, with the
        // cursor after the passed address, even though the line above disabled it.
        if (fromVerifyCode) {
            if (this.extraEmail != null) {
                accountEdit.setSelection(this.extraEmail.length());
            }
            accountEdit.setEnabled(true);
            accountEdit.setFocusable(true);
            accountEdit.requestFocus();
        }
        accountEdit.addTextChangedListener(this);

        showPwdCheckBox = (CheckBox) rootView.findViewById(R.id.checkBox_show_pwd);
        showPwdCheckBox.setOnCheckedChangeListener(new PasswordInputTypeListener(this));
        // The operation web content loads only when ExpandUtil's flag is set. Otherwise webView
        // stays null, and onDestroyView still passes it to clearWebView.
        if (ExpandUtil.sShowFlag) {
            webView = (WebView) rootView.findViewById(R.id.wv_operation_content);
            new ExpandUtil.OperationLoadTask(getActivity(), webView).execute(new Void[0]);
        }
        // With an account already filled in, focus moves straight to the password field.
        if (!TextUtils.isEmpty(accountEdit.getText().toString())) {
            passwordEdit.setFocusable(true);
            passwordEdit.requestFocus();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helper is released only when the Facebook button exists, because the button is the
        // argument of release.
        if (facebookButton != null) {
            facebookButton.onDetachedFromWindow();
            if (thirdPartLoginManager != null) {
                thirdPartLoginManager.release(facebookButton);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Util.clearWebView(webView);
    }

    /**
     * Hides the soft keyboard through the login button's window token. It is skipped once the
     * fragment is detached.
     */
    final void hideKeyboard() {
        if (getActivity() != null) {
            InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            if (keyboard != null) {
                keyboard.hideSoftInputFromWindow(getView().findViewById(R.id.login_btn).getWindowToken(), 0);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs for both fields, since this fragment watches each of them. Text ending in '@', such
        // as bob@, swaps in domain suggestions built from that text and marks the account list as
        // not shown.
        String userName = accountEdit.getText().toString();
        if (userName != null) {
            int len = userName.length();
            if (len > 0) {
                if (userName.contains("@")) {
                    String tmp = (String) userName.subSequence(len - 1, len);
                    if ("@".equals(tmp)) {
                        ArrayAdapter adapter = new ArrayAdapter(getActivity(),
                                android.R.layout.simple_list_item_1,
                                EmailSuggestions.getSuggestions(userName));
                        accountEdit.setAdapter(adapter);
                        accountListShown = false;
                    }
                    // A single suggestion equal to the typed text closes the drop-down, so it does
                    // not offer what is already there.
                    if (accountEdit.getAdapter() != null && accountEdit.getAdapter().getCount() == 1
                            && userName.equals(accountEdit.getAdapter().getItem(0))) {
                        accountEdit.dismissDropDown();
                    }
                } else if (!accountListShown) {
                    if (accountNames != null) {
                        ArrayAdapter adapter = new ArrayAdapter(getActivity(),
                                android.R.layout.simple_list_item_1, accountNames);
                        accountEdit.setAdapter(adapter);
                        accountListShown = true;
                    }
                }
            }
        }
        // The login button is enabled only while both the account and the password are non-empty.
        if (!TextUtils.isEmpty(accountEdit.getText().toString())
                && !TextUtils.isEmpty(passwordEdit.getText().toString())) {
            rootView.findViewById(R.id.login_btn).setEnabled(true);
        } else {
            rootView.findViewById(R.id.login_btn).setEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The register menu appears only when the account field is editable, so locked relogin
        // screens have no register entry.
        if (accountEdit.isEnabled()) {
            setHasOptionsMenu(true);
        } else {
            setHasOptionsMenu(false);
        }
        // Shows the too-many-clients dialog when the launch intent flags it, the same dialog
        // LoginTask shows for error 222.
        if (getActivity().getIntent().getBooleanExtra("is_too_many_clients", false)) {
            showTooManyClientsDialog(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any stale third-party login state and ignores errors from that. If no one is
        // logged in, the login button is disabled until a text change runs afterTextChanged again.
        boolean isLoggedIn = !Util.isNotLoggedIn(getActivity());
        try {
            ThirdPartyLoginHelper.clearLoginState();
        } catch (Exception e) {

        }
        if (!isLoggedIn) {
            rootView.findViewById(R.id.login_btn).setEnabled(false);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // Sources 122, 108 and 101 are reported as launch, me and sync in the page-view event;
            // any other source is reported as others.
            if (sLoginFrom == 122) {
                jsonObject.put("from", "launch");
            } else if (sLoginFrom == 108) {
                jsonObject.put("from", "me");
            } else if (sLoginFrom == 101) {
                jsonObject.put("from", "sync");
            } else {
                jsonObject.put("from", "others");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogAgent.pageView("OS_SignIn", jsonObject);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.login_account_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_register) {
            LogAgent2.log(100711);
            if (sLoginFrom == 122) {
                LogAgent2.log(101160);
            }
            String input = accountEdit.getText().toString().trim();
            String pwd = passwordEdit.getText().toString();
            if (input.length() > 0 && pwd.length() > 0 && input.contains("@")) {
                Intent intent = new Intent(getActivity(), RegisterAccountActivity.class);
                intent.putExtra("RegisterAccountActivity.fromLogin", true);
                intent.putExtra("RegisterAccountActivity.email", input);
                intent.putExtra("RegisterAccountActivity.pwd", pwd);
                // Source 105 adds the duplicate-contacts flag and source 1 the IM chat flag; the
                // same choice repeats in each branch.
                if (sLoginFrom == 105) {
                    intent.putExtra("RegisterAccountActivity.fromDuplicateContacts", true);
                } else if (sLoginFrom == 1) {
                    intent.putExtra("RegisterAccountActivity.im_chat", true);
                }
                intent.putExtra("intent_from_pre_operation_dialog", fromPreOpDialog);
                intent.putExtra("EXTRA_NEED_SHARE_MY_CARD", needShareMyCard);
                startActivityForResult(intent, 101);
            } else if (Util.isPhoneNumber(input, getActivity())) {
                String normalInput = Util.normalizeContact(getActivity(), input).mData;
                Intent intent = new Intent(getActivity(), RegisterAccountActivity.class);
                intent.putExtra("RegisterAccountActivity.fromLogin", true);
                intent.putExtra("RegisterAccountActivity.MOBILE", normalInput);
                intent.putExtra("RegisterAccountActivity.verificationCode/register", true);
                if (sLoginFrom == 105) {
                    intent.putExtra("RegisterAccountActivity.fromDuplicateContacts", true);
                } else if (sLoginFrom == 1) {
                    intent.putExtra("RegisterAccountActivity.im_chat", true);
                }
                intent.putExtra("intent_from_pre_operation_dialog", fromPreOpDialog);
                intent.putExtra("EXTRA_NEED_SHARE_MY_CARD", needShareMyCard);
                startActivityForResult(intent, 101);
            } else {
                Intent intent = new Intent(getActivity(), RegisterAccountActivity.class);
                intent.putExtra("RegisterAccountActivity.registerMethod", 2);
                if (sLoginFrom == 105) {
                    intent.putExtra("RegisterAccountActivity.fromDuplicateContacts", true);
                } else if (sLoginFrom == 1) {
                    intent.putExtra("RegisterAccountActivity.im_chat", true);
                }
                intent.putExtra("RegisterAccountActivity.fromLogin", true);
                intent.putExtra("RegisterAccountActivity.verificationCode/register", true);
                intent.putExtra("intent_from_pre_operation_dialog", fromPreOpDialog);
                intent.putExtra("EXTRA_NEED_SHARE_MY_CARD", needShareMyCard);
                startActivityForResult(intent, 101);
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login_btn) {
            Util.logDebug("LoginAccountActivity", "点击登录按钮");
            // Each known source logs its own click event; unknown sources share one event.
            if (sLoginFrom == 105) {
                LogAgent2.log(100182);
            } else if (sLoginFrom == 0) {
                LogAgent2.log(100184);
            } else if (sLoginFrom == 5) {
                LogAgent2.log(100186);
            } else if (sLoginFrom == 6) {
                LogAgent2.log(100188);
            } else if (sLoginFrom == 115) {
                LogAgent2.log(100192);
            } else if (sLoginFrom == 116) {
                LogAgent2.log(100190);
            } else if (sLoginFrom == 122) {
                LogAgent2.log(101159);
            } else {
                LogAgent2.log(100194);
            }
            hideKeyboard();
            // No request is made while offline. The account must be a valid e-mail or phone and
            // the password must pass the format check; otherwise a toast explains the problem and
            // focus returns to the bad field. Valid input goes to AccountCheckTask.
            Context context = getActivity();
            if (!Util.isNetworkAvailable(context)) {
                Toast.makeText(getActivity(), R.string.c_global_toast_network_error, Toast.LENGTH_SHORT).show();
            } else {
                this.account = accountEdit.getText().toString();
                this.password = passwordEdit.getText().toString();
                if (Util.isValidEmail(this.account) || Util.isValidPhone(this.account)) {
                    if (Util.isValidPassword(this.password)) {
                        new AccountCheckTask(getActivity(), this.account).executeOnExecutor(
                                AppExecutors.getInstance());
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.pwd_format_wrong),
                                Toast.LENGTH_SHORT).show();
                        passwordEdit.requestFocus();
                    }
                } else {
                    Toast.makeText(getActivity().getApplicationContext(),
                            getString(R.string.c_login_username_form_error), Toast.LENGTH_SHORT).show();
                    accountEdit.requestFocus();
                }
            }
            LogAgent2.log(1136);
        } else if (id == R.id.btn_find_pwd) {
            LogAgent2.log(100178);
            // Input containing '@' goes to e-mail recovery, and a valid phone goes to the register
            // screen in find-password mode. Empty or other input lets the user pick a method in a
            // dialog handled by FindPwdDialogListener.
            String input = accountEdit.getText().toString();
            if (input.length() > 0 && input.contains("@")) {
                goToFindPassword(input);
            } else if (input.length() > 0 && Util.isValidPhone(input)) {
                goToRegisterFindPwd(input);
            } else {
                String findpwdByPhone = getActivity().getString(R.string.c_find_pwd_by_phone);
                String findpwdByEmail = getActivity().getString(R.string.c_find_pwd_by_email);
                String[] items = { findpwdByPhone, findpwdByEmail };
                AlertDialog adialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.find_pwd_btn).setItems(items, new FindPwdDialogListener(this))
                    .create();
                adialog.show();
            }
        } else if (id == R.id.tv_login_with_vcode) {
            LogAgent2.log(101195);
            // When this screen was opened from the code screen, RESULT_FIRST_USER tells that
            // caller to take over again. Otherwise the code screen starts under request 104, and
            // onActivityResult passes its data back.
            if (fromVerifyCode) {
                getActivity().setResult(Activity.RESULT_FIRST_USER);
                getActivity().finish();
            } else {
                Intent intent = new Intent(getActivity(), VerifyCodeLoginActivity.class);
                if (extraEmail != null && fromVerifyCode) {
                    intent.putExtra("extra_login_email", extraEmail);
                }
                // Source 120 is forwarded to the code screen as 1200; other sources are not passed
                // on.
                if (120 == sLoginFrom) {
                    intent.putExtra("VerifyCodeLoginActivity.Login_from", 1200);
                }
                intent.putExtra("LoginAccountFragment.Login_from", true);
                intent.putExtra("intent_from_pre_operation_dialog", fromPreOpDialog);
                intent.putExtra("EXTRA_NEED_SHARE_MY_CARD", needShareMyCard);
                startActivityForResult(intent, 104);
            }
        } else if (id == R.id.login_google) {
            // Starts the Google sign-in screen under request 1629, which onActivityResult hands to
            // the helper.
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
            startActivityForResult(signInIntent, 1629);
            googleApiClient.c();
        } else if (id == R.id.login_facebook) {
            // the Facebook login button handles its own click
        } else if (id == R.id.login_linkedin) {
            // Opens the LinkedIn OAuth screen under request 125; onActivityResult reads the TOKEN
            // extra from its result.
            startActivityForResult(new Intent(getActivity(),
                    OauthLoginlinkedinActivity.class),
                    125);
        } else if (id == R.id.button_google) {
            // The visible provider buttons log an action and forward the tap to the real login
            // controls with performClick.
            LogAgent.action("OS_SignIn", "Login_google", null);
            rootView.findViewById(R.id.login_google).performClick();
        } else if (id == R.id.button_facebook) {
            LogAgent.action("OS_SignIn", "Login_facebook", null);
            rootView.findViewById(R.id.login_facebook).performClick();
        } else if (id == R.id.button_linkedin) {
            LogAgent.action("OS_SignIn", "Login_linkedin", null);
            rootView.findViewById(R.id.login_linkedin).performClick();
        }
    }

    /**
     * Starts e-mail recovery without waiting for a result, forwarding the shared flags and the
     * typed account when it is non-empty.
     */
    final void goToFindPassword(String input) {
        LogAgent2.log(1137);
        Intent intent = new Intent(getActivity(), FindPasswordActivity.class);
        intent.putExtra("intent_from_pre_operation_dialog", fromPreOpDialog);
        intent.putExtra("EXTRA_NEED_SHARE_MY_CARD", needShareMyCard);
        if (!TextUtils.isEmpty(input)) {
            intent.putExtra("FindPasswordActivity.account", input);
        }
        startActivity(intent);
    }

    /**
     * Opens the register screen in find-password mode under request 100. A RESULT_OK from it
     * finishes this screen with RESULT_OK too.
     */
    final void goToRegisterFindPwd(String input) {
        Intent intent = new Intent(getActivity(), RegisterAccountActivity.class);
        intent.putExtra("intent_from_pre_operation_dialog", fromPreOpDialog);
        intent.putExtra("EXTRA_NEED_SHARE_MY_CARD", needShareMyCard);
        intent.putExtra("RgisterAcccountActivity.findpwd", true);
        if (!TextUtils.isEmpty(input)) {
            intent.putExtra("FindPasswordActivity.account", input);
        }
        startActivityForResult(intent, 100);
    }

    /**
     * Account names gathered in onCreateView, null when none were found. afterTextChanged swaps
     * this list back in after domain suggestions.
     */
    private String[] accountNames;

    /**
     * True while the adapter holds accountNames and false after domain suggestions replace them.
     * It starts true because onCreateView installs that list.
     */
    private boolean accountListShown = true;

    /**
     * Brings the main activity to the front, clearing activities above it, and asks it to switch
     * to the Me tab.
     */
    private void goToMe() {
        Intent intent = new Intent(getActivity(), ((BcrApplication) getActivity()
                .getApplication()).getMainActivityClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("intent_switch_2_fragment", R.id.fragment_me);
        intent.putExtra("EXTRA_GO_2_ME", true);
        startActivity(intent);
    }

    /**
     * Performs the sign-in itself. executeLogin passes the account, password, model name, client
     * id and app id by position. The class is static and reads the fragment's static fields, so it
     * works without a fragment instance, but context must be a FragmentActivity for its dialogs.
     * The result is 0 on success or the server error code.
     */
    public static class LoginTask extends AsyncTask<Object, Object, Integer> {

        ProgressDialogFragment progressDialog;
        String accountInput;
        String passwordInput;
        String errorMsg;
        String userId;
        Context context;
        LoginCallback loginCallback = null;
        boolean showProgress = true;
        /**
         * Both fields are set in doInBackground and read in onPostExecute to build the caller's
         * result or the QR screen.
         */
        boolean hasMyCard = false;
        int qrLoginResult = 0;

        public LoginTask(Context context, boolean syncProfile) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // Shows a non-cancelable progress dialog unless showProgress is false. If showing it
            // throws, the exception is only logged and the login continues.
            if (showProgress) {
                try {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialogFragment();
                    }
                    Bundle args = new Bundle();
                    args.putString("MSG", context.getString(R.string.login_in));
                    progressDialog.setCancelable(false);
                    progressDialog.setArguments(args);
                    progressDialog.show(((FragmentActivity) context)
                            .getSupportFragmentManager(), "LOGIN_Progress");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected Integer doInBackground(Object... params) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            int errorCode = 0;
            accountInput = (String) params[0];
            passwordInput = (String) params[1];
            String modelName = (String) params[2];
            String svrId = (String) params[3];
            String camcardId = (String) params[4];
            try {
                // An account without '@' is treated as a mobile number. A leading 0 is normalized
                // first, and an empty value returns 201 so the not-registered message shows. With
                // '@' the account is an e-mail, or oauth when it is a third-party placeholder.
                String idName = "mobile";
                if (!(!TextUtils.isEmpty(accountInput) && accountInput.contains("@"))) {
                    if (!(TextUtils.isEmpty(accountInput) || !accountInput.startsWith("0"))) {
                        accountInput = Util.normalizeContact(context, accountInput).mData;
                    } else if (TextUtils.isEmpty(accountInput)) {
                        return 201;
                    }
                } else {
                    if (!ThirdLoginCache.isThirdPartyAccount(accountInput)) {
                        idName = "email";
                    } else {
                        idName = "oauth";
                    }
                }
                // Oauth logins skip the lookup and keep the sUserId set by onBindResult.
                if (!idName.equals("oauth")) {
                    sUserId = TianShuAPI.queryField(idName, accountInput);
                }
                Util.logDebug("LoginAccountActivity", "queryUser " + sUserId);
                String vcodePwd = null;
                String refreshToken = null;
                // With a known user id, an oauth login stores the bind's token password under the
                // user's key, and any other login reads that key back as the code password. The
                // cached refresh token is passed along in both cases.
                if (!TextUtils.isEmpty(sUserId)) {
                    if (idName.equals("oauth")) {
                        vcodePwd = null;
                        sp.edit().putString(sUserId + "_VERIFY_VCODE_TOKEN_PWD",
                                sTokenPwd).commit();
                    } else {
                        String key = sUserId + "_VERIFY_VCODE_TOKEN_PWD";
                        vcodePwd = sp.getString(key, null);
                    }
                    refreshToken = TianShuAPI.getCachedRefreshToken();
                }
                // The bind token and user id are installed before the login call, so for password
                // logins they hold whatever the last bind left.
                TianShuAPI.getUserInfo().setToken(LoginAccountFragment.sToken,
                        LoginAccountFragment.sTokenExpire);
                TianShuAPI.getUserInfo().setUserID(LoginAccountFragment.sUserId);
                sp.edit().putString("KEY_OAUTH_LOGIN_DISPLAY_NAME", sOauthDisplayName).putString(
                        "KEY_OAUTH_LOGIN_HEAD_IMAGE",
                        sOauthHeadImage).commit();
                BcrApplication bcrApplication = (BcrApplication) context.getApplicationContext();
                bcrApplication.getMessageManager().login(accountInput, passwordInput, vcodePwd,
                    sUserId, false, refreshToken);
                Util.logDebug("LoginAccountActivity", "login2");
                ShareUtil.updateFirstLoginGuide(context);
                userId = TianShuAPI.getUserInfo().getUserID();
                TianShuAPI.getUserInfo().getAppSetting("CamCardSync");
                // Contacts synced before this login make onPostExecute consider starting an
                // account sync.
                if (Util.hasSyncedContacts(context)) {
                    sNeedSync = true;
                } else {
                    sNeedSync = false;
                }
                // switchAccount runs after the server login, so the local account rows carry the
                // confirmed user id.
                LoginAccountFragment.switchAccount(context, userId, accountInput, passwordInput);
                bcrApplication.getMessageManager().onLoginDone();
                UserInfo.Feature fe = TianShuAPI.getUserInfo().getFeature("CamCard");
                String setting_camcard_full_code = null;
                if (fe != null) {
                    setting_camcard_full_code = fe.getFeature();
                }
                // Saves the CamCard feature code, null when the feature is absent, and the account
                // name that onCreateView falls back to next time.
                sp.edit().putString("setting_camcard_full_code", setting_camcard_full_code)
                        .putString("KEY_ACCOUNT_NAME", accountInput).commit();
                Activity activity = (Activity) context;
                Intent intent = activity.getIntent();
                String action = intent.getAction();
                // The change-password action stops here: no sync-time reset, card count, QR
                // handling, profile save or onLoginSuccess.
                if (!"com.pelrofen.camcard.LOGIN_CHANGE_PWD".equals(action)) {
                    CamCardPolicy.setLastSyncTime(context, -1L);
                    // hasMyCard is true when any local card exists. It is saved to preferences and
                    // returned to callers as extra_isHaveMyCardOnServer.
                    long cardCount = Util.getCardCount(context);
                    hasMyCard = cardCount > 0;
                    sp.edit().putBoolean("EXTRA_HAS_MYCARD_INFO", hasMyCard)
                            .commit();
                    // QR-code login
                    if (sLoginFrom == 106) {
                        String tokenApp = ((Activity) context).getIntent().getStringExtra(
                                "QRLoginActivity.intent_qrlogin_id");
                        // For source 106 the QR id from the launch intent is parsed, and
                        // onPostExecute uses its result to choose the confirm or error screen.
                        qrLoginResult = CamCardSchemeUtil.parseQrLoginId(tokenApp, 1, null);
                    }
                    String android_id = Settings.System.getString(
                            context.getContentResolver(),
                            Settings.System.ANDROID_ID);
                    // The profile save runs on its own thread with the device's ANDROID_ID.
                    Thread t = new Thread(new ProfileSaveRunnable(this, android_id));
                    t.start();

                    // onLoginSuccess runs here, on the background thread, not in onPostExecute.
                    onLoginSuccess(context, action);
                }
            } catch (TianShuException ex) {
                ex.printStackTrace();
                Util.logDebug("LoginAccountActivity", "login e=" + ex.getMessage());
                errorMsg = ex.getErrorMsg();
                Util.logDebug("LoginAccountActivity", "errorMsg=" + errorMsg + " e.getErrorCode()="
                        + ex.getErrorCode());

                if (ex.getErrorCode() == 206) {
                    Util.logDebug("LoginAccountActivity", "fake test");
                }
                errorCode = ex.getErrorCode();
            }
            return errorCode;
        }

        @Override
        protected void onPostExecute(Integer errorCode) {
            // Does nothing when the activity is gone or finishing, so neither the callback nor
            // setResult runs in that case.
            if (context == null || ((Activity) context).isFinishing()) {
                return;
            }
            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The hot-group flag is written for both outcomes, before the success check.
            prefs.edit().putBoolean("IF_LOGIN_FOR_GET_HOT_GROUP", true).commit();
            Intent intent = null;
            if (errorCode == 0) {
                // On success this enables contact sync, posts a sticky prompt event, saves the
                // account name and clears the cached register inputs.
                ContactSyncManager.getInstance().setEnabled(true);
                EventBus.getDefault().postSticky(new ContactSyncManager.PromptEvent());
                Util.saveAccountName(accountInput);

                if (!AppConfig.getInstance().isSimpleMode() && sNeedSync) {
                    if (Util.isAutoSyncAllowed()) {
                        Thread t = new Thread(new AccountSyncRunnable(this));
                        t.start();
                    }
                }
                prefs.edit().remove("key_register_catche_account")
                        .remove("key_register_catche_is_find_pwd")
                        .remove("key_register_catche_password")
                        .remove("key_register_catche_email_postal")
                        .commit();

                // Robot feedback is sent only when cloud cost is enabled; refresh and preference
                // work then run off the main thread.
                if (ShareUtil.isCloudCostEnabled(context)) {
                    RobotMessageUtil.feedback2ServerInBackground(context);
                }
                AppExecutors.getInstance().execute(new RefreshRunnable(this));
                Thread thread = new Thread(new LoginPrefsRunnable(this, prefs));
                thread.start();

                NotificationManager mNotificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.cancel(com.huawei.hms.pay.R.string.app_name);
                BcrApplication bcrApplication = (BcrApplication) context.getApplicationContext();
                // The application is told about the successful login with the current user info.
                bcrApplication.onLoginResult(TianShuAPI.getUserInfo(), true);

                // For the listed sources the caller gets extra_isHaveMyCardOnServer. For 106, the
                // QR confirm or error screen starts with the parse result. Other sources get
                // RESULT_OK with a null intent.
                if (sLoginFrom == 0
                    || sLoginFrom == 5
                    || sLoginFrom == 6
                    || sLoginFrom == 1
                    || sLoginFrom == 3
                    || sLoginFrom == 117
                    || sLoginFrom == 13
                    || sLoginFrom == 12) {
                    intent = new Intent();
                    intent.putExtra("extra_isHaveMyCardOnServer", hasMyCard);
                } else if (sLoginFrom == 106) {
                    if (qrLoginResult == 1) {
                        intent = new Intent(context, QRLoginActivity.class);
                        intent.putExtra("QRLoginActivity.intent_qrlogin_id", ((Activity) context)
                                .getIntent().getStringExtra("QRLoginActivity.intent_qrlogin_id"));
                        intent.putExtra("QRLoginActivity.intent_qr_from_login", true);
                        context.startActivity(intent);
                    } else {
                        intent = new Intent(context, QRLoginErrorActivity.class);
                        intent.putExtra("QRLoginErrorActivity.intent_qr_login_error", qrLoginResult);
                        context.startActivity(intent);
                    }
                }

                // A non-empty sBackUrl replaces whatever intent was built above, so the result
                // then carries only back_url.
                if (!TextUtils.isEmpty(sBackUrl)) {
                    intent = new Intent();
                    intent.putExtra("back_url", sBackUrl);
                    Util.logDebug("LoginAccountActivity",
                            "login succ and set result_ok, put back url =" + sBackUrl);
                }
                ((Activity) context).setResult(Activity.RESULT_OK, intent);

                if (loginCallback != null) {
                    loginCallback.onLoginSucceeded();
                }
                // The callback runs first, then the ad account check and the cache refresh thread.
                prepareAdAccount(context);
                startCacheRefresh(context);

            } else {
                // The callback hears of the failure first. Code 222 shows the too-many-clients
                // dialog instead of a message.
                if (loginCallback != null) {
                    loginCallback.onLoginFailed();
                }
                if (errorCode == 222) {
                    showTooManyClientsDialog(context);
                } else {
                    try {
                        MessageDialogFragment messageDialogFragment = new MessageDialogFragment();
                        Bundle args = new Bundle();
                        if (errorCode == 206) {
                            LogAgent.trace("CCEmailLoginInputPwd_OS",
                                "show_account_or_pwd_error", null);
                        }
                        // Codes map to messages, for example 103 to password error, 201 to not
                        // registered, 205 to disabled and 206 to mismatch. -200, -100, 500 and
                        // unknown codes fall back to cc4_178.
                        args.putString("TLE", context.getString(R.string.c_mycard_register_toast_login_fail));
                        args.putString("MSG", errorCode == -200
                                || errorCode == -100 ? context.getString(R.string.cc4_178)
                                : errorCode == 103 ? context
                                        .getString(R.string.c_msg_pwd_error)
                                : errorCode == 201 ? context
                                        .getString(R.string.c_globat_email_not_reg)
                                : errorCode == 203 ? context
                                        .getString(R.string.c_msg_account_not_active)
                                : errorCode == 208 ? context
                                        .getString(R.string.c_msg_old_pwd_error)
                                : errorCode == 500 ? context
                                        .getString(R.string.cc4_178)
                                : errorCode == 205 ? context
                                        .getString(R.string.c_msg_account_disable)
                                : errorCode == 206 ? context
                                        .getString(R.string.msg_account_pwd_not_match)
                                : context.getString(R.string.cc4_178));
                        messageDialogFragment.setArguments(args);
                        messageDialogFragment.show(((FragmentActivity) context)
                                .getSupportFragmentManager(), "LOGIN");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Called from LoginTask.doInBackground, so it runs off the main thread and needs an Activity
     * context. The LOGIN_SYNC action requests a manual sync and any other action an automatic one.
     * A failure to start the service is only logged.
     */
    public static void onLoginSuccess(Context context, String action) {
        try {
            if ("com.pelrofen.camcard.LOGIN_SYNC".equals(action)) {
                Intent syncIntent = new Intent((Activity) context, SyncService.class);
                syncIntent.setAction("com.pelrofen.camcard_SYNC_MANUNAL");
                ((Activity) context).startService(syncIntent);
            } else {
                Intent syncIntent = new Intent((Activity) context, SyncService.class);
                syncIntent.setAction("com.pelrofen.camcard_SYNC_AUTO");
                ((Activity) context).startService(syncIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Refreshes contacts on a thread and reports the login to the robot message feed only when
        // sBaseUrlA is set.
        Thread t = new Thread(new ContextSyncRunnable(context));
        t.start();
        if (BcrApplication.sBaseUrlA != null) {
            ShareUtil.handleRobotMsg((Application) context.getApplicationContext(),
                    new MsgFeedbackEntity(BcrApplication.sBaseUrlA, BcrApplication.sBaseUrlB,
                            "Login"));
        }

        // Background sync and chat start only outside simple mode.
        if (!AppConfig.getInstance().isSimpleMode()) {
            BcrApplication bcrApplication = (BcrApplication) context.getApplicationContext();
            bcrApplication.startBackgroundSync();
            ChatHelper.initChat(context.getApplicationContext(), false);
        }

        BcrApplication bcrApp = (BcrApplication) context.getApplicationContext();
        // VIP info is refreshed, then notify rows of type 1000 for a fixed account id are deleted.
        VipAccountManager.getInstance(bcrApp).refreshVipInfo(bcrApp);
        DatabaseHelper databaseHelper = ContactsDatabaseHelper.getInstance(context);
        databaseHelper.getWritableDatabase().delete("notify",
            "account_id=? AND type=1000",
            new String[] { "1234567890" });
    }

    /**
     * Runs AccountReportTask on a new thread; a failure to start it is logged and ignored.
     */
    public static void startCacheRefresh(Context context) {
        try {
            Thread t = new Thread(new AccountReportTask(context));
            t.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs ActivityRefreshRunnable for the given activity on a new thread.
     */
    public static void startSyncThread(Activity activity) {
        Thread t = new Thread(new ActivityRefreshRunnable(activity));
        t.start();
    }

    /**
     * An inner class, so it can read the fragment's bind state, password and callback.
     * doInBackground returns null if cancelled and 1 when no account is signed in locally. It
     * returns -1 for an empty normalized phone or a server error, and -2 when the server reports
     * 201. It returns 2 when the account resolves to the current uid, 3 for another uid, and 0
     * when the local account has no uid.
     */
    class AccountCheckTask extends AsyncTask<Void, Void, Integer> {

        Context context;

        String account;

        public AccountCheckTask(Context context, String account) {
            this.context = context;
            this.account = account;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            if (isCancelled()) {
                return null;
            }
            BcrApplication bcrApplication = (BcrApplication) context.getApplicationContext();
            BcrApplication.AccountState ac = bcrApplication.getCurrentAccount();
            if (ac.getEmail() == null) {
                return 1;
            }
            try {
                String idName = "mobile";
                if (this.account.contains("@")) {
                    if (!ThirdLoginCache.isThirdPartyAccount(this.account)) {
                        idName = "email";
                    } else {
                        idName = "oauth";
                    }
                } else {
                    // A leading 0 is normalized just as in LoginTask; if the result is empty, the
                    // check fails with -1 before any query.
                    if (this.account.startsWith("0")) {
                        this.account = Util.normalizeContact(context, this.account).mData;
                    }
                    if (TextUtils.isEmpty(this.account)) {
                        return -1;
                    }
                }
                // Oauth accounts reuse sUserId from the bind instead of querying the server.
                String uid = sUserId;
                if (!idName.equals("oauth")) {
                    uid = TianShuAPI.queryField(idName, this.account);
                }
                if (ac.getUid() != null && ac.getUid().equals(uid)) {
                    return 2;
                } else if (ac.getUid() != null && !ac.getUid().equals(uid)) {
                    return 3;
                }
            } catch (TianShuException ex) {
                ex.printStackTrace();
                return ex.getErrorCode() == 201 ? -2 : -1;
            }
            return 0;
        }

        @Override
        protected void onPreExecute() {
            // Posts the progress display to the UI thread through CheckProgressRunnable.
            LoginAccountFragment.this.getActivity().runOnUiThread(new CheckProgressRunnable(this));
        }

        @Override
        protected void onPostExecute(Integer result) {
            String loginFailMsg = null;
            // -2 shows the not-registered text and -1 the server-unavailable text, and both are
            // replaced by the network error when offline. The login does not go ahead.
            if (result == -1 || result == -2) {
                if (pwdLoadingDialog != null && getActivity() != null && !getActivity().isFinishing()) {
                    pwdLoadingDialog.dismiss();
                }
                try {
                    MessageDialogFragment messageDialogFragment = new MessageDialogFragment();
                    Bundle args = new Bundle();
                    args.putString("TLE", context.getString(R.string.login_fail));
                    int msgId = result == -2 ? R.string.c_globat_email_not_reg
                            : R.string.c_sync_msg_server_unavail;
                    if (!Util.isNetworkAvailable(context)) {
                        msgId = R.string.c_global_toast_network_error;
                    }
                    args.putString("MSG", context.getString(msgId));
                    messageDialogFragment.setArguments(args);
                    messageDialogFragment.show(((FragmentActivity) context).getSupportFragmentManager(),
                        "LOGIN");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            // Result 1 builds the login-first text with the account, using dummyEmail when the
            // bind returned one. Result 3 names the currently signed-in e-mail, and 2 needs no
            // warning.
            if (result == 1) {
                loginFailMsg = context
                        .getString(R.string.c_msg_login_firstly,
                                bindSuccess && !useBindAccount ? dummyEmail : LoginAccountFragment.this.account);
            } else if (result == 3) {
                BcrApplication bcrApplication = (BcrApplication) context.getApplicationContext();
                BcrApplication.AccountState ac = bcrApplication.getCurrentAccount();
                loginFailMsg = context.getString(R.string.c_text_keepdata_login, ac.getEmail());
            } else if (result == 2) {
                loginFailMsg = null;
            }
            // The callback is created once and then kept for later attempts from this fragment.
            if (loginCallback == null) {
                loginCallback = new LoginResultHandler2(this);
            }
            // The warning is shown only when local cards or groups exist. Groups are counted only
            // when there are no cards. OK retries through RetryLoginClickListener; Cancel dismisses
            // without logging in.
            if (loginFailMsg != null) {
                Cursor c = context.getContentResolver().query(
                    ProviderSyncHelper.CardsColumns.CONTENT_URI,
                    new String[] { "count(_id)" },
                    null,
                    null,
                    null);
                int total = 0;
                if (c != null) {
                    if (c.moveToNext()) {
                        total = c.getInt(0);
                    }
                    c.close();
                }
                if (total == 0) {
                    c = context.getContentResolver().query(
                        ProviderSyncHelper.GroupsColumns.CONTENT_URI,
                        new String[] { "count(_id)" },
                        null,
                        null,
                        null);
                    if (c != null) {
                        if (c.moveToNext()) {
                            total = c.getInt(0);
                        }
                        c.close();
                    }
                }
                if (total > 0) {
                    new AlertDialog.Builder(context)
                        .setTitle(R.string.remind_title).setMessage(loginFailMsg)
                        .setPositiveButton(android.R.string.ok, new RetryLoginClickListener(this))
                        .setNegativeButton(android.R.string.cancel, new DismissProgressListener(this))
                        .create().show();
                    return;
                }
            }
            // Reached when there is no warning or no local data. It logs in with the progress
            // dialog hidden, using the dummy address when the bind required it and otherwise the
            // typed account.
            LogAgent2.log(5040);
            LoginAccountFragment.executeLogin(
                    (FragmentActivity) context,
                    bindSuccess && !useBindAccount ? dummyEmail : LoginAccountFragment.this.account,
                    password,
                    loginCallback,
                    syncProfile,
                    false);
            super.onPostExecute(result);
        }
    }

    /**
     * Shows or hides the history drop-down and keeps the checkbox and historyChecked in step. A
     * threshold of 1 lets the list open after one character. Opening is posted to the view's
     * queue. Showing requires accountHistory to be loaded, and nothing happens before the view
     * exists.
     */
    void setHistoryVisible(boolean show) {
        if (accountEdit != null) {
            if (show) {
                accountEdit.setThreshold(1);
                ArrayAdapter adapter = new ArrayAdapter(getActivity(),
                        android.R.layout.simple_list_item_1,
                        accountHistory.toArray(new String[0]));
                accountEdit.setAdapter(adapter);
                accountEdit.post(new ShowAccountDropDownTask(this));
            } else {
                accountEdit.dismissDropDown();
            }
            showHistoryCheckBox.setChecked(show);
            historyChecked = show;
        }
    }

    /**
     * Shared entry point for password logins. The model text is Android- followed by Build.MODEL.
     * The five parameters go in the order LoginTask.doInBackground reads them by index.
     */
    public static void executeLogin(Activity activity, String account, String password,
                                    LoginCallback loginCallback, boolean syncProfile, boolean showProgress) {
        Context context = activity;
        String modelName = "Android-" + Build.MODEL;
        String svrId = BcrApplication.clientId;
        String camcardId = BcrApplication.clientAppId;
        LoginTask loginTask = new LoginTask(context, syncProfile);
        loginTask.showProgress = showProgress;
        loginTask.loginCallback = loginCallback;
        loginTask.executeOnExecutor(AppExecutors.getInstance(), account, password, modelName,
            svrId, camcardId);
    }

    // Stores the logged-in account; when leaving the default local account its data is moved to the new one.
    public static boolean switchAccount(Context context, String user_id, String input, String password) {
        // The password is encrypted together with the account input before it goes into the
        // accounts table; an empty password is stored as given.
        if (!TextUtils.isEmpty(password)) {
            try {
                password = PasswordCrypto.encrypt(input, password);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ContentResolver cr = context.getContentResolver();
        BcrApplication bcrApplication = (BcrApplication) context.getApplicationContext();
        BcrApplication.AccountState ac = bcrApplication.getCurrentAccount();
        String old_email = ac.getEmail();
        long old_id = ac.getId();
        String old_uid = ac.getUid();
        Util.logDebug("LoginAccountActivity", "accountState.getEmail()=" + old_email + "  old_uid="
                + old_uid);
        // A null uid becomes an empty string, so the equals checks below compare strings rather
        // than null.
        if (old_uid == null) {
            old_uid = "";
        }
        Util.logDebug("LoginAccountActivity", "email=" + input + "  uid=" + user_id);

        if (input.equals(old_email) && !user_id.equals(old_uid)) {
            Util.logDebug("LoginAccountActivity", "email.equals(old_email) && !old_uid .equals(uid)");
        }
        long account_id = -1;
        int account_state = 0;
        // Looks for an existing local row with the new uid. account_id stays -1 when there is
        // none, which later picks insert over update.
        Cursor c = cr.query(ProviderSyncHelper.AccountsColumns.CONTENT_URI,
            new String[] { "_id", "account_state" },
            "account_uid=?",
            new String[] { user_id },
            null);

        if (c != null) {
            if (c.moveToNext()) {
                account_id = c.getLong(0);
                account_state = c.getInt(1);
            }
            c.close();
        }

        Uri uri;
        ContentValues values = new ContentValues();
        values.put("account_name", input);
        values.put("account_pwd", password);
        values.put("account_uid", user_id);
        values.put("account_state", 1);
        int rows;

        // Leaving the local default account, which has no e-mail and the default local uid: local
        // data is carried into the new account, and this branch always returns true.
        if ((old_email == null) && ("noaccount@default".equals(old_uid))) {
            // If the target already has a row and the default account has a real my-card, the
            // target's own my-card is deleted. Its data rows, image files and profile-folder files
            // go too, so the default account's card can take its place.
            if (account_id > 0) {
                boolean hasMyCard = false;
                c = cr.query(ContentUris.withAppendedId(ProviderSyncHelper.AccountsColumns.CONTENT_URI, old_id),
                    new String[] { "def_mycard" }, null, null, null);
                if (c != null) {
                    long my_card_id;
                    if (c.moveToFirst() && (my_card_id = c.getLong(0)) > 0) {
                        Cursor cc = cr.query(ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.CONTENT_URI, my_card_id),
                            new String[] { "_id" }, null, null, null);
                        if (cc != null) {
                            hasMyCard = cc.moveToFirst();
                            cc.close();
                        }
                    }
                    c.close();
                }
                if (hasMyCard) {
                    c = cr.query(ContentUris.withAppendedId(ProviderSyncHelper.AccountsColumns.CONTENT_URI, account_id),
                        new String[] { "def_mycard" }, null, null, null);
                    if (c != null) {
                        if (c.moveToFirst()) {
                            long my_card_id = c.getLong(0);
                            if (my_card_id > 0) {
                                cr.delete(ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.CONTENT_URI, my_card_id),
                                    null, null);

                                Uri dataUri = ProviderSyncHelper.ContactsDataColumns.CONTENT_URI;
                                Cursor co = cr.query(
                                    dataUri,
                                    new String[] { "data1", "data5" },
                                    "contact_id=" + my_card_id + " AND content_mimetype IN(12,13,15)",
                                    null,
                                    null);
                                if (co != null) {
                                    while (co.moveToNext()) {
                                        String path = co.getString(0);
                                        String person = co.getString(1);
                                        // Only image paths inside the CamCard folder are deleted;
                                        // the person path is deleted wherever it points.
                                        if (path != null && path.contains(PathConstants.CAMCARD_DIR)) {
                                            File f = new File(path);
                                            if (f.exists()) {
                                                f.delete();
                                            }
                                        }
                                        if (person != null) {
                                            File f = new File(person);
                                            if (f.exists()) {
                                                f.delete();
                                            }
                                        }
                                    }
                                    co.close();
                                }
                                cr.delete(dataUri, "contact_id=" + my_card_id, null);
                            }
                            String profileDirPath = PathConstants.ROOT_DIR + File.separator
                                                            + account_id
                                                            + File.separator
                                                            + ".CamCard_Profile";
                            File profileDir = new File(profileDirPath);
                            if (profileDir.exists()) {
                                File files[] = profileDir.listFiles();
                                for (File file : files) {
                                    if (file.isFile()) {
                                        file.delete();
                                    }
                                }
                            }
                        }
                        c.close();
                    }
                }
            }

            // Copies the default account's my-card and recognition fields into the new row. When
            // def_mycard is -1, the target keeps its own values.
            uri = ContentUris.withAppendedId(ProviderSyncHelper.AccountsColumns.CONTENT_URI, old_id);
            c = cr.query(
                uri,
                new String[] {
                        "def_mycard",
                        "def_mycard_sid",
                        "arid",
                        "arstatus"
                },
                null,
                null,
                null);

            if (c != null) {
                if (c.moveToNext()) {
                    int default_mycard = c.getInt(0);
                    String default_mycard_sid = c.getString(1);
                    String abbyy_id = c.getString(2);
                    int abbyy_status = c.getInt(3);
                    if(default_mycard == -1){
                        Util.logDebug("LoginAccountActivity", "relogin account mycard update ");
                    }else{
                        values.put("def_mycard", default_mycard);
                        values.put("def_mycard_sid", default_mycard_sid);
                        values.put("arid", abbyy_id);
                        values.put("arstatus", abbyy_status);
                    }
                }
                c.close();

            }

            // Updates the existing target row, or inserts one and takes its id, so later moves
            // point at a valid account id.
            if (account_id > 0) {
                Uri accountUri = ContentUris.withAppendedId(ProviderSyncHelper.AccountsColumns.CONTENT_URI, account_id);
                rows = cr.update(accountUri, values, null, null);
                Util.logDebug("LoginAccountActivity", "relogin account " + accountUri + "\t" + rows);
            } else {
                Uri accountUri = cr.insert(ProviderSyncHelper.AccountsColumns.CONTENT_URI, values);
                if (accountUri != null) {
                    account_id = ContentUris.parseId(accountUri);
                }
            }

            // The default row is reset to signed out with no my-card, so it no longer claims the
            // data being handed over.
            values.clear();
            values.put("account_state", -1);
            values.put("def_mycard", -1);
            values.put("def_mycard_sid", (String) null);
            values.put("arid", (String) null);
            values.put("arstatus", -1);
            rows = cr.update(uri, values, null, null);
            Util.logDebug("LoginAccountActivity", "logout default account update " + uri + "  rows "
                    + rows);

            // Messages move to the new account id. loadCurrentAccount runs after the account rows
            // change so the application sees the new current account.
            values.clear();
            values.put("account_id", account_id);
            cr.update(
                MessageContract.CONTENT_URI,
                values,
                "account_id=" + old_id,
                null);
            bcrApplication.loadCurrentAccount();

            // Type-1051 notify rows keyed by the default local uid are re-keyed to the new user
            // id.
            ContentValues updateValues = new ContentValues();
            updateValues.put("account_id", user_id);
            context.getContentResolver().update(
                CardContract.Notify.CONTENT_URI,
                updateValues,
                "type=1051 AND account_id =?",
                new String[] { "noaccount@default" });

            if ("noaccount@default".equals(old_uid)) {
                values.clear();
                // Cards that belonged to the default account now sync under the new account.
                values.put("sync_account_id", account_id);
                cr.update(
                    ProviderSyncHelper.CardsColumns.CONTENT_URI,
                    values,
                    "sync_account_id=" + old_id,
                    null);
                values.clear();
                // The target's own file-sync rows for the my-card files are deleted before the
                // default account's rows move in, so the target does not end up with two sets of
                // those entries.
                Uri fileUri = ProviderSyncHelper.FileSyncStateColumns.CONTENT_URI;
                c = cr.query(
                    fileUri,
                    new String[] { "_id" },
                    "sync_account_id=" + account_id + " AND file_name IN('mycard','mycard_5d.dat',"
                            + "'mycard_back.jpg','mycard_front.jpg')",
                    null,
                    null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        cr.delete(
                            fileUri,
                            "sync_account_id=" + account_id + " AND file_name IN('mycard','mycard_5d.dat',"
                                    + "'mycard_back.jpg','mycard_front.jpg')",
                            null);
                    }
                    c.close();
                }

                values.put("sync_account_id", account_id);
                cr.update(
                    ProviderSyncHelper.FileSyncStateColumns.CONTENT_URI,
                    values,
                    "sync_account_id=" + old_id,
                    null);
                values.clear();

                // The groups are re-pointed the same way as the cards.
                values.put("sync_account_id", account_id);
                cr.update(
                    ProviderSyncHelper.GroupsColumns.CONTENT_URI,
                    values,
                    "sync_account_id=" + old_id,
                    null);
            }
            // Marks the application for re-initialization after the account change.
            bcrApplication.initPending = true;

            // The default account's folder is renamed to the user-id folder when that folder does
            // not exist, and .nomedia is added. If it does exist, only the profile files move in,
            // replacing files with the same name.
            File f = new File(PathConstants.ROOT_DIR + File.separator + user_id);
            File fOld = new File(PathConstants.ROOT_DIR + "noaccount@default");
            if (fOld.exists()) {
                if (!f.exists()) {
                    fOld.renameTo(f);
                    File did = new File(f, ".nomedia");
                    if (!did.exists()) {
                        try {
                            did.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    File files[] = fOld.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            if (file.isDirectory() && file.getName().equals(".CamCard_Profile")) {
                                try {
                                    File profileDir = new File(f, file.getName());
                                    File oldProfileFiles[] = file.listFiles();
                                    if (oldProfileFiles != null) {
                                        for (File oldProfileFile : oldProfileFiles) {
                                            File profileFile = new File(profileDir, oldProfileFile.getName());
                                            if (profileFile.exists()) {
                                                profileFile.delete();
                                            }
                                            oldProfileFile.renameTo(profileFile);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            } else {
                // With no old folder, a new user folder is created with a .nomedia marker.
                if (!f.exists()) {
                    f.mkdirs();
                    File did = new File(f, ".nomedia");
                    try {
                        did.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Makes sure the profile folder exists whichever path was taken above.
            String avtarDirPath = PathConstants.ROOT_DIR + user_id + File.separator
                                          + ".CamCard_Profile";
            File avtarDir = new File(avtarDirPath);
            if (!avtarDir.exists()) {
                avtarDir.mkdirs();
            }
            return true;
        }
        // Same uid as before: a relogin only refreshes the stored name, password and state on the
        // existing row, if there is one.
        if (old_uid.equals(user_id)) {
            if (account_id > 0) {
                uri = ContentUris.withAppendedId(ProviderSyncHelper.AccountsColumns.CONTENT_URI, account_id);
                rows = cr.update(uri, values, null, null);
                Util.logDebug("LoginAccountActivity", "relogin account " + uri + "\t" + rows);
            }
            bcrApplication.loadCurrentAccount();
        } else {
            // Different user: bind preferences are cleared and the old row is marked signed out
            // with -1.
            MyCardBindHelper.clearBindPreferences(context, false);
            ContentValues stateValues = new ContentValues();
            stateValues.put("account_state", -1);
            cr.update(ContentUris.withAppendedId(ProviderSyncHelper.AccountsColumns.CONTENT_URI, old_id),
                stateValues, null, null);

            // The target row gets its own my-card fields read back before the update, or is
            // inserted when new; the account is then reloaded and marked for init.
            if (account_id > 0) {
                uri = ContentUris.withAppendedId(ProviderSyncHelper.AccountsColumns.CONTENT_URI, account_id);
                c = cr.query(
                    uri,
                    new String[] {
                            "def_mycard",
                            "def_mycard_sid",
                            "arid",
                            "arstatus"
                    },
                    null,
                    null,
                    null);
                if (c != null) {
                    if (c.moveToNext()) {
                        int default_mycard = c.getInt(0);
                        String default_mycard_sid = c.getString(1);
                        String abbyy_id = c.getString(2);
                        int abbyy_status = c.getInt(3);
                        values.put("def_mycard", default_mycard);
                        values.put("def_mycard_sid", default_mycard_sid);
                        values.put("arid", abbyy_id);
                        values.put("arstatus", abbyy_status);
                    }
                    c.close();
                }
                cr.update(uri, values, null, null);
            } else {
                cr.insert(ProviderSyncHelper.AccountsColumns.CONTENT_URI, values);
            }
            bcrApplication.loadCurrentAccount();
            bcrApplication.initPending = true;
        }
        return true;
    }

    /**
     * Progress dialog for third-party logins. onActivityResult creates it lazily and shares it
     * across the Facebook, Google and LinkedIn paths, with this fragment listening for its
     * dismissal.
     */
    ProgressDialog2 dialog;

    /**
     * Dismissed by AccountCheckTask when the check fails, but only while the activity is alive.
     */
    ProgressDialog2 pwdLoadingDialog;

    /**
     * Wraps a ProgressDialog2 so LoginTask can show it through the fragment manager; the message
     * comes from the MSG argument.
     */
    public static class ProgressDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = null;
            ProgressDialog2 loadingDialog = new ProgressDialog2(getActivity());
            Bundle args = getArguments();
            if (args != null) {
                loadingDialog.setMessage(args.getString("MSG"));
            }
            dialog = loadingDialog;
            return dialog;
        }

    }

    /**
     * An OK-only dialog titled by TLE with MSG as its text. Every caller in this class sets both
     * arguments before showing it.
     */
    public static class MessageDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = null;
            Bundle args = getArguments();
            dialog = new AlertDialog.Builder(getActivity()).setTitle(args.getString("TLE"))
                    .setMessage(args.getString("MSG")).setPositiveButton(android.R.string.ok, null).create();
            return dialog;
        }
    }

    /**
     * Third-party login entry. A warning appears only when no account is logged in and local cards or
     * groups exist; otherwise the OAuth login task starts directly.
     */
    @Override
    public void startLogin(String account, String oauthToken, String oauthTokenSecret) {
        BcrApplication bcrApplication = (BcrApplication) getContext().getApplicationContext();
        BcrApplication.AccountState ac = bcrApplication.getCurrentAccount();
        String loginFailMsg = null;
        if (ac.getEmail() == null) {
            loginFailMsg = getContext().getString(R.string.c_msg_login_firstly, account);
        }
        // Groups are counted only when no cards exist; any positive total counts as local data.
        Cursor c = getContext().getContentResolver().query(
            ProviderSyncHelper.CardsColumns.CONTENT_URI,
            new String[] { "count(_id)" },
            null,
            null,
            null);
        int total = 0;
        if (c != null) {
            if (c.moveToNext()) {
                total = c.getInt(0);
            }
            c.close();
        }
        if (total == 0) {
            c = getContext().getContentResolver().query(
                ProviderSyncHelper.GroupsColumns.CONTENT_URI,
                new String[] { "count(_id)" },
                null,
                null,
                null);
            if (c != null) {
                if (c.moveToNext()) {
                    total = c.getInt(0);
                }
                c.close();
            }
        }
        // OK continues through OkRegisterListener with the account and both tokens, and Cancel
        // goes to CancelListener. The direct path reports to dismissCallback. Both paths pass the
        // secret before the token.
        if (total > 0 && !TextUtils.isEmpty(loginFailMsg)) {
            new AlertDialog.Builder(getContext())
                .setTitle(R.string.remind_title).setMessage(loginFailMsg)
                .setPositiveButton(android.R.string.ok, new OkRegisterListener(this, account,
                    oauthTokenSecret, oauthToken))
                .setNegativeButton(android.R.string.cancel, new CancelListener(this))
                .create().show();
        } else {
            LoginWithThirdOauthTask task = new LoginWithThirdOauthTask(getContext());
            task.setResultListener(dismissCallback);
            task.execute(new String[] { account, oauthTokenSecret, oauthToken });
        }
    }

    @Override
    public void onBindResult(BindThirdResult result) {
        // Result UI is posted to the main thread first, and the helper handles the result before
        // any local state changes.
        getActivity().runOnUiThread(new BindResultUiRunnable(this));
        ThirdPartyLoginHelper.handleBindResult(getContext(), result);
        bindSuccess = true;
        Boolean isFirstAccess = true;
        String bindAccount;
        // bind_status 1 logs in as the bound account, and 0 switches to the dummy address. Any
        // other status returns after only setting bindSuccess.
        if (result.bind_status == 1) {
            bindAccount = result.bind_account;
        } else {
            if (result.bind_status != 0) {
                return;
            }
            useBindAccount = false;
            dummyEmail = result.dumy_email;
            bindAccount = null;
        }
        // Static token and profile fields are replaced only by non-empty values, while
        // token_expire is always taken from the result.
        if (result.auth_info != null && !TextUtils.isEmpty(result.auth_info.picture)) {
            sOauthHeadImage = result.auth_info.picture;
        }
        if (!TextUtils.isEmpty(result.token)) {
            sToken = result.token;
        }
        sTokenExpire = result.token_expire;
        String thirdType = null;
        if (!TextUtils.isEmpty(result.third)) {
            thirdType = result.third;
        }
        if (result.auth_info != null && !TextUtils.isEmpty(result.auth_info.name)) {
            sOauthDisplayName = result.auth_info.name;
        }
        if (result.auth_info != null && !TextUtils.isEmpty(result.auth_info.first_name)) {
            sOauthFirstName = result.auth_info.first_name;
        }
        if (result.auth_info != null && !TextUtils.isEmpty(result.auth_info.last_name)) {
            sOauthLastName = result.auth_info.last_name;
        }
        if (!TextUtils.isEmpty(result.token_pwd)) {
            sTokenPwd = result.token_pwd;
        }
        if (result.is_first_access == 1) {
            isFirstAccess = true;
        } else if (result.is_first_access == 0) {
            isFirstAccess = false;
        }
        // The user id is always set from the result and installed with the token. A refresh
        // failure is only logged, and the result is cached per provider.
        sUserId = String.valueOf(result.user_id);
        if (useBindAccount) {
            account = bindAccount;
        }
        TianShuAPI.getUserInfo().setToken(sToken, sTokenExpire);
        TianShuAPI.getUserInfo().setUserID(sUserId);
        try {
            TianShuAPI.refreshUserInfo();
        } catch (TianShuException e) {
            e.printStackTrace();
        }
        ThirdLoginCache.cacheResult(result.third, result);
    }

    // Shows the last used third-party login and the history drop-down once the login history is loaded.
    static void onLoginHistoryLoaded(LoginAccountFragment fragment, String[] accounts, boolean showHistory,
                                     String lastLoginType) {
        if (fragment.accountEdit != null) {
            fragment.accountHistory = new LinkedHashSet<>(Arrays.asList(accounts));
            // A last Facebook login shows its badge when the item is visible, and clears the
            // prefilled account unless the user is typing in it.
            if ("oauth-facebook".equals(lastLoginType)) {
                if (fragment.facebookItemView.getVisibility() == View.VISIBLE) {
                    fragment.lastLoginFacebookView.setVisibility(View.VISIBLE);
                    if (!fragment.accountEdit.isFocused()) {
                        fragment.accountEdit.setText("");
                        fragment.accountEdit.clearFocus();
                        fragment.passwordEdit.clearFocus();
                    }
                }
            } else if ("oauth-linkedin".equals(lastLoginType)
                    && fragment.linkedinItemView.getVisibility() == View.VISIBLE) {
                fragment.lastLoginLinkedinView.setVisibility(View.VISIBLE);
            }
            if (fragment.accountHistory != null) {
                // With history enabled and non-empty, the checkbox appears and the field gets 30
                // dp of right padding for it. An empty focused field opens the list at once.
                // Otherwise the checkbox hides.
                if (showHistory && fragment.accountHistory.size() != 0) {
                    fragment.showHistoryCheckBox.setVisibility(View.VISIBLE);
                    if (fragment.getActivity() != null) {
                        fragment.accountEdit.setPadding(fragment.accountEdit.getPaddingLeft(),
                                fragment.accountEdit.getPaddingTop(),
                                ChatMediaUtils.dpToPx(fragment.getActivity(), 30.0F),
                                fragment.accountEdit.getPaddingBottom());
                        if (fragment.accountEdit.isFocused() && fragment.accountEdit.getText().length() <= 0) {
                            fragment.setHistoryVisible(true);
                        }
                        fragment.accountEdit.setClearListener(new AccountClearListener(fragment));
                    }
                } else {
                    fragment.showHistoryCheckBox.setVisibility(View.GONE);
                    fragment.accountEdit.setPadding(fragment.accountEdit.getPaddingLeft(),
                            fragment.accountEdit.getPaddingTop(), fragment.accountEdit.getPaddingRight(),
                            fragment.accountEdit.getPaddingBottom());
                }
            }
        }
    }

    @Override
    public void onAuthCancel() {

    }

    @Override
    public void onLoginFinished() {
        // Only the third-party paths in onActivityResult set loginPending, so this matters only
        // after one of them.
        if (loginPending) {
            loginPending = false;
            loginFinished = true;
        }
    }

    /**
     * Only device ids starting with AD start InheritVipTask on a new thread. Any exception is
     * swallowed, so finishing the login never fails here.
     */
    public static void prepareAdAccount(Context context) {
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            VipAccountManager vam = VipAccountManager.getInstance(context);
            final String deviceId = vam.getDeviceId(context);
            if (deviceId != null && deviceId.startsWith("AD")) {
                new Thread(new InheritVipTask(deviceId, sp, context)).start();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.d("LoginAccountActivity", result.l() + result.m());
    }

    /**
     * Logs an event and shows a plain dialog. It is used for error 222 and for the
     * is_too_many_clients launch flag.
     */
    private static void showTooManyClientsDialog(Context context) {
        LogAgent2.log(5212);
        AlertDialog dialog = new AlertDialog.Builder(context)
            .setTitle(R.string.dlg_title)
            .setMessage(R.string.c_text_login_too_many_clients)
            .setPositiveButton(R.string.ok_button, null).create();
        dialog.show();
    }

    /**
     * Returns true only for the login and register actions, and false for a missing intent or any
     * other action. It also sets or clears sBackUrl. If a user is already logged in, it finishes
     * the activity with RESULT_OK and the launch intent, yet still returns true.
     */
    public static boolean parseLoginExtras(Activity activity) {

        Intent intent = activity.getIntent();
        if (intent == null) {
            return false;
        }
        String intentAction = intent.getAction();

        if (!"com.pelrofen.camcard.ACTION_LOGIN".equals(intentAction)
                && !"com.pelrofen.camcard.ACTION_REGISTER".equals(intentAction)) {
            return false;
        }

        String backUrl = intent.getStringExtra("back_url");

        if (intent.getBooleanExtra("goback", false) && !TextUtils.isEmpty(backUrl)) {
            sBackUrl = backUrl;
        } else {
            sBackUrl = null;
        }
        Util.logDebug("LoginAccountActivity",
                "parseWebUrlExtra from url sBackUrl = " + sBackUrl);

        if (!Util.isNotLoggedIn(activity)) {
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
            Util.logDebug("LoginAccountActivity", "parseWebUrlExtra finish OK on has login");
        }
        return true;
    }

    /**
     * Outcome hook for LoginTask: one method runs per completed task, unless the activity was
     * finishing.
     */
    public interface LoginCallback {

        void onLoginSucceeded();

        void onLoginFailed();

    }

    /**
     * Given to the third-party OAuth login task started from startLogin.
     */
    LoginCallback dismissCallback = new LoginAttemptListener(this);

    /**
     * Public shortcut for other screens: it logs in with a progress dialog and without profile
     * sync.
     */
    public static void loginWithAccount(Activity activity, String account, String password,
                                        LoginCallback callback) {
        executeLogin(activity, account, password, callback, false, true);
    }

    /**
     * Accepts only an Activity or a Fragment and throws otherwise. With an account, it runs a
     * profile sync whose handler gets the dialog, source and isOutSide. With none, it dismisses
     * the dialog if the activity is alive and finishes with RESULT_OK.
     */
    public static void bindOrFinish(String account, Object obj, ProgressDialog2 progressDialog,
                                    int from, boolean isOutSide) throws Exception {
        if (!(obj instanceof Activity) && !(obj instanceof Fragment)) {
            throw new Exception("object must be Activity or Fragment!");
        }
        if (obj instanceof Activity) {
            if (!TextUtils.isEmpty(account)) {
                SyncTasks.ProfileSyncTask profileSyncTask = new SyncTasks.ProfileSyncTask((Activity) obj);
                profileSyncTask.setResultListener(new LoginResultHandler(progressDialog, obj,
                    isOutSide, from));
                profileSyncTask.executeOnExecutor(AppExecutors.getInstance(), new String[] { account });
            } else {
                if (progressDialog != null && ((Activity) obj) != null
                        && !((Activity) obj).isFinishing()) {
                    progressDialog.dismiss();
                }
                ((Activity) obj).setResult(Activity.RESULT_OK);
                ((Activity) obj).finish();
            }
        } else if (obj instanceof Fragment) {
            if (!TextUtils.isEmpty(account)) {
                SyncTasks.ProfileSyncTask profileSyncTask =
                        new SyncTasks.ProfileSyncTask(((Fragment) obj).getActivity());
                profileSyncTask.setResultListener(new LoginFragmentResultHandler(obj, progressDialog,
                    isOutSide, from));
                profileSyncTask.executeOnExecutor(AppExecutors.getInstance(), new String[] { account });
            } else {
                if (progressDialog != null && ((Fragment) obj).getActivity() != null
                        && !((Fragment) obj).getActivity().isFinishing()) {
                    progressDialog.dismiss();
                }
                ((Fragment) obj).getActivity().setResult(Activity.RESULT_OK);
                ((Fragment) obj).getActivity().finish();
            }
        }
    }

    /**
     * Also limited to an Activity or a Fragment. It passes the provider profile values to the card
     * screen under request 110, whose result onActivityResult handles. Only the Fragment path adds
     * EXTRA_FROM 49, for source 128.
     */
    public static void startFastCreateMyCard(Object obj, boolean needShareMyCard,
                                             boolean isNeedShowSaveMenu) throws Exception {
        if (!(obj instanceof Activity) && !(obj instanceof Fragment)) {
            throw new Exception("object must be Activity or Fragment!");
        }
        if (obj instanceof Activity) {
            Intent intent = new Intent((Activity) obj, FastCreateMyCardActivity.class);
            intent.putExtra("intent_from_verfiy_code_activity", true);
            intent.putExtra("EXTRA_NEED_SHARE_MY_CARD", needShareMyCard);
            intent.putExtra("KEY_OAUTH_LOGIN_DISPLAY_NAME", sOauthDisplayName);
            intent.putExtra("KEY_OAUTH_LOGIN_FIRST_NAME", sOauthFirstName);
            intent.putExtra("KEY_OAUTH_LOGIN_LAST_NAME", sOauthLastName);
            intent.putExtra("KEY_OAUTH_LOGIN_HEAD_IMAGE", sOauthHeadImage);
            if (AppConfig.getInstance().isSimpleMode()) {
                intent.putExtra("IS_NEED_SHOW_SAVE_MENU", isNeedShowSaveMenu);
            }
            ((Activity) obj).startActivityForResult(intent, 110);
        } else {
            Intent intent = new Intent(((Fragment) obj).getActivity(), FastCreateMyCardActivity.class);
            intent.putExtra("intent_from_verfiy_code_activity", true);
            intent.putExtra("EXTRA_NEED_SHARE_MY_CARD", needShareMyCard);
            intent.putExtra("KEY_OAUTH_LOGIN_DISPLAY_NAME", sOauthDisplayName);
            intent.putExtra("KEY_OAUTH_LOGIN_FIRST_NAME", sOauthFirstName);
            intent.putExtra("KEY_OAUTH_LOGIN_LAST_NAME", sOauthLastName);
            intent.putExtra("KEY_OAUTH_LOGIN_HEAD_IMAGE", sOauthHeadImage);
            if (sLoginFrom == 128) {
                intent.putExtra("EXTRA_FROM", 49);
            }
            if (AppConfig.getInstance().isSimpleMode()) {
                intent.putExtra("IS_NEED_SHOW_SAVE_MENU", isNeedShowSaveMenu);
            }
            ((Fragment) obj).startActivityForResult(intent, 110);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Facebook manager sees every result first. A consumed result that was not cancelled
        // shows the shared progress dialog and marks a login pending.
        if (callbackManager.onActivityResult(requestCode, resultCode, data)) { // Facebook login result
            if (resultCode == Activity.RESULT_CANCELED) {
                return;
            }
            if (dialog == null) {
                dialog = new ProgressDialog2(getActivity());
                dialog.setMessage(getString(R.string.login_in));
            }
            if (!dialog.isShowing()) {
                dialog.setListener(this);
                loginPending = true;
                loginFinished = false;
                dialog.show();
            }
        } else if (requestCode == 1629) {
            // The Google result shows the same pending dialog, then goes to the helper.
            if (dialog == null) {
                dialog = new ProgressDialog2(getActivity());
                dialog.setMessage(getString(R.string.login_in));
            }
            if (!dialog.isShowing()) {
                dialog.setListener(this);
                loginPending = true;
                loginFinished = false;
                dialog.show();
            }
            thirdPartLoginManager.handleSignInResult(data);
        } else {
            if (resultCode == Activity.RESULT_OK) {
                // 102 and 103 only finish. 101 goes to the Me tab for source 120 and otherwise
                // returns RESULT_OK, and 110 follows registerFrom.
                if (102 == requestCode) {
                    getActivity().finish();
                } else if (103 == requestCode) {
                    getActivity().finish();
                } else if (200 == resultCode) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else if (requestCode == 101) {
                    if (sLoginFrom == 120) {
                        goToMe();
                        getActivity().finish();
                    } else {
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                } else if (requestCode == 110) {
                    if (registerFrom == 0) {
                        goToMe();
                        getActivity().finish();
                    } else {
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                } else if (requestCode == 100) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else if (requestCode == 104) {
                    getActivity().setResult(Activity.RESULT_OK, data);
                    getActivity().finish();
                } else if (125 == requestCode) {
                    String token = data.getStringExtra("TOKEN");
                    if (dialog == null) {
                        dialog = new ProgressDialog2(getActivity());
                        dialog.setMessage(getString(R.string.login_in));
                    }
                    if (!dialog.isShowing()) {
                        dialog.setListener(this);
                        loginPending = true;
                        loginFinished = false;
                        dialog.show();
                    }
                    thirdPartLoginManager.loginWithLinkedin(token);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled card creation under 110 is handled like success, so the user still
                // leaves this screen.
                if (requestCode == 110) {
                    if (registerFrom == 0) {
                        goToMe();
                        getActivity().finish();
                    } else {
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                }
            }
        }
    }

}
