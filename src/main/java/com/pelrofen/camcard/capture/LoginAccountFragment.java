package com.pelrofen.camcard.capture;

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
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.CallbackManager;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.pelrofen.BCRLite.R;
import com.pelrofen.advancedaccount.VipAccountManager;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.BusinessInfoManager;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardexchange.activitys.FastCreateMyCardActivity;
import com.pelrofen.camcard.chat.ConnectionUtils;
import com.pelrofen.camcard.discoverymodule.utils.CamCardSchemeUtil;
import com.pelrofen.camcard.entity.EmailSuggestions;
import com.pelrofen.camcard.findcompany.CostDialogFragment;
import com.pelrofen.camcard.main.message.MessageContract;
import com.pelrofen.camcard.microwebsite.activity.QRLoginActivity;
import com.pelrofen.camcard.microwebsite.activity.QRLoginErrorActivity;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.camcard.mycard.MyCardBindHelper;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.camcard.provider.ImDatabaseHelper;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.camcard.thirdpartlogin.OauthLoginManager;
import com.pelrofen.camcard.thirdpartlogin.OauthLoginlinkedinActivity;
import com.pelrofen.camcard.thirdpartlogin.ThirdLoginCache;
import com.pelrofen.camcard.thirdpartlogin.ThirdLoginCallback;
import com.pelrofen.camcard.thirdpartlogin.OauthLoginHelper;
import com.pelrofen.isshare.ColorResolver;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tsapp.service.ChannelService;
import com.pelrofen.tianshu.UserInfo;
import com.pelrofen.tianshu.base.BindThirdResult;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.tmpmsg.robot.RobotMessageUtil;
import com.pelrofen.tmpmsg.robot.MsgFeedbackEntity;
import com.pelrofen.tsapp.FindPasswordActivity;
import com.pelrofen.tsapp.RegisterAccountActivity;
import com.pelrofen.tsapp.VerifyCodeLoginActivity;
import com.pelrofen.tsapp.message.CamCardPolicy;
import com.pelrofen.tsapp.sync.AccountTasks;
import com.pelrofen.tsapp.sync.SyncService;
import com.pelrofen.util.executor.AppExecutors;
import com.pelrofen.vcard.Log;

import app.cloud.AppConfig;
import ui.progress.ProgressDialog2;
import app.startpicture.ExpandUtil;
import app.core.security.crypto.PasswordCrypto;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own text watcher for both input fields, its own click listener for every button,
 * the third-party login callback that receives tokens and bind results, and the back listener of
 * the progress dialog shown while a third-party login is pending.
 */
