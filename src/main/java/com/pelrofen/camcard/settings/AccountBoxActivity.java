/*
 * Shows the signed-in user's bound email and mobile accounts and their Facebook and LinkedIn links
 * as preference rows, and applies the results of the screens it launches. The two lists
 * emailAccountList and mobileAccountList are shared state. They are seeded from intent extras or
 * filled by AccountQueryTask, edited by onActivityResult and addBindAccount, and redrawn in full
 * by refreshAccountList. A third-party bind starts in startThirdPartBind and comes back through
 * onActivityResult or the Facebook callback manager, which shows a progress dialog. bindThirdPart
 * then runs the bind on a new thread, and its outcome reaches onBindResult, which posts UI work
 * with runOnUiThread. The sync service is bound in onResume and unbound in onPause.
 */
package com.pelrofen.camcard.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.facebook.CallbackManager;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.ReportLogActivity;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.capture.LoginAccountFragment;
import com.pelrofen.camcard.entity.AccountBindEntity;
import com.pelrofen.camcard.mycard.CheckBindEmailAccountActivity;
import com.pelrofen.camcard.thirdpartlogin.OauthLoginHelper;
import com.pelrofen.camcard.thirdpartlogin.OauthLoginManager;
import com.pelrofen.camcard.thirdpartlogin.OauthLoginlinkedinActivity;
import com.pelrofen.camcard.thirdpartlogin.ThirdLoginCache;
import com.pelrofen.camcard.thirdpartlogin.ThirdLoginCallback;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.preference.AccountPreference;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.base.BindThirdResult;
import com.pelrofen.tsapp.sync.SyncPreference;
import com.pelrofen.tsapp.sync.SyncService;
import com.pelrofen.tsapp.sync.SyncServiceBinder;
import com.pelrofen.util.executor.AppExecutors;
import com.pelrofen.view.CustomUnbindAccountDialog;
import com.pelrofen.view.WrittenOffDialog;

import ui.progress.ProgressDialog2;
import app.core.security.crypto.PasswordCrypto;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

public class AccountBoxActivity extends CustomPreferenceActivity implements com.pelrofen.camcard.thirdpartlogin.ThirdLoginCallback, GoogleApiClient.OnConnectionFailedListener, ProgressDialog2.BackListener, WrittenOffDialog.ConfirmCallback {
	
	GoogleApiClient googleApiClient;
	
	/**
	 * Dialog ids for showDialog and onCreateDialog; they are 100, 101 and 102.
	 */
	private static final int DIALOG_LOGOUT = 100;
	private static final int DIALOG_CLEAN_DATA = DIALOG_LOGOUT + 1;
	private static final int DIALOG_RECOVER_WARNING = DIALOG_LOGOUT + 2;
	OauthLoginHelper thirdPartLoginManager ;
	LoginButton facebookLoginButton;
	private CallbackManager callbackManager;
	private PreferenceScreen preferenceScreen;
	private PreferenceCategory mainAccountCategory;
	private PreferenceCategory passwordCategory;
	private PreferenceCategory mobileBindCategory;
	private PreferenceCategory thirdPartCategory;
	private Preference googleSyncPreference;
	private Preference facebookSyncPreference;
	private Preference linkedInSyncPreference;
	private Preference syncPanelPreference;
	/**
	 * Both lists can be replaced in onCreate by whatever the intent extras hold, which may be
	 * null; AccountQueryTask recreates them when they are null.
	 */
	private ArrayList<AccountBindEntity> emailAccountList = new ArrayList<AccountBindEntity>();
	private ArrayList<AccountBindEntity> mobileAccountList = new ArrayList<AccountBindEntity>();
	private boolean needLogout = false;
	SyncPreference syncPreference;
	/**
	 * Display text for each provider, filled by updateThirdPartTokens from getEmailForThird and
	 * read through getThirdPartToken; it stays empty until then.
	 */
	String googleToken = "";
	String facebookToken = "";
	String linkedInToken = "";