public class LoginAccountFragment extends Fragment implements
        TextWatcher, View.OnClickListener, ThirdLoginCallback,
        com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener, ProgressDialog2.BackListener {

    private static final String TAG = "LoginAccountActivity";
    /**
     * Captured from the two inputs at the moment the login button passes validation;
     * AccountCheckTask.onPostExecute reads accountName and accountPwd later, so they reflect the
     * text at tap time, not the current text.
     */
    EditText pwdInput = null;
    String accountName;
    String accountPwd;
    /**
     * Filled by onBindResult when the bind status is 0; it replaces accountName as the login name
     * whenever hasBindThird is true and bindAccountNew is false.
     */
    String dumyEmail;
    // facebook
    private CallbackManager callbackManager;
    /**
     * Static so the static LoginTask can read it: parseWebUrlExtra sets or clears it, and a
     * successful login returns it under the "back_url" extra, replacing any other result intent.
     */
    public static String backUrl;
    /**
     * These static fields carry the outcome of a third-party bind from onBindResult to the static
     * LoginTask and to startFastCreateMyCard; they persist across fragment instances until
     * overwritten.
     */
    private static String token;
    private static long tokenExpire;
    private static String displayName;
    /**
     * Written by onBindResult and by setUserId from LoginTask; AccountCheckTask and LoginTask read
     * it directly instead of querying the server when the account is an oauth one.
     */
    static String userId;
    /**
     * Set by LoginTask from Util.hasSyncedContacts before saving the account; on success, outside
     * the international version, a true value starts UploadFirstLaunchTask when Wi-Fi is
     * connected.
     */
    private static boolean accountSyncing;
    private LoginButton facebookButton;
    private AutoCompleteTextView emailInput = null;
    /**
     * Account suggestions built in onCreateView and extended by onLinkedAccounts; stays null when
     * no history exists, which afterTextChanged checks before restoring the list.
     */
    private String[] accountNames;
    private View rootView = null;
    /**
     * True while the email dropdown holds account history, false while it holds email-suffix
     * suggestions; it keeps afterTextChanged from rebuilding the history adapter on every
     * keystroke.
     */
    private boolean accountsShown = true;
    private CheckBox showPwdCheckBox = null;
    private OauthLoginHelper thirdPartLoginHelper;
    private static String firstName;
    private static String lastName;
    private static String tokenPwd;
    private static String headImage;
    private TextView verifyCodeLoginView = null;
    private View loginHintView = null;
    private WebView webView;
    private TextView hintText = null;
    /**
     * Static and shared with LoginTask: -1 when the intent carries no
     * "LoginAccountFragment.Login_from" extra, 111 for the web login/register actions. It selects
     * the analytics event, the result routing after login (106 starts QR login) and which register
     * extras are sent.
     */
    static int loginFrom = -1;
    boolean fromVerifyCode = false;
    private String loginEmail = null;
    /**
     * hasBindThird and bindAccountNew together pick the login name: only the pair (true, false),
     * set by a bind status of 0, makes the login use dumyEmail.
     */
    Boolean hasBindThird = false;
    Boolean bindAccountNew = true;
    /**
     * Both flags are set when the third-party progress dialog is first shown; onBack turns
     * waitingLogin off and marks loginFailed when the user backs out of that dialog.
     */
    boolean waitingLogin = false;
    boolean loginFailed = false;
    boolean syncProfile = false;
    boolean fromPreOperation = false;
    boolean shareMyCard = false;
    private GoogleApiClient googleApiClient;
    /**
     * Read from the "RegisterAccountActivity.from" extra with default -1; only an explicit 0 opens
     * the main page after the fast-create-card screen returns.
     */
    private int registerFrom = 0;
    /**
     * Created lazily as a LoginFragmentCallback the first time AccountCheckTask reaches the login
     * step, then reused for later attempts.
     */
    LoginResultListener resultListener;
    /**
     * Shared by the Facebook, Google and LinkedIn result paths in onActivityResult so that
     * repeated results reuse one dialog instead of stacking several.
     */
    ProgressDialog2 progressDialog;

    /**
     * The page view is logged on every instantiation, including when the framework re-creates the
     * fragment.
     */
    public LoginAccountFragment() {
        LogAgent.pageView("LoginAccountActivity");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start,
            int count, int after) {
    }

    /**
     * Uses the login button's window token to close the keyboard; it expects the fragment view to
     * exist, so it is only called from the click handler.
     */
    final void hideKeyboard() {
        if (getActivity() != null)
        {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getView().findViewById(R.id.login_btn).getWindowToken(), 0);
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start,
            int before, int count) {
    }

    /**
     * Registered on both the email and password fields, so it runs for either; it always reads the
     * email field and then recomputes whether the login button may be enabled.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String content = emailInput.getText().toString();
        if (content != null) {
            int len = content.length();
            if (len > 0) {
                if (content.contains("@")) {
                    // String.subSequence returns a String, so equals with "@" works. A trailing
                    // "@" switches the dropdown to suffix suggestions; for "bob@" they come from
                    // EmailSuggestions.getSuggestions("bob@").
                    if ("@".equals(content.subSequence(len - 1, len))) {
                        ArrayAdapter adapter = new ArrayAdapter<>(
                                getActivity(),
                                android.R.layout.simple_list_item_1,
                                EmailSuggestions.getSuggestions(content));
                        emailInput.setAdapter(adapter);
                        accountsShown = false;
                    }
                    if (emailInput.getAdapter() != null
                            && emailInput.getAdapter().getCount() == 1
                            && content.equals(emailInput.getAdapter().getItem(0))) {
                        emailInput.dismissDropDown();
                    }
                } else {
                    // Once the text no longer holds "@", the account history list is put back, but
                    // only if one was built; otherwise the suffix adapter stays attached.
                    if (!accountsShown) {
                        if (accountNames != null) {
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                                    getActivity(),
                                    android.R.layout.simple_list_item_1,
                                    accountNames);
                            emailInput.setAdapter(adapter);
                            accountsShown = true;
                        }
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(content)
                && !TextUtils.isEmpty(pwdInput.getText().toString())) {
            rootView.findViewById(R.id.login_btn).setEnabled(true);
        } else {
            rootView.findViewById(R.id.login_btn).setEnabled(false);
        }

    }

    /**
     * The register menu item is offered only while the email field is editable; onCreateView
     * disables the field for the RELOGIN action, so that case gets no options menu.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (emailInput.isEnabled()) {
            setHasOptionsMenu(true);
        }
        else
        {
            setHasOptionsMenu(false);
        }
        // An intent flag asks for the too-many-clients warning as soon as the screen opens, the
        // same dialog LoginTask shows for error 222.
        Intent intent = getActivity().getIntent();
        boolean tooMany = intent.getBooleanExtra("is_too_many_clients", false);
        if (tooMany) {
            showTooManyClientsDialog(getActivity());
        }
    }

    /**
     * Results are tried in order: first the Facebook callback manager, then the Google sign-in
     * request 1629 started in onClick, then the request codes below, which act only on RESULT_OK
     * except for request 110.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the Facebook SDK consumes the result, a cancel ends here; otherwise the progress
        // dialog waits for the bind callback that the helper delivers to onBindResult.
        if (callbackManager.onActivityResult(requestCode, resultCode, data)) {
            if (resultCode == Activity.RESULT_CANCELED) {
                return;
            }
            if (progressDialog == null) {
                progressDialog = new ProgressDialog2(getActivity());
                progressDialog.setMessage(getString(R.string.login_in));
            }

            // The dialog is shown and the waiting flags reset only when it is not already visible,
            // so a second result during the same attempt leaves the flags as they are.
            if (!progressDialog.isShowing()) {
                progressDialog.setBackListener(this);
                waitingLogin = true;
                loginFailed = false;
                progressDialog.show();
            }
            return;
        }
        if (requestCode == 1629) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog2(getActivity());
                progressDialog.setMessage(getString( R.string.login_in));
            }
            if (!progressDialog.isShowing()) {
                progressDialog.setBackListener(this);
                waitingLogin = true;
                loginFailed = false;
                progressDialog.show();
            }
            // Progress is shown before the Google data goes to the helper, so the dialog is up
            // before any bind callback can arrive.
            thirdPartLoginHelper.onGoogleSignInResult(data);
        } else if (resultCode == Activity.RESULT_OK) {
            if (102 == requestCode) {
                getActivity().finish();
            } else if (103 == requestCode) {
                getActivity().finish();
            } else if (requestCode == 200) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            } else if (requestCode == 101) {
                // Request 101 is the register screen started from the options menu; when loginFrom
                // is 120 the main page opens on the me tab instead of returning a result.
                if (loginFrom == 120) {
                    openMainPage();
                    getActivity().finish();
                } else {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }

            } else if (requestCode == 110) {
                // Request 110 is the fast-create-card screen started by startFastCreateMyCard;
                // with registerFrom at its default of -1 the host just returns RESULT_OK.
                if (registerFrom == 0) {
                    openMainPage();
                    getActivity().finish();
                } else {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            } else if (requestCode == 100)
            {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            } else if (104 == requestCode) {
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            } else if (125 == requestCode) {
                String token = data.getStringExtra("TOKEN");
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog2(getActivity());
                    progressDialog.setMessage(getString(R.string.login_in));
                }
                if (!progressDialog.isShowing()) {
                    progressDialog.setBackListener(this);
                    waitingLogin = true;
                    loginFailed = false;
                    progressDialog.show();
                }
                thirdPartLoginHelper.onLinkedinToken(token);
            }
        } else if (resultCode == Activity.RESULT_CANCELED && requestCode == 110) {
            if (registerFrom == 0) {
                openMainPage();
                getActivity().finish();
            } else {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        }
    }

    /**
     * Dispatches by view id; the secondary buttons at the end forward to the primary third-party
     * controls so that each sign-in route shares one code path.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login_btn) {
            Util.d(TAG, "\u70b9\u51fb\u767b\u5f55\u6309\u94ae");
            // Each known loginFrom value logs its own analytics event before validation; any other
            // value, including the default -1, logs the shared fallback event.
            if (loginFrom == 105) {
                LogAgent2.logEvent(100182);
            } else if (loginFrom == 0) {
                LogAgent2.logEvent(100184);
            } else if (loginFrom == 5) {
                LogAgent2.logEvent( 100186);
            } else if (loginFrom == 6) {
                LogAgent2.logEvent( 100188);
            } else if (loginFrom == 115) {
                LogAgent2.logEvent(100192);
            } else if (loginFrom == 116) {
                LogAgent2.logEvent(100190);
            } else if ( loginFrom == 122) {
                LogAgent2.logEvent( 101159);
            } else {
                LogAgent2.logEvent(100194);
            }
            hideKeyboard();
            // Validation order is network, then account format, then password format; the first
            // failing check shows a toast and stops, and focus moves to the field at fault.
            if (!Util.isNetworkAvailable(getActivity())) {
                Toast.makeText(getActivity(), R.string.c_global_toast_network_error, Toast.LENGTH_SHORT).show();
            } else {
                accountName = emailInput.getText().toString();
                accountPwd = pwdInput.getText().toString();

                // The account must pass either the email or the phone-number check; "bob" fails
                // both and never reaches the server.
                if (!Util.isValidEmail(accountName) && !Util.isPhoneNumber(accountName)) {
                    Toast.makeText(getActivity().getApplicationContext(),
                            getString(R.string.c_login_username_form_error),
                            Toast.LENGTH_SHORT).show();
                    emailInput.requestFocus();
                } else if (!Util.isValidPassword(accountPwd)) {
                    Toast.makeText(getActivity().getApplicationContext(),
                            getString(R.string.pwd_format_wrong),
                            Toast.LENGTH_SHORT).show();
                    pwdInput.requestFocus();
                } else {
                    // The check runs on the shared app executor rather than the default serial
                    // AsyncTask executor.
                    AccountCheckTask checkTask = new AccountCheckTask(getActivity(), accountName);
                    checkTask.executeOnExecutor(AppExecutors.getExecutor());
                }
            }
            // This event is logged on every login tap, whether or not validation passed.
            LogAgent2.logEvent(1136);
        } else if (id == R.id.btn_find_pwd)
        {
            LogAgent2.logEvent(100178);
            String account = emailInput.getText().toString();
            // An entry with "@" goes to the email recovery screen, a phone number to the register
            // screen in recovery mode (request 100), and anything else, including an empty field,
            // opens a chooser whose choice ConfirmDialogListener handles.
            if (account.length() > 0 && account.contains("@")) {
                startFindPassword(account);
            } else if (account.length() > 0 && Util.isPhoneNumber(account)) {
                startRegisterForPassword(account);
            } else {
                String[] texts = new String[] {
                        getActivity().getString(R.string.c_find_pwd_by_phone),
                        getActivity().getString(R.string.c_find_pwd_by_email) };
                AlertDialog.Builder dlg = new AlertDialog.Builder(
                        getActivity());
                dlg.setTitle(R.string.find_pwd_btn);
                dlg.setItems(texts, new ConfirmDialogListener(this));
                dlg.create().show();
            }
        } else if (id == R.id.tv_login_with_vcode) {
            LogAgent2.logEvent(101195);
            // When this screen was itself opened from verification-code login, the tap returns
            // result code 1 to that screen instead of opening another copy on top.
            if (fromVerifyCode) {
                getActivity().setResult(1);
                getActivity().finish();
            } else {
                Intent intent = new Intent(getActivity(), VerifyCodeLoginActivity.class);
                if (loginEmail != null && fromVerifyCode) {
                    intent.putExtra("extra_login_email", loginEmail);
                }
                // Login source 120 is translated to 1200 under the verification-code screen's own
                // extra key.
                if (120 == loginFrom) {
                    intent.putExtra("VerifyCodeLoginActivity.Login_from", 1200);
                }
                intent.putExtra("LoginAccountFragment.Login_from", true);
                intent.putExtra("intent_from_pre_operation_dialog", fromPreOperation);
                intent.putExtra("EXTRA_NEED_SHARE_MY_CARD", shareMyCard);
                startActivityForResult(intent, 104);
            }

        } else if (id == R.id.login_google) {
            // The Google result comes back under request 1629, which onActivityResult routes to
            // the helper.
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
            startActivityForResult(signInIntent, 1629);
            googleApiClient.connect();
        } else if (id == R.id.login_facebook) {
            // the Facebook LoginButton handles its own click
        } else if (id == R.id.login_linkedin) {
            Intent intent = new Intent(getActivity(), OauthLoginlinkedinActivity.class);
            startActivityForResult(intent, 125);
        } else if (id == R.id.button_google) {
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
     * Dismissed by AccountCheckTask when the account check fails, as long as the host activity is
     * still alive.
     */
    ProgressDialog2 loginDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.login_account_menu, menu);
    }

    /**
     * Builds the form, merges account suggestions, initialises third-party login, works out
     * loginFrom and the prefilled account name from the launch intent, and focuses the right
     * field.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.login_account, container, false);
        BcrApplication bcrapp = (BcrApplication)getActivity().getApplication();
        rootView.findViewById(R.id.login_btn).setOnClickListener(this);
        rootView.findViewById(R.id.btn_find_pwd).setOnClickListener(this);

        // facebook
        facebookButton = (LoginButton)rootView.findViewById(R.id.login_facebook);
        loginHintView = rootView.findViewById(R.id.ll_login_hint);
        hintText = (TextView)rootView.findViewById(R.id.text1);
        verifyCodeLoginView = (TextView)rootView.findViewById(R.id.tv_login_with_vcode);
        if (AppConfig.getInstance().isInternationalVersion()) {
            verifyCodeLoginView.setVisibility(View.GONE);
        }
        verifyCodeLoginView.setOnClickListener(this);
        emailInput = (AutoCompleteTextView) rootView.findViewById(R.id.login_email);
        String[] accounts = null;
        ArrayList<String> recentAccounts = Util.getAccountHistory(getActivity());
        // Account names from the accounts table are appended after the history entries, skipping
        // empty and repeated ones; history [a@x] and table rows [a@x, b@y] give [a@x, b@y].
        Cursor cursor = getActivity().getContentResolver().query(CardContract.Accounts.CONTENT_URI, new String[] { "account_name" }, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String account = cursor.getString(0);
                if (!TextUtils.isEmpty(account)) {
                    if (!recentAccounts.contains(account)) {
                        recentAccounts.add(account);
                    }
                }
            }
            cursor.close();
        }
        // The adapter and its item-click listener are attached only when at least one account is
        // known; with none, accountNames stays null.
        int size = recentAccounts.size();
        if (size > 0) {
            accounts = new String[size];
            for (int i = 0; i < size; i++) {
                accounts[i] = recentAccounts.get(i);
            }
            accountNames = accounts;
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, accounts);
            emailInput.setAdapter(adapter);
            emailInput.setOnItemClickListener(new EmailSuggestionClickListener(this));
        }
        emailInput.addTextChangedListener(this);

        // The helper must be initialised before callbackManager is read from it, because
        // onActivityResult hands every result to that manager first.
        thirdPartLoginHelper = new OauthLoginHelper(getActivity());
        // The Google controls are hidden, so Google sign-in is reached only if something else
        // clicks it.
        rootView.findViewById(R.id.login_google).setVisibility(View.GONE);
        rootView.findViewById(R.id.button_item_google).setVisibility(View.GONE);
        thirdPartLoginHelper.initLogin(false, this, facebookButton, this);
        rootView.findViewById(R.id.login_linkedin).setOnClickListener(this);
        rootView.findViewById(R.id.button_linkedin).setOnClickListener(this);
        rootView.findViewById(R.id.button_facebook).setOnClickListener(this);
        facebookButton.setReadPermissions(Arrays.asList("email"));
        facebookButton.setFragment(this);
        callbackManager = thirdPartLoginHelper.getCallbackManager();

        pwdInput = (EditText)rootView.findViewById(R.id.login_pwd);
        pwdInput.addTextChangedListener(this);
        String name = null;
        // The prefill starts from the current account's email and may be replaced by the web
        // action's "account" extra, a stored preference or the default account.
        BcrApplication.AccountState accountState = ((BcrApplication)getActivity()
                .getApplication()).getCurrentAccount();
        name = accountState.getEmail();
        Intent intent = getActivity().getIntent();
        registerFrom = intent.getIntExtra(
                "RegisterAccountActivity.from", -1);
        // The web login and register actions take precedence and fix loginFrom at 111; only other
        // launches read loginFrom, the verification-code flag and the RELOGIN action from the
        // intent.
        if (parseWebUrlExtra(getActivity())) {
            loginFrom = 111;
            String loginName = intent.getStringExtra("account");
            if (!TextUtils.isEmpty(loginName)) {
                name = loginName;
            }
        } else {

            loginFrom = intent.getIntExtra("LoginAccountFragment.Login_from", -1);
            fromVerifyCode = intent.getBooleanExtra(
                    "VerifyCodeLoginActivity.Login_from", false);
            if (fromVerifyCode) {
                verifyCodeLoginView.setVisibility(View.GONE);
            }
            String intentAction = intent.getAction();
            // For RELOGIN the account field is locked and the notification posted under the
            // app_name id is cancelled; LoginTask cancels the same id after a successful login.
            if ("com.pelrofen.camcard.RELOGIN".equals(intentAction)) {
                emailInput.setEnabled(false);
                NotificationManager nm = (NotificationManager) getActivity()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(R.string.app_name);
            }
        }
        LogAgent2.logEventWithValue(101004, fromVerifyCode?"verify":"others");
        fromPreOperation = intent.getBooleanExtra(
                "intent_from_pre_operation_dialog", false);
        shareMyCard = intent.getBooleanExtra("EXTRA_NEED_SHARE_MY_CARD",
                false);
        syncProfile = intent.getBooleanExtra(
                "LoginAccountFragment.EXTRA_SYNC_PROFILE", false);
        // needTouchFocus is false when the current account has no email; the name then falls back
        // to "KEY_ACCOUNT_NAME", which LoginTask stores on success, and then to
        // Util.getDefaultAccount.
        boolean needTouchFocus = true;
        if (name == null) {
            needTouchFocus = false;
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(getActivity());
            name = pref.getString("KEY_ACCOUNT_NAME", null);
        }
        if (TextUtils.isEmpty(name)) {
            name = Util.getDefaultAccount();
        }

        // Third-party account names are never placed in the field. Since && binds tighter than ||,
        // the lock applies when loginFrom is 7, or when it is 1 and the IM extra is not 5.
        if (name != null && !ThirdLoginCache.isThirdPartyAccount(name)) {
            emailInput.setText(name);
            emailInput.setSelection(name.length());
            int from = getActivity().getIntent().getIntExtra("EXTRA_FROM_IM_ACTION", 0);
            if (loginFrom == 1 && from != 5 || loginFrom == 7) {
                emailInput.setEnabled(!needTouchFocus);
                emailInput.setFocusable(!needTouchFocus);
            }
        }
        final String androidId = Settings.System.getString(getActivity()
                .getContentResolver(), Settings.System.ANDROID_ID);
        // Starts a plain background thread with this fragment and the device's Android id.
        new Thread(new LoginResultTask(this, androidId)).start();
        // Only login source 105 shows the hint banner with the purchase guide text.
        if (loginFrom == 105) {
            loginHintView.setVisibility(View.VISIBLE);
            hintText.setText(R.string.c_tips_cloud_guide_purchase);
        } else {
            loginHintView.setVisibility(View.GONE);
        }
        // An explicit "extra_login_email" overrides the prefill unless it is a third-party
        // account; coming from verification-code login, the field ends up enabled and focused with
        // the cursor after the text.
        loginEmail = getActivity().getIntent().getStringExtra(
                "extra_login_email");
        if (loginEmail != null && !ThirdLoginCache.isThirdPartyAccount(loginEmail)) {
            emailInput.setText(loginEmail);
            if (fromVerifyCode) {
                emailInput.setEnabled(false);
            }
        }
        if (fromVerifyCode) {
            if (loginEmail != null) {
                emailInput.setSelection(loginEmail.length());
            }
            emailInput.setEnabled(true);
            emailInput.setFocusable(true);
            emailInput.requestFocus();
        }
        emailInput.addTextChangedListener(this);
        showPwdCheckBox = (CheckBox) rootView
                .findViewById(R.id.checkBox_show_pwd);
        showPwdCheckBox
                .setOnCheckedChangeListener(new PasswordVisibilityListener(this));

        // The operation web view is loaded only when ExpandUtil reports it is loaded; otherwise
        // webView stays null when onDestroyView runs.
        if (ExpandUtil.loaded) {
            webView = (WebView) rootView.findViewById(R.id.wv_operation_content);
            new ExpandUtil.OperationContentTask(getActivity(), webView).execute();
        }
        // With the account already filled in, focus moves to the password field.
        if (!TextUtils.isEmpty(emailInput.getText().toString())) {
            pwdInput.setFocusable(true);
            pwdInput.requestFocus();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Util.destroyWebView(webView);
    }

    /**
     * The register item picks one of three register modes and always uses request 101, handled in
     * onActivityResult.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_register) {
            LogAgent2.logEvent(100711);
            if (loginFrom == 122) {
                LogAgent2.logEvent(101160);
            }
            String email = this.emailInput.getText().toString().trim();
            String password = pwdInput.getText().toString().trim();
            boolean emailPost = false;
            if (email.length() > 0 && password.length() > 0) {
                if (email.contains("@")) {
                    emailPost = true;
                    Intent registerIntent = new Intent(getActivity(),
                            RegisterAccountActivity.class);
                    registerIntent.putExtra(
                            "RegisterAccountActivity.fromLogin", true);
                    registerIntent.putExtra("RegisterAccountActivity.email",
                            email);
                    registerIntent.putExtra("RegisterAccountActivity.pwd",
                            password);
                    if (loginFrom == 105) {
                        registerIntent.putExtra(
                                "RegisterAccountActivity.fromDuplicateContacts",
                                true);
                    } else if (loginFrom == 1) {
                        registerIntent
                                .putExtra(
                                        "RegisterAccountActivity.im_chat",
                                        true);
                    }
                    registerIntent.putExtra(
                            "intent_from_pre_operation_dialog", fromPreOperation);
                    registerIntent.putExtra("EXTRA_NEED_SHARE_MY_CARD",
                            shareMyCard);
                    startActivityForResult(registerIntent,
                            101);
                }
            }
            if (!emailPost) {

                // A mobile number is normalised by Util.parsePhoneNumber before being passed as
                // the MOBILE extra.
                if (Util.isMobileNumber(email, getActivity())) {
                    String phoneNumber = Util.parsePhoneNumber(getActivity(), email).mData;
                    Intent registerIntent = new Intent(getActivity(),
                            RegisterAccountActivity.class);
                    registerIntent.putExtra(
                            "RegisterAccountActivity.fromLogin", true);
                    registerIntent
                            .putExtra("RegisterAccountActivity.MOBILE", phoneNumber);
                    registerIntent
                            .putExtra(
                                    "RegisterAccountActivity.verificationCode/register",
                                    true);
                    if (loginFrom == 105) {
                        registerIntent.putExtra(
                                "RegisterAccountActivity.fromDuplicateContacts",
                                true);
                    } else if (loginFrom == 1) {
                        registerIntent
                                .putExtra(
                                        "RegisterAccountActivity.im_chat",
                                        true);
                    }
                    registerIntent.putExtra(
                            "intent_from_pre_operation_dialog", fromPreOperation);
                    registerIntent.putExtra("EXTRA_NEED_SHARE_MY_CARD",
                            shareMyCard);
                    startActivityForResult(registerIntent,
                            101);
                } else {

                    // Anything else opens registration with registerMethod 2 and no prefilled
                    // data.
                    Intent registerIntent = new Intent(getActivity(),
                            RegisterAccountActivity.class);
                    registerIntent.putExtra(
                            "RegisterAccountActivity.registerMethod", 2);
                    if (loginFrom == 105) {
                        registerIntent.putExtra(
                                "RegisterAccountActivity.fromDuplicateContacts",
                                true);
                    } else if (loginFrom == 1) {
                        registerIntent
                                .putExtra(
                                        "RegisterAccountActivity.im_chat",
                                        true);
                    }
                    registerIntent.putExtra(
                            "RegisterAccountActivity.fromLogin", true);
                    registerIntent
                            .putExtra(
                                    "RegisterAccountActivity.verificationCode/register",
                                    true);
                    registerIntent.putExtra(
                            "intent_from_pre_operation_dialog", fromPreOperation);
                    registerIntent.putExtra("EXTRA_NEED_SHARE_MY_CARD",
                            shareMyCard);
                    startActivityForResult(registerIntent,
                            101);
                }
            }
            // Only the register item is handled here; returning false lets other menu items reach
            // other handlers.
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When Util.isAnonymousUser returns false, the login button starts disabled until
        // afterTextChanged re-enables it.
        boolean bHasLogin = Util.isAnonymousUser(getActivity());
        // Any Facebook session is ended on each resume, with failures ignored, so the Facebook
        // button always starts a new login.
        try {
            OauthLoginManager.logOutFacebook();
        } catch (Exception ex) {

        }
        if (!bHasLogin) {
            rootView.findViewById(R.id.login_btn).setEnabled(false);

        }
        // The page view tags its source as "launch", "me", "sync" or "others" from loginFrom 122,
        // 108, 101 or any other value.
        JSONObject obj = new JSONObject();
        try {
            if (loginFrom == 122) {
                obj.put("from", "launch");
            } else if (loginFrom == 108) {
                obj.put("from", "me");
            } else if (loginFrom == 101) {
                obj.put("from", "sync");
            } else {
                obj.put("from", "others");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogAgent.pageView( "OS_SignIn",  obj);
    }

    /**
     * The accounts that the server links to this device (LoginResultTask, on its own thread): those
     * not yet suggested are added to the account field's suggestions.
     */
    void onLinkedAccounts(final ArrayList<String> linked) {
        // The activity is captured once; the posted runnable checks again because the fragment may
        // have detached, or its view may be gone, by the time it runs.
        final Activity activity = getActivity();
        if (linked == null || linked.isEmpty() || activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || emailInput == null) {
                    return;
                }
                // The merge keeps the existing suggestions first and appends only new, non-empty
                // names; the adapter is replaced on the UI thread because the callback arrives
                // from a worker thread.
                ArrayList<String> all = new ArrayList<String>();
                if (accountNames != null) {
                    all.addAll(Arrays.asList(accountNames));
                }
                for (String account : linked) {
                    if (!TextUtils.isEmpty(account) && !all.contains(account)) {
                        all.add(account);
                    }
                }
                accountNames = all.toArray(new String[0]);
                emailInput.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, accountNames));
            }
        });
    }

    /**
     * Starts password recovery without expecting a result; an empty account is left out of the
     * extras.
     */
    void startFindPassword(String account) {
        LogAgent2.logEvent(1137);
        Intent intent = new Intent(getActivity(), FindPasswordActivity.class);
        intent.putExtra("intent_from_pre_operation_dialog", fromPreOperation);
        intent.putExtra("EXTRA_NEED_SHARE_MY_CARD", shareMyCard);
        if (!TextUtils.isEmpty(account))
            intent.putExtra("FindPasswordActivity.account", account);
        startActivity(intent);
    }

    /**
     * Opens registration in recovery mode for request 100; a RESULT_OK from it finishes the host
     * with RESULT_OK.
     */
    final void startRegisterForPassword(String account) {
        Intent intent = new Intent(getActivity(), RegisterAccountActivity.class);
        intent.putExtra("intent_from_pre_operation_dialog", fromPreOperation);
        intent.putExtra("EXTRA_NEED_SHARE_MY_CARD", shareMyCard);
        intent.putExtra("RgisterAcccountActivity.findpwd",
                true);
        if (!TextUtils.isEmpty(account))
            intent.putExtra("FindPasswordActivity.account", account);
        startActivityForResult(intent, 100);
    }

    /**
     * CLEAR_TOP brings an existing main activity forward instead of stacking a new one, and the
     * extras ask it to show the me tab.
     */
    private void openMainPage() {
        BcrApplication bcrapp = (BcrApplication)getActivity().getApplication();
        Intent intent = new Intent(getActivity(), bcrapp.getMainActivityClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("intent_switch_2_fragment", R.id.fragment_me);
        intent.putExtra("EXTRA_GO_2_ME", true);
        startActivity(intent);
    }

    /**
     * Returns the value it stores so a caller can assign and use the id in one expression.
     */
    static String setUserId(String userId)
    {
        LoginAccountFragment.userId = userId;
        return userId;
    }

    /**
     * Handles the ACTION_LOGIN and ACTION_REGISTER actions. The "back_url" extra is kept only
     * when "goback" is true. Otherwise backUrl is reset so an
     * earlier URL is not reused. Returns true for these actions even after finishing the activity.
     */
    public static boolean parseWebUrlExtra(Activity activity) {
        Intent intent = activity.getIntent();
        boolean parseSuccess = false;
        if (intent != null) {
            String action = intent.getAction();
            if ("com.pelrofen.camcard.ACTION_LOGIN".equals(action) || "com.pelrofen.camcard.ACTION_REGISTER".equals(action)) {
                String key = intent.getStringExtra("back_url");
                if (intent.getBooleanExtra("goback", false) && !TextUtils.isEmpty(key))
                    LoginAccountFragment.backUrl = key;
                else
                    LoginAccountFragment.backUrl = null;
                Util.d(TAG, "parseWebUrlExtra from url sBackUrl = " + LoginAccountFragment.backUrl);
                // When the user is not anonymous, the host finishes at once with RESULT_OK and
                // hands its own intent back; the method still returns true, and onCreateView still
                // sets loginFrom to 111.
                if (!Util.isAnonymousUser(activity)) {
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                    Util.d(TAG, "parseWebUrlExtra finish OK on has login");
                }
                parseSuccess = true;
            }
        }
        return parseSuccess;
    }

    /**
     * A failed Google API connection is only logged; no message reaches the user.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.d(TAG, result.getErrorCode() + result.getErrorMessage());
    }

    /**
     * Static so the static LoginTask can show it for error 222 with its own context;
     * onActivityCreated shows it for the intent flag.
     */
    private static void showTooManyClientsDialog(Context activity) {
        LogAgent2.logEvent(5212);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.dlg_title);
        builder.setMessage(R.string.c_text_login_too_many_clients);
        builder.setPositiveButton(R.string.ok_button, null);
        builder.create().show();
    }


    /**
     * Decides whether logging in would replace another account: 1 means no current email, 2 the
     * same user id, 3 a different id, 0 a current account without an id, -1 a failure or empty
     * number, and -2 server error 201.
     */
    class AccountCheckTask extends AsyncTask<Object, Integer, Integer>{
        final LoginAccountFragment loginFragment = LoginAccountFragment.this;
        Context context;
        String account;
        public AccountCheckTask(Context context, String account) {
            this.context = context;
            this.account = account;
        }
        @Override
        protected Integer doInBackground(Object... args) {
            if (isCancelled()) {
                return null;
            }
            BcrApplication.AccountState accountState = ((BcrApplication) context
                    .getApplicationContext()).getCurrentAccount();
            // With no email on the current account no server call is made, so result 1 depends on
            // local state alone.
            if (accountState.getEmail() == null) {
                return 1;
            } else {
                try {
                    String type = "mobile";
                    if (account.contains("@")) {
                        if (ThirdLoginCache.isThirdPartyAccount(account)) {
                            type = "oauth";
                        } else {
                            type = "email";
                        }
                    } else {
                        // Numbers starting with "0" are normalised first; if normalisation gives
                        // an empty string the check fails with -1.
                        if (account.startsWith("0")) {
                            account = Util.parsePhoneNumber(context, account).mData;
                        }
                        if (TextUtils.isEmpty(account)) {
                            return -1;
                        }
                    }
                    // For oauth accounts the id set earlier by onBindResult stands in for a server
                    // lookup; other types query the server.
                    String currentUid = LoginAccountFragment.userId;
                    if (!type.equals("oauth")) {
                        currentUid = TianShuAPI.queryField(type, account);
                    }
                    // Example: current id "u1" and a queried "u2" give 3; a null current id falls
                    // past both tests to 0.
                    if (accountState.getUid() != null
                            && accountState.getUid().equals(currentUid)) {
                        return 2;
                    } else if (accountState.getUid() != null
                            && !accountState.getUid().equals(currentUid)) {
                        return 3;
                    }
                } catch (TianShuException e) {
                    e.printStackTrace();
                    if (e.getErrorCode() == 201) {
                        return -2;
                    } else {
                        return -1;
                    }
                }
                return 0;
            }
        }

        @Override
        protected void onPreExecute() {
            // Posts the progress display to the UI thread before the background work starts.
            getActivity().runOnUiThread(new ShowLoginProgressRunnable(this));
        }

        @Override
        protected void onPostExecute(Integer accountSame) {
            // For failures the waiting dialog is dismissed and an error dialog shown: -2 says not
            // registered, -1 server unavailable, and no network replaces either message.
            if (accountSame == -1 || accountSame == -2) {
                if (loginDialog != null
                        && getActivity() != null
                        && !getActivity().isFinishing()) {
                    loginDialog.dismiss();
                }
                try {
                    ErrorDialogFragment dialog = new ErrorDialogFragment();
                    Bundle args = new Bundle();
                    args.putString("TLE",
                            context
                                    .getString(R.string.login_fail));

                    int msgId = accountSame == -2 ? R.string.c_globat_email_not_reg : R.string.c_sync_msg_server_unavail;
                    if (!Util.isNetworkAvailable(context)) {
                        msgId = R.string.c_global_toast_network_error;
                    }
                    args.putString("MSG", context.getString(msgId));
                    dialog.setArguments(args);
                    dialog.show(((FragmentActivity)context).getSupportFragmentManager(),
                            "LOGIN");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            // Only results 1 and 3 produce a confirmation message; 0 and 2 go straight to login.
            String message = null;
            if ((accountSame == 1)) {
                // When a third-party bind gave no account, the prompt names dumyEmail instead of the
                // typed account.
                message = context.getString(R.string.c_msg_login_firstly, hasBindThird && !bindAccountNew ? dumyEmail : accountName);
            } else if (accountSame == 3) {
                BcrApplication.AccountState old = ((BcrApplication) context
                        .getApplicationContext()).getCurrentAccount();
                message = context.getString(R.string.c_text_keepdata_login, old.getEmail());
            } else if ((accountSame == 0) || accountSame == 2) {

            }
            if (resultListener == null) {
                resultListener = new LoginFragmentCallback(this);
            }
            // The confirmation is shown only when the device holds local data: cards are counted
            // first, and groups only when there are no cards. With neither, the login continues
            // without asking.
            if (message != null) {

                boolean hasCards = false;

                int count = 0;
                Cursor cursor = context.getContentResolver().query(CardContract.Cards.CONTENT_URI, new String[]{"count(_id)"}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        count = cursor.getInt(0);
                    }
                    cursor.close();
                }
                if (count == 0) {
                    cursor = context.getContentResolver().query(ProviderSyncHelper.GroupsColumns.CONTENT_URI, new String[]{"count(_id)"}, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToNext()) {
                            count = cursor.getInt(0);
                        }
                        cursor.close();
                    }
                }
                if (count > 0) {
                    hasCards = true;
                }

                if (hasCards) {
                    AlertDialog.Builder dlg = new AlertDialog.Builder(context);
                    dlg.setTitle(R.string.remind_title);
                    dlg.setMessage(message);

                    // OK continues through ReloginClickListener; Cancel goes to
                    // ProgressDismissListener.
                    dlg.setPositiveButton(android.R.string.ok, new ReloginClickListener(this));
                    dlg.setNegativeButton(android.R.string.cancel, new ProgressDismissListener(this));
                    dlg.create().show();
                    return;
                }
            }
            LogAgent2.logEvent(5040);
            // Passes false for the progress flag, so LoginTask shows no ProgressDialogFragment of
            // its own; the name is dumyEmail after a bind status of 0, otherwise the typed
            // account.
            startLoginTask((FragmentActivity)context,
                    hasBindThird && !bindAccountNew ? dumyEmail : accountName,
                    accountPwd, resultListener, syncProfile, false);

            super.onPostExecute(accountSame);
        }
    }


    /**
     * Shows the message from the "MSG" argument; with no arguments it shows a bare progress
     * dialog. LoginTask makes it non-cancelable before showing it.
     */
    public static class ProgressDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            final ProgressDialog2 dialog = new ProgressDialog2(getActivity());
            Bundle args = getArguments();
            if (args != null) {
                dialog.setMessage(args.getString("MSG"));
            }
            return dialog;
        }
    }

    /**
     * Expects arguments holding "TLE" and "MSG"; both AccountCheckTask and LoginTask set them
     * before showing it. The single OK button only closes the dialog.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setTitle(args.getString("TLE"));
            dialog.setMessage(args.getString("MSG"));
            dialog.setPositiveButton(android.R.string.ok, null);
            return dialog.create();
        }
    }


    /**
     * Runs only when the "IF_HAS_UNINHERITED_VIP" preference is true and the VIP manager's device
     * id starts with "AD"; the inheriting work runs on its own thread and every exception here is
     * dropped.
     */
    public static void checkUninheritedVip(Context context) {
        try {
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(context);
            boolean hasUninheritedVip = pref.getBoolean(
                    "IF_HAS_UNINHERITED_VIP", false);
            Util.d(TAG,  "hasUninheritedVip = " + hasUninheritedVip);
            if (hasUninheritedVip) {
                VipAccountManager vipAccountManager = VipAccountManager.getInstance(context);
                String orderId = vipAccountManager.getDeviceId(context);
                if (orderId != null && orderId.startsWith("AD")) {
                    Thread thread = new Thread(new InheritVipTask(orderId, pref, context));
                    thread.start();
                }
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onLoginCancelled() {
    }

    /**
     * Without a current account email the user is asked to confirm, but only when cards or groups
     * exist locally; otherwise ThirdPartyLoginTask starts at once with defaultListener.
     */
    @Override
    public void onTokenReceived(String openID, String token, String third) {
        String message = null;

        String name = ((BcrApplication)getContext().getApplicationContext()).getCurrentAccount().getEmail();
        if (name == null) {
            message = getContext().getString(R.string.c_msg_login_firstly, openID);
        }
        // Same counting as AccountCheckTask: groups are counted only when there are no cards;
        // example: no email and three cards shows the dialog.
        int count = 0;
        Cursor cursor = getContext().getContentResolver().query(CardContract.Cards.CONTENT_URI, new String[]{"count(_id)"}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        if (count == 0) {
            cursor = getContext().getContentResolver().query(ProviderSyncHelper.GroupsColumns.CONTENT_URI, new String[]{"count(_id)"}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    count = cursor.getInt(0);
                }
                cursor.close();
            }
        }
        if (count > 0 && !TextUtils.isEmpty(message)) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(getContext());
            dlg.setTitle(R.string.remind_title);
            dlg.setMessage(message);
            dlg.setPositiveButton(android.R.string.ok, new ThirdPartyLoginClickListener(this, openID, third, token));
            dlg.setNegativeButton(android.R.string.cancel, new DismissProgressListener(this));
            dlg.create().show();
        } else {
            ThirdPartyLoginTask thirdPartyLoginTask = new ThirdPartyLoginTask(getContext());
            thirdPartyLoginTask.setCallback(defaultListener);
            thirdPartyLoginTask.execute(openID, third, token);
        }

    }

    /**
     * Created when the fragment is constructed, so it is ready before any token callback arrives.
     */
    LoginResultListener defaultListener = new LoginResultHandler(this);
    /**
     * Has an effect only while a third-party login is pending; then the attempt is marked failed
     * and no longer awaited.
     */
    @Override
    public void onBack() {
        if (waitingLogin) {
            waitingLogin = false;
            loginFailed = true;
        }
    }

    /**
     * Shows its own progress dialog and passes false for profile sync.
     */
    public static void startLoginTask(Activity activity, String accountName,
                                      String password, LoginResultListener listener) {
        startLoginTask(activity, accountName, password, listener, false, true);
    }

    /**
     * The five arguments must stay in the order doInBackground reads them; on a device whose model
     * is "Pixel 7" the client name is "Android-Pixel 7".
     */
    public static void startLoginTask(Activity activity, String accountName,
                                      String password, LoginResultListener listener, boolean syncProfile,
                                      boolean showProgressDialog) {
        String clientName = "Android" + "-" + Build.MODEL;
        String clientID = BcrApplication.clientId;
        String clientAppID = BcrApplication.clientAppId;
        LoginTask loginTask = new LoginTask(activity, syncProfile);
        loginTask.showProgress = showProgressDialog;
        loginTask.resultListener = listener;
        loginTask.executeOnExecutor(AppExecutors.getExecutor(), accountName, password, clientName, clientID, clientAppID);
    }

    @Override
    public void onBindResult(BindThirdResult bindThirdResult) {
        // The refresh is posted to the UI thread first; the result is saved through the helper
        // before its status is checked.
        getActivity().runOnUiThread(new LoginRefreshTask(this));
        OauthLoginHelper.saveLoginResult(getContext(), bindThirdResult);
        hasBindThird = true;
        Boolean login = true;
        String bindAccount;
        // Status 1 logs in with the bound account name; status 0 switches to dumyEmail; any other
        // status returns after saving, leaving hasBindThird true and the static token fields
        // unchanged.
        if (bindThirdResult.bind_status == 1) {
            bindAccount = bindThirdResult.bind_account;
        } else if (bindThirdResult.bind_status == 0) {
            bindAccountNew = false;
            dumyEmail = bindThirdResult.dumy_email;
            bindAccount = null;
        } else {
            return;
        }
        if (bindThirdResult.auth_info != null && !TextUtils.isEmpty(bindThirdResult.auth_info.picture)) {
            headImage = bindThirdResult.auth_info.picture;
        }
        // Token, display name, first and last name, head image and token password are replaced
        // only by non-empty values, so an earlier value survives a blank one.
        if (!TextUtils.isEmpty(bindThirdResult.token)) {
            token = bindThirdResult.token;
        }
        tokenExpire = bindThirdResult.token_expire;
        if (!TextUtils.isEmpty(bindThirdResult.third)) {
            String third = bindThirdResult.third;
        }
        if (bindThirdResult.auth_info != null && !TextUtils.isEmpty(bindThirdResult.auth_info.name)) {
            displayName = bindThirdResult.auth_info.name;
        }

        if (bindThirdResult.auth_info != null && !TextUtils.isEmpty(bindThirdResult.auth_info.first_name)) {
            firstName = bindThirdResult.auth_info.first_name;
        }

        if (bindThirdResult.auth_info != null && !TextUtils.isEmpty(bindThirdResult.auth_info.last_name)) {
            lastName = bindThirdResult.auth_info.last_name;
        }
        if (!TextUtils.isEmpty(bindThirdResult.token_pwd)) {
            tokenPwd = bindThirdResult.token_pwd;
        }
        if (bindThirdResult.is_first_access == 1) {
            Boolean firstAccess = true;
        } else if (bindThirdResult.is_first_access == 0) {
            Boolean firstAccess = false;
        }
        // Example: user_id 42 becomes "42", which LoginTask uses both as the login id and in its
        // "42_VERIFY_VCODE_TOKEN_PWD" preference key.
        userId = String.valueOf(bindThirdResult.user_id);
        if (bindAccountNew) {
            accountName = bindAccount;
        }
        // The client's token and id are set before refreshUserInfo; a failure there is only
        // logged, and the result is still cached under its third-party name.
        TianShuAPI.getUserInfo().setToken(token, tokenExpire);
        TianShuAPI.getUserInfo().setUserID(userId);
        try {
            TianShuAPI.refreshUserInfo();
        } catch (TianShuException e) {
            e.printStackTrace();
        }
        ThirdLoginCache.cacheResult(bindThirdResult.third, bindThirdResult);
    }

    /**
     * The context must be an Activity because the sync service is started through a cast. The
     * LOGIN_SYNC action asks for a manual sync, anything else an automatic one.
     */
    public static void onLoginSuccess(Context context, String intentAction) {
        try {
            if ("com.pelrofen.camcard.LOGIN_SYNC".equals(intentAction)) {
                Intent intent = new Intent((Activity) context,
                        SyncService.class);
                intent.setAction(
                        "com.pelrofen.camcard_SYNC_MANUNAL");
                ((Activity) context).startService(intent);
            } else {
                Intent intent = new Intent((Activity) context,
                        SyncService.class);
                intent.setAction(
                        "com.pelrofen.camcard_SYNC_AUTO");
                ((Activity) context).startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The post-login work runs on its own thread, independent of the sync service call above.
        Thread thread2 = new Thread(new PostLoginTask(context));
        thread2.start();
        // Feedback is sent only when the first base URL has been set.
        if (BcrApplication.sBaseUrlA != null) {
            MsgFeedbackEntity msgFeedbackEntity = new MsgFeedbackEntity(BcrApplication.sBaseUrlA, BcrApplication.sBaseUrlB,
                    "Login");
            ColorResolver.sendFeedback((Application) context.getApplicationContext(),
                    msgFeedbackEntity);
        }
        // IM channels and the chat connection are started only outside the international version.
        if (!AppConfig.getInstance().isInternationalVersion()) {
            ChannelService.startChannels(context, new String[]{"IM"});

            ConnectionUtils.startConnect(context.getApplicationContext(),
                    false);
        }
        VipAccountManager.getInstance((BcrApplication) context
                .getApplicationContext()).refreshVipInfo((BcrApplication) context
                .getApplicationContext());

        // Removes notify rows of type 1000 stored under a fixed account id.
        ImDatabaseHelper.getInstance(context).getWritableDatabase()
                .delete("notify", "account_id=? AND type=1000", new String[]{"1234567890"});


    }

    /**
     * Runs LogoutTask on a new thread; the caller does not wait for it.
     */
    public static void startLoadingData(Activity activity) {
        Thread thread = new Thread(new LogoutTask(activity));
        thread.start();

    }

    /**
     * Writes the logged-in account into the accounts table and moves the current account's data to
     * it. Three cases: the pre-login placeholder account is merged into the new one, the same user
     * id is refreshed in place, or a different user replaces the current account.
     */
    public static boolean saveLoginAccount(Context context, String uid, String accountName, String accountPwd) {
        if (!TextUtils.isEmpty(accountPwd)) {
            try {
                // The password is stored as PasswordCrypto output keyed by accountName, so the
                // same accountName is needed to read it back. An empty or null password skips this
                // and is stored as given.
                accountPwd = PasswordCrypto.encrypt(accountName, accountPwd);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ContentResolver resolver = context.getContentResolver();
        BcrApplication.AccountState accountState = ((BcrApplication)context.getApplicationContext()).getCurrentAccount();
        final String old_email = accountState.getEmail();
        long old_account_id = accountState.getId();
        final String old_uid = accountState.getUid();
        Util.d(TAG, "accountState.getEmail()=" + old_email + "  old_uid=" + old_uid);
        // A null uid becomes "" so the comparisons below need no null checks; the current account
        // row itself is found by old_account_id.
        final String old_uid2 = old_uid == null ? "" : old_uid;
        Util.d(TAG, "email=" + accountName + "  uid=" + uid);
        if (accountName.equals(old_email) && !uid.equals(old_uid2)) {
            Util.d(TAG, "email.equals(old_email) && !old_uid .equals(uid)");
        }
        long new_account_id = -1;
        // new_account_id stays -1 when no row exists for this uid, which later chooses insert over
        // update.
        Cursor cursor = resolver.query(CardContract.Accounts.CONTENT_URI, new String[] {
                "_id", "account_state" }, "account_uid=?", new String[] { uid }, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                new_account_id = cursor.getLong(0);
                int state = cursor.getInt(1);
            }
            cursor.close();
        }
        // The same values serve the update or the insert; account_state 1 marks the active row,
        // and the previous active row is set to -1.
        ContentValues values = new ContentValues();
        values.put("account_name", accountName);
        values.put("account_pwd", accountPwd);
        values.put("account_uid", uid);
        values.put("account_state", 1);
        // The placeholder case: the current account has no email and its uid is
        // "noaccount@default", meaning data was collected before any login.
        if ((old_email == null)
                && "noaccount@default".equals(old_uid2)) {
            // When the target row already exists and the placeholder still has a real my card, the
            // target's own my card, its data rows and image files are deleted so the placeholder's
            // card takes over.
            if (new_account_id > 0) {

                boolean hasCard = false;
                long cardId = -1;
                cursor = resolver.query(ContentUris.withAppendedId(
                        CardContract.Accounts.CONTENT_URI, old_account_id), new String[] { "def_mycard" }, null, null,
                        null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        cardId = cursor.getLong(0);
                        if (cardId > 0) {
                            Cursor cardCursor = resolver.query(ContentUris.withAppendedId(CardContract.Cards.CONTENT_URI,
                                    cardId), new String[] { "_id" },
                                    null, null, null);
                            if (cardCursor != null) {
                                hasCard = cardCursor.moveToFirst();
                                cardCursor.close();
                            }

                        }

                    }
                    cursor.close();
                }

                if (hasCard) {
                    cursor = resolver.query(ContentUris.withAppendedId(
                            CardContract.Accounts.CONTENT_URI, new_account_id), new String[] { "def_mycard" }, null,
                            null, null);

                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            cardId = cursor.getLong(0);
                            if (cardId > 0) {
                                resolver.delete(ContentUris.withAppendedId(CardContract.Cards.CONTENT_URI,
                                        cardId), null, null);
                                Cursor dataCursor = resolver.query(CardContract.CardData.CONTENT_URI,
                                        new String[] { "data1", "data5" },
                                        "contact_id=" + cardId + " AND content_mimetype IN(12,13,15)", null, null);

                                if (dataCursor != null) {
                                    while (dataCursor.moveToNext()) {
                                        String pathFront = dataCursor.getString(0);
                                        String pathBack = dataCursor.getString(1);
                                        // Front images are deleted only when their path lies
                                        // inside PathConstants.IMAGE_DIR; back images whenever a
                                        // path is stored.
                                        if (pathFront != null && pathFront.contains(PathConstants.IMAGE_DIR)) {
                                            File f = new File(pathFront);
                                            if (f.exists()) {
                                                f.delete();
                                            }
                                        }

                                        if (pathBack != null) {
                                            File f = new File(pathBack);
                                            if (f.exists()) {
                                                f.delete();
                                            }
                                        }

                                    }
                                    dataCursor.close();
                                }
                                resolver.delete(
                                        CardContract.CardData.CONTENT_URI,
                                        "contact_id=" + cardId, null);

                            }
                            // Only plain files in the target account's profile folder are removed;
                            // subfolders are kept.
                            String path3 = PathConstants.ROOT_DIR + File.separator + new_account_id
                                    + File.separator + ".CamCard_Profile";
                            File pathFile = new File(path3);
                            if (pathFile.exists()) {
                                File[] itemFiles = pathFile.listFiles();
                                for (File itemFile : itemFiles) {
                                    if (itemFile.isFile()) {
                                        itemFile.delete();
                                    }
                                }
                            }
                        }
                        cursor.close();
                    }
                }
            }

            // The placeholder's my card fields are copied into the values when its def_mycard is
            // not -1, so they move to the logged-in row.
            Uri accountUri = ContentUris.withAppendedId(CardContract.Accounts.CONTENT_URI, old_account_id);
            cursor = resolver.query(accountUri, new String[] {
                    "def_mycard", "def_mycard_sid", "arid", "arstatus"}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    int mycardId = cursor.getInt(0);
                    String mycardSid = cursor.getString(1);
                    String arid = cursor.getString(2);
                    int arstatus = cursor.getInt(3);
                    if (mycardId != -1) {
                        values.put("def_mycard", mycardId);
                        values.put("def_mycard_sid", mycardSid);
                        values.put("arid", arid);
                        values.put("arstatus", arstatus);
                    } else {
                        Util.d(TAG, "relogin account mycard update ");
                    }
                }
                cursor.close();
            }

            // An existing row is updated; otherwise a row is inserted and its id taken from the
            // returned URI, staying -1 when the insert returns null.
            if (new_account_id > 0) {

                accountUri = ContentUris.withAppendedId(CardContract.Accounts.CONTENT_URI, new_account_id);
                int ret = resolver.update(accountUri, values, null, null);
                Util.d(TAG, "relogin account " + accountUri + "\t"
                        + ret);
            } else {
                Uri insert = resolver.insert(CardContract.Accounts.CONTENT_URI, values);
                if (insert != null) {
                    new_account_id = ContentUris.parseId(insert);
                }

            }
            // The placeholder row is made inactive and its my card link cleared so the card is not
            // linked to two accounts.
            values.clear();
            values.put("account_state", -1);
            values.put("def_mycard", -1);
            values.put("def_mycard_sid", (String) null);
            values.put("arid", (String) null);
            values.put("arstatus", -1);
            accountUri = ContentUris.withAppendedId(CardContract.Accounts.CONTENT_URI,
                    old_account_id);
            int ret = resolver.update(accountUri, values, null, null);
            Util.d(TAG, "logout default account update " + accountUri + "  rows " + ret);
            values.clear();
            values.put("account_id", new_account_id);

            // Messages keyed by the old row id move to the new row; loadCurrentAccount then
            // reloads the active account.
            resolver.update(MessageContract.CONTENT_URI, values,
                    "account_id=" + old_account_id, null);

            ((BcrApplication)context
                    .getApplicationContext()).loadCurrentAccount();

            // Notify rows of type 1051 stored under the placeholder uid are re-keyed to the new
            // uid.
            ContentValues valuesGlobalNotify = new ContentValues();
            valuesGlobalNotify.put("account_id", uid);
            context.getContentResolver().update(CardContract.Notify.CONTENT_URI, valuesGlobalNotify, "type=1051 AND account_id =?" , new String[] {"noaccount@default"});

            // Cards, file sync records and groups are re-pointed from the old row id to the new
            // one; the new row's my card file records are deleted first so the moved placeholder
            // records take their place.
            if (("noaccount@default".equals(old_uid2))) {
                values.clear();

                values.put("sync_account_id", new_account_id);

                resolver.update(CardContract.Cards.CONTENT_URI, values, "sync_account_id="
                        + old_account_id, null);

                values.clear();

                cursor = resolver.query(CardContract.FileSyncState.CONTENT_URI, new String[] {
                        "_id" }, "sync_account_id=" + new_account_id + " AND file_name"
                        + " IN('mycard','mycard_5d.dat','mycard_back.jpg','mycard_front.jpg')", null, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        resolver.delete(CardContract.FileSyncState.CONTENT_URI,
                                "sync_account_id=" + new_account_id + " AND file_name"
                                        + " IN('mycard','mycard_5d.dat','mycard_back.jpg','mycard_front.jpg')", null);

                    }
                    cursor.close();
                }
                values.put("sync_account_id", new_account_id);
                resolver.update(CardContract.FileSyncState.CONTENT_URI, values,
                        "sync_account_id="
                                + old_account_id, null);

                values.clear();

                values.put("sync_account_id", new_account_id);

                resolver.update(ProviderSyncHelper.GroupsColumns.CONTENT_URI, values, "sync_account_id="
                        + old_account_id, null);

            }
            ((BcrApplication)context
                    .getApplicationContext()).loadCurrentAccount();
            // If the placeholder folder exists and the uid folder does not, it is renamed and
            // given a .nomedia file that keeps the media scanner out of it.
            File currentAccountDir = new File(
                    PathConstants.ROOT_DIR + File.separator + uid);
            File tempAccountDir = new File(
                    PathConstants.ROOT_DIR + "noaccount@default");
            if (tempAccountDir.exists()) {
                if (!currentAccountDir.exists()) {
                    tempAccountDir.renameTo(currentAccountDir);
                    File file = new File(currentAccountDir, ".nomedia");
                    if (!file.exists()) {
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // When both folders exist, only the profile folder's files are moved,
                    // replacing same-named files in the target; other placeholder files stay where
                    // they are.
                    File[] files = tempAccountDir.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            if (file.isDirectory()) {
                                if (file.getName().equals(".CamCard_Profile")) {
                                    try {
                                        File currentAccountPro = new File(currentAccountDir, file.getName());
                                        File[] files2 = file.listFiles();
                                        if (files2 != null) {
                                            for (File file2 : files2) {
                                                File newFile = new File(currentAccountPro, file2.getName());
                                                if (newFile.exists()) {
                                                    newFile.delete();
                                                }
                                                file2.renameTo(newFile);
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Without a placeholder folder a fresh uid folder with .nomedia is created.
                if (!currentAccountDir.exists()) {
                    currentAccountDir.mkdirs();
                    File file = new File(currentAccountDir, ".nomedia");
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The profile folder is created when missing, so later profile writes have a
            // directory.
            File profileFile = new File(PathConstants.ROOT_DIR + uid + File.separator
                    + ".CamCard_Profile");
            if (!profileFile.exists()) {
                profileFile.mkdirs();
            }
        } else {
            // Same user id as the current account: the row is updated if one exists, with no
            // insert, and the account reloaded.
            if (old_uid2.equals(uid)) {
                if (new_account_id > 0) {
                    Uri accountUri = ContentUris.withAppendedId(
                            CardContract.Accounts.CONTENT_URI, new_account_id);

                    int ret = resolver.update(accountUri, values, null, null);
                    Util.d(TAG, "relogin account " + accountUri
                            + "\t" + ret);
                }
                BcrApplication app = (BcrApplication)context
                        .getApplicationContext();
                app.loadCurrentAccount();
            } else {

                // A different user: bind preferences are cleared and the old row deactivated
                // before the new one becomes active.
                MyCardBindHelper.clearBindPreferences(context, false);

                ContentValues values2 = new ContentValues();

                values2.put("account_state", -1);
                Uri accountUri = ContentUris.withAppendedId(
                        CardContract.Accounts.CONTENT_URI, old_account_id);

                resolver.update(accountUri, values2, null, null);

                // An existing row keeps its own my card fields; they are read back and written
                // again with the new name, password and state, while a missing row is inserted
                // without them.
                if (new_account_id > 0) {
                    accountUri = ContentUris.withAppendedId(
                            CardContract.Accounts.CONTENT_URI, new_account_id);
                    cursor = resolver.query(accountUri,
                            new String[] {
                                    "def_mycard",
                                    "def_mycard_sid",
                                    "arid",
                                    "arstatus"}, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToNext()) {
                            int mycardId = cursor.getInt(0);
                            String mycardSid = cursor.getString(1);
                            String arid = cursor.getString(2);
                            int arstatus= cursor.getInt(3);
                            values.put("def_mycard", mycardId);
                            values.put("def_mycard_sid", mycardSid);
                            values.put("arid", arid);
                            values.put("arstatus", arstatus);
                        }
                        cursor.close();
                    }

                    resolver.update(accountUri, values, null, null);

                } else {
                    resolver.insert(CardContract.Accounts.CONTENT_URI, values);
                }

                BcrApplication app = (BcrApplication)context
                        .getApplicationContext();
                app.loadCurrentAccount();
                ((BcrApplication)context
                        .getApplicationContext()).loadCurrentAccount();
            }
        }
        // Returns true on every path; failures inside are only logged by the calls themselves.
        return true;
    }


    /**
     * Static, so it reaches fragment state only through the static fields (loginFrom, backUrl,
     * token, userId and the oauth profile). The context must be a FragmentActivity, as it is cast
     * to Activity and FragmentActivity throughout.
     */
    public static class LoginTask extends
            AsyncTask<String, Integer, Integer> {

        String accountName;
        String userId;
        String password;
        Context context;
        boolean showProgress = true;
        ProgressDialogFragment progressFragment;
        boolean hasMyCard = false;
        String errorMsg;
        LoginResultListener resultListener = null;
        /**
         * Set only for loginFrom 106; 1 opens the QR login screen, any other value is passed to
         * the error screen.
         */
        int qrLoginResult = 0;


        public LoginTask(Context context, boolean syncProfile) {
            this.context = context;
        }

        /**
         * Returns 0 on success or the server's error code; only TianShuException is caught, so
         * other exceptions are not turned into a result.
         */
        @Override
        protected Integer doInBackground(String... params) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            final int succcess = 0;
            int errorCode = succcess;

            accountName = params[0];
            password = params[1];
            String clientName = params[2];
            String clientID = params[3];
            String clientAppID = params[4];
            try {
                String type = "mobile";

                // Type detection mirrors AccountCheckTask; an empty name returns 201, which maps
                // to the not-registered message, and numbers starting with "0" are normalised.
                if (!TextUtils.isEmpty(accountName) && accountName.contains("@")) {
                    if (ThirdLoginCache.isThirdPartyAccount(accountName)) {
                        type = "oauth";
                    } else {
                        type = "email";
                    }
                } else if (!TextUtils.isEmpty(accountName) && accountName.startsWith("0")) {
                    accountName = Util.parsePhoneNumber(context, accountName).mData;
                } else if (TextUtils.isEmpty(accountName)) {
                    return 201;
                }

                // Non-oauth accounts get their id from the server and store it in the static
                // userId; oauth accounts keep the id from onBindResult.
                if (!type.equals("oauth")) {
                    LoginAccountFragment.setUserId(TianShuAPI.queryField(type, accountName));
                }
                Util.d(TAG, "queryUser " + LoginAccountFragment.userId);
                String tokenPws = null;
                // Normal accounts read a stored token password under
                // "<userId>_VERIFY_VCODE_TOKEN_PWD"; oauth accounts write the bind's token
                // password under that key instead.
                if (!TextUtils.isEmpty(LoginAccountFragment.userId)) {
                    if (!type.equals("oauth")) {
                        tokenPws = pref.getString(LoginAccountFragment.userId + "_VERIFY_VCODE_TOKEN_PWD", null);
                    } else {
                        pref.edit().putString(LoginAccountFragment.userId + "_VERIFY_VCODE_TOKEN_PWD", LoginAccountFragment.tokenPwd).commit();
                    }
                }

                // The token and id must be on the client before loginIfNeeded runs; the oauth
                // display name and head image are stored for later screens.
                TianShuAPI.getUserInfo().setToken(LoginAccountFragment.token, LoginAccountFragment.tokenExpire);
                TianShuAPI.getUserInfo().setUserID(LoginAccountFragment.userId);

                pref.edit().putString("KEY_OAUTH_LOGIN_DISPLAY_NAME", LoginAccountFragment.displayName)
                        .putString("KEY_OAUTH_LOGIN_HEAD_IMAGE", LoginAccountFragment.headImage).commit();

                BcrApplication bcrapp = (BcrApplication)context.getApplicationContext();
                // A TianShuException from this login skips every step below, and its code becomes
                // the task result.
                bcrapp.getMessageManager()
                        .loginIfNeeded(accountName, password, tokenPws, LoginAccountFragment.userId, false);

                Util.d(TAG, "login2");
                CloudUtil.checkFirstLogin(context);
                // The id is re-read from the client after login, and that value is what
                // saveLoginAccount stores.
                userId = TianShuAPI.getUserInfo().getUserID();
                TianShuAPI.getUserInfo().getAppSetting("CamCardSync");
                CostDialogFragment.cacheExpiry = -1L;
                if (Util.hasSyncedContacts(context)) {
                    LoginAccountFragment.accountSyncing = true;
                } else {
                    LoginAccountFragment.accountSyncing = false;
                }
                LoginAccountFragment.saveLoginAccount(context, userId, accountName, password);

                bcrapp.getMessageManager().notifyUserInfo();
                String fullCode = null;

                UserInfo.Feature ft = TianShuAPI.getUserInfo()
                        .getFeature("CamCard");

                if (ft != null) {
                    fullCode = ft.getFeature();
                }

                // "KEY_ACCOUNT_NAME" is what onCreateView later prefills when the current account
                // has no email.
                pref.edit()
                        .putString("setting_camcard_full_code",
                                fullCode).putString("KEY_ACCOUNT_NAME", accountName)
                        .commit();
                // For the change-password action, sync reset, my card detection, QR login, the
                // bind task and onLoginSuccess are all skipped.
                String intentAction = ((Activity) context).getIntent().getAction();
                if (!"com.pelrofen.camcard.LOGIN_CHANGE_PWD".equals(intentAction)) {
                    CamCardPolicy.setLastSyncTime(context, -1L);
                    if (Util.getMyCardId(context) > 0) {
                        hasMyCard = true;
                    }
                    pref.edit()
                            .putBoolean("EXTRA_HAS_MYCARD_INFO", hasMyCard).commit();

                    // The QR login call runs here on the background thread; onPostExecute acts on
                    // its result.
                    if (loginFrom == 106) {
                        qrLoginResult = CamCardSchemeUtil.qrLogin(
                                ((Activity) context).getIntent().getStringExtra(
                                        "QRLoginActivity.intent_qrlogin_id"), 1, null);

                    }
                    final String androidId = Settings.System.getString(context
                            .getContentResolver(), Settings.System.ANDROID_ID);
                    new Thread(new BindAccountTask(this, androidId)).start();

                    LoginAccountFragment.onLoginSuccess(context,
                            intentAction);
                }
            } catch (final TianShuException e) {
                // The server's message and code are kept; errorMsg is stored but onPostExecute
                // builds its text from the code.
                e.printStackTrace();
                Util.d(TAG, "login e=" + e.getMessage());
                errorMsg = e.getErrorMsg();
                Util.d(TAG, "errorMsg=" + errorMsg + " e.getErrorCode()=" + e.getErrorCode());
                errorCode = e.getErrorCode();
                if (e.getErrorCode() == 206) {
                    Util.d(TAG, "fake test");
                }

            }
            return errorCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Nothing happens if the activity is finishing, so neither listener callback runs and
            // no dialog is shown.
            if (context == null
                    || ((Activity) context).isFinishing()) {
                return;
            }
            // The progress dialog is dismissed before either outcome is shown; a failing dismiss
            // is only logged.
            if (progressFragment != null) {
                try {
                    progressFragment.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // This flag is set after every finished attempt, success or failure.
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            pref.edit().putBoolean("IF_LOGIN_FOR_GET_HOT_GROUP", true).commit();
            final int succcess = 0;

            // On success: state events, stored account, optional first-launch upload, cleared
            // register cache, background email save, the RELOGIN notification cancelled, then the
            // activity result and listener.
            if (result == succcess) {
                BusinessInfoManager.getInstance().setLoginState(true);
                EventBus.getDefault().postSticky(new BusinessInfoManager.UpdateEvent());
                Util.saveLoginAccount(accountName);

                // The upload runs only outside the international version, only after a
                // synced-contacts login, and only on Wi-Fi.
                if (AppConfig.getInstance().isInternationalVersion()) {
                } else if (accountSyncing) {
                    if (Util.isWifiConnected()) {
                        final Thread uploadFirstLaunchTask = new Thread(new UploadFirstLaunchTask(this));
                        uploadFirstLaunchTask.start();
                    }
                }

                pref.edit()
                        .remove("key_register_catche_account")
                        .remove("key_register_catche_is_find_pwd")
                        .remove("key_register_catche_password")
                        .remove("key_register_catche_email_postal").commit();
                if (CloudUtil.isCloudCostEnabled(context)) {
                    RobotMessageUtil.feedback2ServerInBackground(context);
                }

                Thread thread = new Thread(new LinkedEmailSaveTask(this, pref));
                thread.start();

                NotificationManager nm = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(R.string.app_name);
                ((BcrApplication)context
                        .getApplicationContext()).onLoginResult(TianShuAPI.getUserInfo(), true);
                Intent intent = null;
                // These sources get a result intent carrying whether a my card exists; 106 starts
                // a QR screen instead and leaves the result intent null.
                if (loginFrom == 0
                        || loginFrom == 5
                        || loginFrom == 6
                        || loginFrom == 1
                        || loginFrom == 3
                        || loginFrom == 117
                        || loginFrom == 13
                        || loginFrom == 12) {
                    intent = new Intent();
                    intent.putExtra("extra_isHaveMyCardOnServer", hasMyCard);
                } else if (loginFrom == 106) {
                    if (qrLoginResult == 1) {
                        intent = new Intent(context, QRLoginActivity.class);
                        intent.putExtra("QRLoginActivity.intent_qrlogin_id", ((Activity) context).getIntent().getStringExtra("QRLoginActivity.intent_qrlogin_id"));
                        intent.putExtra("QRLoginActivity.intent_qr_from_login", true);
                        context.startActivity(intent);
                    } else {
                        intent = new Intent(context, QRLoginErrorActivity.class);
                        intent.putExtra("QRLoginErrorActivity.intent_qr_login_error", qrLoginResult);
                        context.startActivity(intent);
                    }

                }
                // A stored back URL replaces any result intent built above, including the my card
                // extra.
                if (!TextUtils.isEmpty(LoginAccountFragment.backUrl)) {
                    intent = new Intent();
                    intent.putExtra("back_url", backUrl);
                    Util.d(TAG, "login succ and set result_ok, put back url =" + backUrl);
                }
                ((Activity) context).setResult(Activity.RESULT_OK, intent);
                // The listener hears of success only after the result is set; VIP inheritance is
                // checked last.
                if (resultListener != null) {
                    resultListener.onLoginSucceeded();
                }

                checkUninheritedVip(context);
            } else {
                // The listener hears of failure before any dialog; error 222 gets the
                // too-many-clients dialog, all other codes an error dialog.
                if (resultListener != null) {
                    resultListener.onLoginFailed();
                }
                if (result == 222) {
                    showTooManyClientsDialog(context);
                } else {
                    try {
                        ErrorDialogFragment dialog = new ErrorDialogFragment();
                        Bundle args = new Bundle();
                        args.putString("TLE",
                                context
                                        .getString(R.string.c_mycard_register_toast_login_fail));

                        int msgId;
                        // Example: 103 shows the password error; -100, -200, 500 and any unlisted
                        // code share the same generic message.
                        switch (result) {
                            case -200:
                            case -100:
                                msgId = R.string.cc4_178;
                                break;
                            case 103:
                                msgId = R.string.c_msg_pwd_error;
                                break;
                            case 201:
                                msgId = R.string.c_globat_email_not_reg;
                                break;
                            case 203:
                                msgId = R.string.c_msg_account_not_active;
                                break;
                            case 208:
                                msgId = R.string.c_msg_old_pwd_error;
                                break;
                            case 500:
                                msgId = R.string.cc4_178;
                                break;
                            case 205:
                                msgId = R.string.c_msg_account_disable;
                                break;
                            case 206:
                                msgId = R.string.msg_account_pwd_not_match;
                                break;
                            default:
                                msgId = R.string.cc4_178;
                                break;
                        }
                        args.putString("MSG", context
                                .getString(msgId));
                        dialog.setArguments(args);
                        dialog.show(((FragmentActivity) context)
                                        .getSupportFragmentManager(),
                                "LOGIN");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

        }

        /**
         * Runs on the UI thread before the work; the dialog cannot be cancelled, and a failure to
         * show it is only logged while the login still proceeds.
         */
        @Override
        protected void onPreExecute() {
            if (showProgress) {
                try {
                    if (progressFragment == null) {
                        progressFragment = new ProgressDialogFragment();
                    }
                    Bundle args = new Bundle();
                    args.putString("MSG", context.getString(R.string.login_in));
                    progressFragment.setCancelable(false);
                    progressFragment.setArguments(args);
                    progressFragment.show(((FragmentActivity) context).getSupportFragmentManager(),
                            "LOGIN_Progress");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * The host must be an Activity or a Fragment, otherwise an Exception is thrown. A non-empty
     * email starts CheckContactTask with a listener for that host type; an empty one dismisses the
     * dialog and finishes the host with RESULT_OK.
     */
    public static void verifyBindAccount(String email, Object obj,
                                         ProgressDialog2 progressDialog, int requestCode, boolean fromVerifyCode)
            throws Exception {
        if (obj instanceof Activity || obj instanceof Fragment) {
            if (obj instanceof Activity) {
                if (!TextUtils.isEmpty(email)) {
                    AccountTasks.CheckContactTask checkContactTask = new AccountTasks.CheckContactTask(
                            (Activity) obj);
                    checkContactTask
                            .setCallback(new ActivityLoginListener(progressDialog, obj,
                                    fromVerifyCode, requestCode));
                    checkContactTask.executeOnExecutor(AppExecutors.getExecutor(), email);
                } else {
                    if (progressDialog != null)
                        if (((Activity) obj != null)
                                && !((Activity) obj).isFinishing()) {
                            progressDialog.dismiss();
                        }
                    ((Activity) obj).setResult(Activity.RESULT_OK);
                    ((Activity) obj).finish();
                }

            } else if (obj instanceof Fragment) {
                if (!TextUtils.isEmpty(email)) {
                    AccountTasks.CheckContactTask checkContactTask = new AccountTasks.CheckContactTask(
                            ((Fragment) obj).getActivity());
                    checkContactTask.setCallback(new FragmentLoginListener(obj,
                            progressDialog, fromVerifyCode, requestCode));
                    checkContactTask.executeOnExecutor(AppExecutors.getExecutor(), email);
                } else {
                    if (progressDialog != null)
                        if (((Fragment) obj).getActivity() != null
                                && !((Fragment) obj).getActivity().isFinishing()) {
                            progressDialog.dismiss();
                        }

                    ((Fragment) obj).getActivity().setResult(
                            Activity.RESULT_OK);
                    ((Fragment) obj).getActivity().finish();
                }

            }

        } else {
            throw new Exception("object must be Activity or Fragment!");
        }
    }

    /**
     * The host must be an Activity or a Fragment. The oauth profile fields are passed as they
     * stand and are null unless a bind result set them; the result returns under request 110,
     * which this fragment handles when it is the host.
     */
    public static void startFastCreateMyCard(Object obj,
                                             boolean needSharePrivateCard, boolean isNeedShowSaveMenu)
            throws Exception {
        if (obj instanceof Activity || obj instanceof Fragment) {
            if (obj instanceof Activity) {
                Activity activity = (Activity) obj;
                final Intent intent = new Intent(activity,
                        FastCreateMyCardActivity.class);
                intent.putExtra("intent_from_verfiy_code_activity", true);
                intent.putExtra("EXTRA_NEED_SHARE_MY_CARD", needSharePrivateCard);
                intent.putExtra(
                        "KEY_OAUTH_LOGIN_DISPLAY_NAME",
                        displayName);
                intent.putExtra(
                        "KEY_OAUTH_LOGIN_FIRST_NAME",
                        firstName);
                intent.putExtra(
                        "KEY_OAUTH_LOGIN_LAST_NAME",
                        lastName);
                intent.putExtra(
                        "KEY_OAUTH_LOGIN_HEAD_IMAGE",
                        headImage);
                // The save-menu flag is sent only in the international version.
                if (AppConfig.getInstance().isInternationalVersion()) {
                    intent.putExtra("IS_NEED_SHOW_SAVE_MENU",
                            isNeedShowSaveMenu);
                }

                activity.startActivityForResult(
                        intent, 110);
            } else if (obj instanceof Fragment) {
                Fragment fragment = (Fragment) obj;
                final Intent intent = new Intent(fragment.getActivity(),
                        FastCreateMyCardActivity.class);
                intent.putExtra("intent_from_verfiy_code_activity", true);
                intent.putExtra("EXTRA_NEED_SHARE_MY_CARD", needSharePrivateCard);
                intent.putExtra(
                        "KEY_OAUTH_LOGIN_DISPLAY_NAME",
                        displayName);
                intent.putExtra(
                        "KEY_OAUTH_LOGIN_FIRST_NAME",
                        firstName);
                intent.putExtra(
                        "KEY_OAUTH_LOGIN_LAST_NAME",
                        lastName);
                intent.putExtra(
                        "KEY_OAUTH_LOGIN_HEAD_IMAGE",
                        headImage);
                if (AppConfig.getInstance().isInternationalVersion()) {
                    intent.putExtra("IS_NEED_SHOW_SAVE_MENU",
                            isNeedShowSaveMenu);
                }

                fragment.startActivityForResult(
                        intent, 110);
            }

        } else {
            throw new Exception("object must be Activity or Fragment!");
        }

    }

    /**
     * LoginTask calls onLoginSucceeded after setting the activity result and onLoginFailed before
     * its error dialog; neither is called when the activity is already finishing.
     */
    public interface LoginResultListener {
        public void onLoginSucceeded();

        public void onLoginFailed();
    }
}