	String accountName;
	/**
	 * waitingForBind is true while the bind progress dialog waits. onBack flips it and sets
	 * bindFinished, so onBindResult drops the next 732 or 735 result once and then clears the
	 * flag.
	 */
	boolean waitingForBind = false;
	boolean bindFinished = false;
	/**
	 * Holds the latest code per provider name, put there by bindThirdPart and reused by
	 * bindThirdPartWithPendingToken; a second bind for the same provider overwrites the first.
	 */
	private HashMap<String, String> pendingTokenMap;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The Facebook CallbackManager returns true when the result belongs to its login flow. The
		// login outcome then goes to the FacebookLoginCallback registered in onCreate, so this
		// branch only shows the wait dialog and never binds by itself.
		if(callbackManager.onActivityResult(requestCode, resultCode, data)) {
			if(resultCode == Activity.RESULT_CANCELED) {
				return;
			}
			// One lazily created dialog is shared by all three providers.
			if(progressDialog == null) {
				progressDialog = new ProgressDialog2(getHostActivity());
				progressDialog.setMessage(getString(R.string.login_in));
			}
			// The flags are reset only when the dialog is newly shown, so a second result that
			// arrives while it is showing leaves the current wait state as it is.
			if(!progressDialog.isShowing()) {
				progressDialog.setBackListener(this);
				waitingForBind = true;
				bindFinished = false;
				progressDialog.show();
			}
			return;
		}
		
		
		// 1629 is the request code that startThirdPartBind uses for the Google sign-in intent.
		// This check ignores resultCode, and a failed sign-in does nothing here.
		if(requestCode == 1629) {
            GoogleSignInResult result = com.google.android.gms.auth.api.Auth.GoogleSignInApi
                    .getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                // The Google ID token is passed to bindThirdPart as the bind code.
                String token = result.getSignInAccount().getIdToken();
                if(progressDialog == null) {
    				progressDialog = new ProgressDialog2(getHostActivity());
    				progressDialog.setMessage(getString(R.string.login_in));
    			}
    			if(!progressDialog.isShowing()) {
    				progressDialog.setBackListener(this);
    				waitingForBind = true;
    				bindFinished = false;
    				progressDialog.show();
    			}
    			bindThirdPart("google", token,this);
            }
        }
		
		
		// Every branch below needs RESULT_OK; a cancelled bind or edit screen leaves the lists
		// unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == AccountPreference.requestBindInfo)
			{
				String intentOperate = data.getStringExtra("intent_operation");
				String accountName = data.getStringExtra("intent_DATA");
				int intentType = data.getIntExtra("intent_type", 0);
				
				// intent_operation is read as a string of '0'/'1' flags by position. Index 1 '1'
				// means main or delete, and inside that, index 3 '1' means requery. Index 0 '1'
				// means edit. For example "0101" requeries, "0100" deletes and "1000" edits. The
				// string needs at least two characters, and four when index 1 is '1'.
				StringBuilder strInfo = new StringBuilder(intentOperate);
				if (strInfo.charAt(1) == '1') {
					// main
					if (strInfo.charAt(3) == '1') {
						// The requery uses the current account's email and does nothing if that
						// email is empty.
						BcrApplication vci = (BcrApplication) getApplication();
						BcrApplication.AccountState account = vci
								.getCurrentAccount();
						String mainAccountData = account.getEmail();
						if (!(TextUtils.isEmpty(mainAccountData))) {
							if (Util.isNetworkAvailable(this)) {
								new AccountQueryTask(this).execute(new String[] { mainAccountData });
							} else {
								Toast.makeText(this, R.string.c_global_toast_network_error, Toast.LENGTH_SHORT).show();
							}
						}
					} else { // delete
						// intent_type 0 is email and anything else is phone, matching the 0/1 type
						// passed to AccountBindEntity elsewhere. Only the first entry that matches
						// is removed.
						if (intentType == 0) // email
						{
							for (int i = 0; i < emailAccountList.size(); i++) {
								if (emailAccountList.get(i).data
										.equals(accountName)) {
									emailAccountList.remove(i);
									break;
								}
							}
						} else { // phone
							for (int i = 0; i < mobileAccountList.size(); i++) {
								if (mobileAccountList.get(i).data
										.equals(accountName)) {
									mobileAccountList.remove(i);
									break;
								}
							}
						}
						refreshAccountList();
					}
				} else { // edit
					// The local accountName above shadows the field, so the edit path leaves the
					// field accountName unchanged.
					if (strInfo.charAt(0) == '1')
					{
						String strOldAccount = data
								.getStringExtra("intent_old_data");
						int index = -1;
						if (intentType == 0) // email
						{
							// The entry holding the old value is renamed. The last non-main entry
							// that already holds the new value is marked and removed after the
							// loop, so the index shift does not disturb the loop. Example:
							// [a(main), b, c] with old a and new c becomes [c(main), b].
							for (int i = 0; i < emailAccountList.size(); i++) {
								if (emailAccountList.get(i).data
										.equals(strOldAccount)) {
									emailAccountList.get(i).data = accountName;
								} else if (emailAccountList.get(i).data
										.equals(accountName)) {
									if (!emailAccountList.get(i).isMain) {
										index = i;
									}
								}
							}
							if (index != -1) {
								emailAccountList.remove(index);
							}
						} else { // phone
							for (int i = 0; i < mobileAccountList.size(); i++) {
								if (mobileAccountList.get(i).data
										.equals(strOldAccount)) {
									mobileAccountList.get(i).data = accountName;
								} else if (mobileAccountList.get(i).data
										.equals(accountName)) {
									if (!mobileAccountList.get(i).isMain) {
										index = i;
									}
								}
							}
							if(index != -1) {
								mobileAccountList.remove(index);
							}
						}

						refreshAccountList();
						// 更新登录信息
						BcrApplication vci = (BcrApplication) getApplication();
						BcrApplication.AccountState account = vci
								.getCurrentAccount();
						String password = account.getPassword();
						String email = account.getEmail();
						String uid = account.getUid();
						String encryptPass = null;
                        try {
                            // The stored password is encrypted with the current email as key. If
                            // encrypt throws, encryptPass stays null and is passed on as null.
                            encryptPass = PasswordCrypto.encrypt(email,password);
                        } catch (Exception e) {

                        }
						LoginAccountFragment.saveLoginAccount(getHostActivity(), uid, accountName,
								encryptPass);
					}
				}
			}
			if (requestCode == AccountPreference.requestBindAccount) {
				int intentType = data.getIntExtra("intent_type", 0);
				if (intentType == 0) {
					// An email bind is sent on to CheckBindEmailAccountActivity by reusing the
					// same intent with its class changed, and maxRetryCount serves as its request
					// code. Its result comes back in the branch below.
					data.setClass(this, CheckBindEmailAccountActivity.class);
					startActivityForResult(data,
							CheckBindEmailAccountActivity.maxRetryCount);
				} else {
					String bindPhone = data
							.getStringExtra("intent_phone");
					Util.d("testBind", "onActivityResult--> bind new Phone::" + bindPhone);
					// A phone bind is added directly from the intent_phone extra.
					addBindAccount(bindPhone, intentType);
				}

			} else if (requestCode == CheckBindEmailAccountActivity.maxRetryCount) {
				String bindEmail = data
						.getStringExtra("intent_DATA");
				int intentType = data.getIntExtra("intent_type", 0);
				addBindAccount(bindEmail, intentType);
			}
			// 125 is the request code startThirdPartBind uses for the LinkedIn activity, whose
			// TOKEN extra becomes the bind code.
			if( requestCode == 125 ) {
				String token = data.getStringExtra("TOKEN");
				if(progressDialog == null) {
					progressDialog = new ProgressDialog2(getHostActivity());
					progressDialog.setMessage(getString(R.string.login_in));
				}
				if(!progressDialog.isShowing()) {
					progressDialog.setBackListener(this);
					waitingForBind = true;
					bindFinished = false;
					progressDialog.show();
				}
				bindThirdPart("linkedIn", token, this);
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thirdPartLoginManager  = new OauthLoginHelper(this);
		facebookLoginButton = new LoginButton(this);
		try {
		    // A leftover Facebook session is cleared before any bind, and any exception from this
		    // is ignored.
		    OauthLoginManager.logOutFacebook();
		}catch (Exception e){}
		// The tokens load on a background thread, so the summaries set in this method may still
		// show the unbound text.
		loadThirdPartTokens();
		// The callback manager has to exist before any onActivityResult runs, because that method
		// uses it unconditionally.
		callbackManager = new CallbackManagerImpl();
		facebookLoginButton.registerCallback(callbackManager, new FacebookLoginCallback(this));
		facebookLoginButton.setReadPermissions(Arrays.asList("email"));

		pendingTokenMap = new HashMap<String, String>();

		// The XML has to be loaded before any findPreference call below, or those calls find
		// nothing.
		addPreferencesFromResource(R.xml.setting_account_box);
		Preference buttonLogout = findPreference("setting_account_logout");
		buttonLogout.setOnPreferenceClickListener(new SignOutPreferenceListener(this));
		Preference buttonWrittenOff = findPreference("setting_account_written_off");
		buttonWrittenOff.setOnPreferenceClickListener(new ShowDialogPreferenceListener(this));
		mobileBindCategory = (PreferenceCategory) findPreference(
				"setting_binded_email_or_phone_list");
		mainAccountCategory = (PreferenceCategory) findPreference(
				"setting_main_email_and_phone_list");
		passwordCategory = (PreferenceCategory) findPreference(
				"prefcate_setting_change_password");
		thirdPartCategory = (PreferenceCategory) findPreference(
				"third_part_preference_category");
		mainAccountCategory.removeAll();
		googleSyncPreference = findPreference("setting_account_sync_google");
		facebookSyncPreference = findPreference("setting_account_sync_facebook");
		linkedInSyncPreference = findPreference("setting_account_sync_linkedin");
		updateThirdPartSummaries();
		// The Google row is always taken off this screen, so only the Facebook and LinkedIn rows
		// get bind listeners.
		thirdPartCategory.removePreference(googleSyncPreference);
		if(facebookSyncPreference != null) {
			facebookSyncPreference.setOnPreferenceClickListener(new FacebookBindPreferenceListener(this));
		}
		if(linkedInSyncPreference != null) {
			linkedInSyncPreference.setOnPreferenceClickListener(new LinkedInBindPreferenceListener(this));
		}
		Bundle extras = getHostActivity().getIntent().getExtras();
		if (extras != null) {
			emailAccountList = (ArrayList<AccountBindEntity>) extras.getSerializable("bind_email_list");
			mobileAccountList = (ArrayList<AccountBindEntity>) extras.getSerializable("bind_mobile_list");
			needLogout = extras.getBoolean("key_need_to_logout",false);
			accountName = extras.getString("account");
			// Logout runs on the shared executor, not on the main thread.
			if (needLogout) {
				AppExecutors.getInstance().getExecutor().execute(new LogoutTask(this,accountName));
			}
			if (accountName != null) {
				// The lists passed in are used only when both exist and at least one is non-empty.
				// Otherwise the server is asked, which needs a network connection.
				if (emailAccountList != null && mobileAccountList != null && (mobileAccountList.size() != 0 || emailAccountList.size() != 0) )
	                refreshAccountList();
	            else {
	            	if (Util.isNetworkAvailable(this)) {
	        			new AccountQueryTask(this).execute(
	        					new String[] { accountName });
	        		} else {
	        			Toast.makeText(this, R.string.c_global_toast_network_error, Toast.LENGTH_SHORT).show();
	        		}
	            }	            
			}
		}	
		BcrApplication vci = (BcrApplication) getApplication();
		vci.loadCurrentAccount();
		BcrApplication.AccountState account = vci
				.getCurrentAccount();
		System.out.println(new StringBuilder("AccountState:")
				.append(account.toString()).toString());
	}
	/**
	 * Created when the activity is constructed and handed to the sync service on every onResume.
	 */
	SyncService.SyncListener syncListener = new AccountSyncListener(this);
	@Override
	public Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder2;
		switch (id) {
		case DIALOG_CLEAN_DATA:
                builder2 = new AlertDialog.Builder(this);
                builder2.setTitle(R.string.c_label_account_logout);
                builder2.setMessage(getString(R.string.c_msg_logout_clean_data_confirm));
                // OK runs LogoutCleanDataListener, and Cancel only closes the dialog.
                builder2.setPositiveButton(android.R.string.ok, new LogoutCleanDataListener(this));
                builder2.setNegativeButton(android.R.string.cancel,null);
                return builder2.create();
		case DIALOG_LOGOUT:
            builder2 = new AlertDialog.Builder(this);
            builder2.setTitle(R.string.dlg_title);
            builder2.setMessage(R.string.cc_ecard1_0_logout_tips);
            builder2.setNegativeButton(R.string.cancle_button, new AccountDialogLogListener(this));
            // In this dialog the positive button logs out through LogoutKeepDataListener, and the
            // negative one goes to AccountDialogLogListener.
            builder2.setPositiveButton(R.string.c_label_account_logout, new LogoutKeepDataListener(this));
            return builder2.create();
		case DIALOG_RECOVER_WARNING:
            builder2 = new AlertDialog.Builder(this);
            builder2.setTitle(R.string.dlg_title);
            builder2.setMessage(R.string.summary_card_recovery_guide);
            builder2.setNeutralButton(R.string.button_ok, null);
            return builder2.create();
        default:
            break;
        }
		return null;
	}

	@Override
	protected void onPause() {
		// Paired with the bind in onResume, so the sync listener is attached only while the screen
		// is in the foreground.
		SyncServiceBinder.unbindSyncService(this);
		super.onPause();
	}
	
	
	/*
	 * 初始化同步tab
	 */
	@Override
	protected void onResume() {
		super.onResume();
		LogAgent.pageView("OS_AccountSync", null);
		SyncServiceBinder.bindSyncService(this, syncListener);

		// When sync is hidden, the panel is removed but kept in syncPanelPreference. When sync
		// later shows again, that same row is re-added at order 4. It is re-added only if this
		// activity removed it earlier.
		if (Util.isSyncHidden(getApplicationContext())) { // Don't show sync option
			preferenceScreen = getPreferenceScreen();

			syncPanelPreference = findPreference("SETTING_SYNC_PANEL");
			
			if (preferenceScreen != null && syncPanelPreference != null){
				preferenceScreen.removePreference(syncPanelPreference);
			}
		} else {
			if (syncPanelPreference != null) {
				preferenceScreen = getPreferenceScreen();
				syncPanelPreference.setOrder(4);
				preferenceScreen.addPreference(syncPanelPreference);
			}

			// Handling for sync
			syncPreference = (SyncPreference)findPreference("setting_sync_click");
			// -1 falls outside 0..100, so updateSyncProgress shows the last sync time instead of a
			// percentage.
			updateSyncProgress(-1);
		}
	}

	/**
	 * Rebuilds both categories from scratch. Main entries go to the main category, and every
	 * non-main email or mobile goes to the bound category. A type with no main entry gets a
	 * placeholder with null data, flagged as main. Any exception is printed and the screen stays
	 * partly built.
	 */
	void refreshAccountList() {
		try {
			mobileBindCategory.removeAll();
			mainAccountCategory.removeAll();
			Util.d("testBind", "mMobileAccountList --->size:: "+mobileAccountList.size());
			boolean hasMainMobile = false;
			for (int i = 0; i < mobileAccountList.size(); i++) {
				if (!mobileAccountList.get(i).isMain) {
					mobileBindCategory.addPreference(new AccountPreference(this, i, mobileAccountList));
				} else {
					mainAccountCategory.addPreference(new AccountPreference(this,i, mobileAccountList));
					hasMainMobile = true;
				}
			}
			// The placeholder reads hasPassword as the previous refresh left it, because the value
			// is updated only at the end of this method. On the first call it is false, so the
			// placeholder is marked as needing a password.
			if(!hasMainMobile){
				AccountBindEntity fakedMobile = new AccountBindEntity(null, true, 1);
				fakedMobile.setNeedSetPassword(!hasPassword);
				fillThirdPartInfo(fakedMobile);
				mainAccountCategory.addPreference(new AccountPreference(this, fakedMobile, mobileAccountList, true));
			}
			Util.d("testBind", "hasMainMobile ---> "+hasMainMobile);
			Util.d("testBind", "mEmailAccountList --->size:: "+emailAccountList.size());
			boolean hasMainEmail = false;
			for (int i = 0; i < emailAccountList.size(); i++) {
				if (!emailAccountList.get(i).isMain) {
					mobileBindCategory.addPreference(new AccountPreference(this, i, emailAccountList));
				} else {
					mainAccountCategory.addPreference(new AccountPreference(this, i, emailAccountList));
					hasMainEmail = true;
				}
			}
			if(!hasMainEmail){
				AccountBindEntity fakedEmail = new AccountBindEntity(null, true, 0);
				fakedEmail.setNeedSetPassword(!hasPassword);
				fillThirdPartInfo(fakedEmail);
				mainAccountCategory.addPreference(new AccountPreference(this, fakedEmail, emailAccountList, true));
			}
			Util.d("testBind", "hasMainEmail ---> "+hasMainEmail);
			// A main email or mobile counts as having a password. Without one, the change-password
			// row is removed.
			if (hasMainEmail || hasMainMobile) {
				hasPassword = true;
			} else {
				passwordCategory.removePreference(findPreference("setting_change_password"));
				hasPassword = false;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private boolean hasPassword = false;
	/**
	 * 界面刷新任务类.
	 */
	class AccountQueryTask extends AsyncTask<String, Void, Void> {

		private Context context;
		private ArrayList<AccountBindEntity> queriedEmails = new ArrayList<AccountBindEntity>();
		private ArrayList<AccountBindEntity> queriedMobiles = new ArrayList<AccountBindEntity>();

		public AccountQueryTask(Context context) {
			this.context = context;
		}

		/**
		 * The work runs only if the network is up. A null result or no network leaves both
		 * collected lists empty.
		 */
		@Override
		protected Void doInBackground(String... params) {
			// 帐号下未设置过电子邮件、手机号码，发送网络请求查询，将查询到结果发送消息至UI层显示
			if (Util.isNetworkAvailable(context)) {
				TianShuAPI.QueriedUserInfo result = TianShuAPI
						.queryUserInfo("get_accounts");
				if (result != null) {
					String mainEmail = result.main_email;
					String mainMobile = result.main_mobile;
					if (result.emails != null) {
						for (String bindEmail : result.emails) {
							// An address is marked main when it equals main_email;
							// bindMobile.equals(mainMobile) below does the same for mobiles.
							AccountBindEntity entity = new AccountBindEntity(
									bindEmail, bindEmail.equals(mainEmail),
									0);
							queriedEmails.add(entity);
						}
					}
					if (result.mobiles != null) {
						for (String bindMobile : result.mobiles) {
							AccountBindEntity entity = new AccountBindEntity(
									bindMobile, bindMobile.equals(mainMobile),
									1);
							queriedMobiles.add(entity);
						}
					}
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// This runs on the UI thread. The shown lists are cleared even when the query returned
			// nothing, and then only the placeholders are drawn.
			if (emailAccountList == null) {
				emailAccountList = new ArrayList<AccountBindEntity>();
			} else {
				emailAccountList.clear();
			}
			if (mobileAccountList == null) {
				mobileAccountList = new ArrayList<AccountBindEntity>();
			} else {
				mobileAccountList.clear();
			}
			emailAccountList.addAll(queriedEmails);
			mobileAccountList.addAll(queriedMobiles);
			refreshAccountList();
		}
	}

	/**
	 * Starts UnbindThirdAccountTask on a new thread with token2 and the provider's auth id.
	 */
	final void startSyncAccount(String third) {
		String auth2 = TianShuAPI.getToken2();
		String user_id = ((BcrApplication) getApplication()).getAuthId(third);
		Thread thread = new Thread(new UnbindThirdAccountTask(this,auth2, third,user_id));
		thread.start();
	}

	final void bindThirdPartWithPendingToken(String third, String bindData, String bindExtra) {
		String auth = TianShuAPI.getUserInfo().getToken();
		String user_id = ((BcrApplication) getApplication()).getAuthId(third);
		// Does nothing unless bindThirdPart has stored a code for this provider.
		if (pendingTokenMap.containsKey(third)) {
			String code = pendingTokenMap.get(third);
			new Thread(new BindThirdAccountTask(this, third, code, auth, user_id, bindData, bindExtra)).start();
		}
	}
	
	private void fillThirdPartInfo(AccountBindEntity entity) {
		// Only an account without a password gets provider details, taken from the provider that
		// ThirdLoginCache records for accountName. A null provider leaves the entity as it is.
		if(!hasPassword) {
			entity.third = ThirdLoginCache.getProviderOf(this.accountName);
			if(entity.third != null) {
				entity.auth_id = ((BcrApplication) getApplication()).getAuthId(entity.third);
				entity.thirdPartEmail = getThirdPartToken(entity.third); 
			}
		}
	}
	
	
	String getThirdPartToken(String third) {
		String token="";
		// third must not be null, since a switch on a null String throws. Names are matched
		// exactly, so "linkedin" does not match "linkedIn", and any unknown name gives "".
		switch(third) {
		case "facebook":
			token = facebookToken;
			break;
		case "google":
			token = googleToken;
			break;
		case "linkedIn":
			token = linkedInToken;
		}
		return token;
	}

	void updateThirdPartTokens() {
		// The summaries are refreshed straight after, so they show the new text.
		googleToken = thirdPartLoginManager.getEmailForThird("google");
		facebookToken = thirdPartLoginManager.getEmailForThird("facebook");
		linkedInToken = thirdPartLoginManager.getEmailForThird("linkedIn");
		updateThirdPartSummaries();
	}

	boolean isThirdPartBound(String third) {
		return thirdPartLoginManager != null ? thirdPartLoginManager.isBound(third) : false;
	}

	void startThirdPartBind(String third) {
		// an account logged in only through a third party has to bind an email or phone first
		if (ThirdLoginCache.isThirdPartyAccount(accountName)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getHostActivity().getResources().getString(R.string.cc_third_must_bind_email_or_phone));
			builder.setTitle(getHostActivity().getResources().getString(R.string.remind_title));
			builder.setNeutralButton(getHostActivity().getResources().getString(R.string.ok), new BindRequiredOkListener(this));
			builder.show();
			return;
		}
		if (third.equals("google")) {
			GoogleSignInApi signInApi = com.google.android.gms.auth.api.Auth.GoogleSignInApi;
			// The result comes back to onActivityResult with request code 1629.
			startActivityForResult(signInApi.getSignInIntent(googleApiClient), 1629);
			googleApiClient.connect();
		} else if (third.equals("facebook")) {
			// A simulated click starts the Facebook login, whose result passes through
			// callbackManager in onActivityResult.
			facebookLoginButton.performClick();
		} else if (third.equals("linkedIn")) {
			startActivityForResult(new Intent(this, OauthLoginlinkedinActivity.class), 125);
		}
	}

	void showUnbindDialog(String third) {
		// The provider the account signed in with cannot be unbound; the user gets a toast
		// instead.
		if (third.equals(ThirdLoginCache.getProviderOf(accountName))) {
			Toast.makeText(this, getString(R.string.cc_third_keep_least_one), Toast.LENGTH_SHORT).show();
		} else {
			CustomUnbindAccountDialog.Builder builder = new CustomUnbindAccountDialog.Builder(getHostActivity());
			String title;
			String message;
			String account;
			if (third == "google") {
				title = getString(R.string.cc_third_confirm_unbind,
						getString(R.string.cc_base_3_3_account_sync_google));
				message = getString(R.string.cc_third_unbind_description,
						getString(R.string.cc_base_3_3_account_sync_google));
				account = getThirdPartToken("google");
			} else if (third == "facebook") {
				title = getString(R.string.cc_third_confirm_unbind,
						getString(R.string.cc_base_3_3_account_sync_facebook));
				message = getString(R.string.cc_third_unbind_description,
						getString(R.string.cc_base_3_3_account_sync_facebook));
				account = getThirdPartToken("facebook");
			} else if (third == "linkedIn") {
				title = getString(R.string.cc_third_confirm_unbind,
						getString(R.string.cc_base_3_3_account_sync_linkedin));
				message = getString(R.string.cc_third_unbind_description,
						getString(R.string.cc_base_3_3_account_sync_linkedin));
				account = getThirdPartToken("linkedIn");
			} else {
				// Other values get blank provider text and a null account in the dialog.
				title = getString(R.string.cc_third_unbind_description, "");
				message = getString(R.string.cc_third_unbind_description, "");
				account = null;
			}
			builder.setTitle(title);
			builder.setAccount(account);
			builder.setMessage(message);
			builder.setPositiveButton(getString(R.string.cc_third_unbind), new UnbindThirdConfirmListener(this, third));
			builder.setNegativeButton(getString(R.string.cancel), new UnbindThirdCancelListener(this));
			builder.create().show();
		}
	}

	@Override
	public void onTokenReceived(String token, String user_id, String third) {
	}
	void updateSyncProgress(int progress) {
		String progressStr;
		// Values from 0 to 100 show as a percentage, so 42 becomes the sync label filled with
		// "42%". Any other value shows last_sync_time formatted as yyyy-MM-dd HH:mm, and a stored
		// 0 shows an empty string.
		if( progress>=0 && progress<=100 ) {
			progressStr = getString(R.string.c_label_sync_progress, progress + "%");
		} else {
			SharedPreferences pre = getPreferenceManager().getSharedPreferences();
			long lastSyncTime = pre.getLong("last_sync_time",	0);
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date d = new Date(lastSyncTime);
			progressStr = lastSyncTime==0 ? "" : getString(R.string.sumary_last_sync_time, df.format(d));
		}
		SyncPreference pre = this.syncPreference;
		// syncPreference is null while sync is hidden, and then nothing is updated.
		if(pre!=null) {
			pre.updateSyncTime(progressStr);
		}
	}

	
	@Override
	public void onLoginCancelled() {
	}

//	progressDialog onbackPress逻辑
	@Override
    public void onBack() {
	    
        // Backing out of the wait makes onBindResult skip the next 732 or 735 result, so no dialog
        // pops up after the user has left.
        if (waitingForBind){
            waitingForBind = false;
            bindFinished = true;
        }
    }
	//thirdparty
	ProgressDialog2 progressDialog;

	final void updateThirdPartSummaries() {
		if(this.facebookSyncPreference!=null) {
			// With no login helper the provider counts as unbound.
			if(thirdPartLoginManager!=null?thirdPartLoginManager.isBound("facebook"):false) {
				facebookSyncPreference.setSummary(String.format(getString(R.string.cc_third_binded_account), getThirdPartToken("facebook")));
			} else {
				this.facebookSyncPreference.setSummary(getString(R.string.cc_third_bind_now));
			}
		}
		if(this.linkedInSyncPreference!=null) {
			if(thirdPartLoginManager!=null?thirdPartLoginManager.isBound("linkedIn"):false) {
				this.linkedInSyncPreference.setSummary(String.format(getString(R.string.cc_third_binded_account), getThirdPartToken("linkedIn")));
			} else {
				this.linkedInSyncPreference.setSummary(getString(R.string.cc_third_bind_now));
			}
		}
	}
	
	final void loadThirdPartTokens() {
		Thread t = new Thread(new AccountBoxRefreshRunnable(this));
		t.start();
	}
	
	void showLogoutDialog() {
		showDialog(DIALOG_LOGOUT);
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.d("AccountBoxActivity", connectionResult.getErrorCode() + connectionResult.getErrorMessage());
	}
	
	final Context getSelfContext() {
		return this;
	}

	@Override
	public void onConfirm() {
		// Opens ReportLogActivity with is_written_off_msg set to true.
		Intent i = new Intent(this, ReportLogActivity.class);
		i.putExtra("is_written_off_msg", true);
		startActivity(i);
	}
	
	@Override
	@SuppressLint("StringFormatMatches")
	public void onBindResult(BindThirdResult result) {
		// result.auth_info must be non-null, since its email is read before any branch.
		int error_code = result.error_code;
		String email = result.auth_info.email;
		String third = result.third;
		// The progress dialog is dismissed for every error code, before the code is checked.
		getHostActivity().runOnUiThread(new DismissProgressTask(this));
		switch (error_code) {
		case 200:
			// For 200 the bind status is synced, and then BindSuccessToast is posted with the
			// provider and email.
			thirdPartLoginManager.syncBindStatus();
			getHostActivity().runOnUiThread(new BindSuccessToast(this, third, email));
			break;
		case 732:
		{
			// A result that arrives after the user pressed back is dropped once, and the flag is
			// cleared for the next bind.
			if(bindFinished) {
				bindFinished = false;
				return ;
			}
			getHostActivity().runOnUiThread(new ThirdBindDialogTask(this,result, email, third));
		}
			break;
		case 735:
			if(bindFinished) {
				bindFinished = false;
				return ;
			}
			getHostActivity().runOnUiThread(new MergeAccountDialogTask(this,result, third, email));
			break;
		// Any other code only dismisses the progress dialog.
		default:
			break;
		}
	}
	private void addBindAccount(String bingAccount, int type) {
		boolean mainAcount = false;
		// The first account of a type becomes main and also replaces the field accountName. For
		// example, binding "x" into an empty email list adds x as main and sets accountName to
		// "x".
		if (type == 0) {
			if (emailAccountList.size() == 0) {
				accountName = bingAccount;
				mainAcount = true;
			}
			emailAccountList.add(new AccountBindEntity(bingAccount, mainAcount, 0));
		} else {
			if (mobileAccountList.size() == 0) {
				accountName = bingAccount;
				mainAcount = true;
			}
			mobileAccountList.add(new AccountBindEntity(bingAccount, mainAcount, 1));
		}
		
		refreshAccountList();
	}
	
	void bindThirdPart(String third, String code, ThirdLoginCallback callback) {
		String account = accountName;
		String user_id = ((BcrApplication) getApplication()).getAuthId(third);
		String auth2 = TianShuAPI.getUserInfo().getToken();
		// The code is stored before the thread starts, so bindThirdPartWithPendingToken can resend
		// it later. The account name and tokens are read now, on the calling thread.
		pendingTokenMap.put(third, code);
		Thread bindThread = new Thread(new ThirdLoginTask(this,third, code, auth2,account,
				user_id, callback));
		bindThread.start();
	}
	
}
