/*
 * Keeps the TianShu login token usable and reports login, token and logout events to an optional
 * LoginListener. Public entry points first check the token state held in TianShuAPI.getUserInfo().
 * When the token is not usable, they either refresh it or fall back to
 * reloginWithSavedCredentials, which reads the current account and goes through login. Every
 * network login ends in doLogin, which picks one of three ways to authenticate, saves the profile
 * key and calls onLoginResult only when the token changed. Some server error codes start a
 * LogoutAccountTask on a new thread before the exception is rethrown.
 */
package com.pelrofen.tsapp.message;

import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.core.security.crypto.PasswordCrypto;

import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.capture.LoginAccountFragment;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.camcard.settings.LogoutAccountTask;
import com.pelrofen.camcard.thirdpartlogin.ThirdLoginCache;
import com.pelrofen.tianshu.ResponseFromUpdateTokenPwd;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.UserInfo;
import com.pelrofen.tianshu.exception.EurekaException;
import com.pelrofen.tianshu.exception.TianShuException;

public class LoginSession {
	BcrApplication app;
	/**
	 * May be null; every callback site checks it before calling.
	 */
	LoginListener listener = null;


	public interface LoginListener {
		public void onLoginResult(UserInfo userinfo, boolean isNew);
		public void onTokenUpdated(String token);
		public void onLogout();
	}

	public LoginSession(BcrApplication application, LoginListener listener) {
		this.app = application;
		this.listener = listener;
	}


	private boolean isTokenValid() {
		return TianShuAPI.getUserInfo().isTokenAvailable();
	}

	public boolean login(String account, String passward, String vcode, String tokenPasswd) throws TianShuException {
		// An already usable token skips the network login but still fires onLoginResult with isNew
		// true.
		if (isTokenValid()) {
			if (listener != null) {
				listener.onLoginResult(TianShuAPI.getUserInfo(), true);
			}
			return true;
		}
		String loginType = resolveLoginType(account);
		return doLogin(account, passward, tokenPasswd, vcode, loginType, true);
	}

	// return newToken
	public String refreshAndGetToken() {
		// Refreshes even while the token is still usable. Without a non-empty, refreshable token
		// it logs in again from the saved account. Error code 105 from the refresh also leads to a
		// relogin; other errors are only printed. The result is whatever token TianShuAPI holds
		// afterwards, which is the old one if every attempt failed.
		String token = TianShuAPI.getUserInfo().getToken();
		if (token != null && token.length() > 0 && TianShuAPI.getUserInfo().canUpdateToken()) {
			try {
				TianShuAPI.refreshToken();
				String newToken = TianShuAPI.getUserInfo().getToken();
				if (listener != null) {
					listener.onTokenUpdated(newToken);
				}
			} catch (TianShuException e) {
				e.printStackTrace();
				if (e.getErrorCode() == 105) {
					reloginWithSavedCredentials();
				}
			}
		} else {
			reloginWithSavedCredentials();
		}
		return TianShuAPI.getUserInfo().getToken();
	}


	public String getAvailableToken() {
		String token = TianShuAPI.getUserInfo().getToken();
		// Same refresh and relogin steps as refreshAndGetToken, except that a token
		// isTokenAvailable accepts is returned at once with no network call.
		if (TianShuAPI.getUserInfo().isTokenAvailable()) {
			return token;
		}
		if (token != null && token.length() > 0 && TianShuAPI.getUserInfo().canUpdateToken()) {
			try {
				TianShuAPI.refreshToken();
				String newToken = TianShuAPI.getUserInfo().getToken();
				if (listener != null) {
					listener.onTokenUpdated(newToken);
				}
			} catch (TianShuException e) {
				e.printStackTrace();
				if (e.getErrorCode() == 105) {
					Util.d("LoginSession", "LoginSession token error");
					reloginWithSavedCredentials();
				}
			}
		} else {
			reloginWithSavedCredentials();
		}
		return TianShuAPI.getUserInfo().getToken();
	}

	/**
	 * Does nothing for anonymous users. Otherwise it rebuilds a login from the stored account: the
	 * email as user name, the uid as the verification token, and the stored token password. Login
	 * errors are printed, not thrown.
	 */
	public void reloginWithSavedCredentials() {
		if (Util.isAnonymousUser(app)) {
			return;
		}
		BcrApplication.AccountState account = app.getCurrentAccount();
		String userName = account.getEmail();
		String pwd = account.getPassword();
		String vcodeToken = account.getUid();
		String tokenPasswd = account.getTokenPwd();
		try {
			String password = null;
			try {
				// If decryption fails, password stays null, so doLogin skips the plain password
				// branch and tries the stored encrypted password or the token password.
				password = PasswordCrypto.decrypt(userName, pwd);
				Util.d("LoginSession", "decrypt pwd");
			} catch (Exception e) {
				// the saved password could not be decrypted; log in without it
			}
			// login still checks the token first and skips the network call if it has become
			// usable meanwhile.
			login(userName, password, vcodeToken, tokenPasswd);
		} catch (TianShuException e) {
			e.printStackTrace();
		}
	}

	public void logout() {
		try {
			TianShuAPI.logout();
		} catch (TianShuException e) {
			e.printStackTrace();
		}
		// The listener hears onLogout even when the server logout failed.
		if (listener != null) {
			listener.onLogout();
		}
	}

	/**
	 * Unlike login, an already usable token returns true with no callback, and needListener
	 * decides whether a changed token fires onLoginResult.
	 */
	public boolean loginIfNeeded(String userName, String password, String tokenPasswd, String vcodeToken, boolean needListener) throws TianShuException {
		if (isTokenValid()) {
			return true;
		}
		String loginType = resolveLoginType(userName);
		return doLogin(userName, password, tokenPasswd, vcodeToken, loginType, needListener);
	}

	private String resolveLoginType(String userName) {
		String loginType = "mobile";
		if (userName.contains("@")) {
			if (ThirdLoginCache.isThirdPartyAccount(userName)) {
				loginType = "oauth";
			} else {
				loginType = "email";
			}
		}
		return loginType;
	}

	private boolean doLogin(String userName, String password, String tokenPasswd, String vcodeToken, String loginType, boolean needListener) throws TianShuException {
		String model = "Android-" + Build.MODEL;
		String clientID = BcrApplication.clientId;
		String clientAppID = BcrApplication.clientAppId;
		try {
			// Without a verification token, one is queried for the login type and user name,
			// retried once if the first query throws EurekaException.
			if (TextUtils.isEmpty(vcodeToken)) {
				try {
					vcodeToken = TianShuAPI.queryField(loginType, userName);
				} catch (EurekaException e) {
					e.printStackTrace();
					vcodeToken = TianShuAPI.queryField(loginType, userName);
				}
			}
			// Token before this login, compared at the end to tell a new login from one that left
			// the token unchanged.
			String oldToken = TianShuAPI.getToken2();
			// Stored encrypted password for the current account key; it is used only when no plain
			// password is given.
			String pwdTmp = PreferenceManager.getDefaultSharedPreferences(app).getString(
					"KEY_OAUTH_CRYTO_PASSWORD"
							+ ((BcrApplication) app.getApplicationContext()).getAccountKey(), null);
			// Tries the ways to authenticate in order of what is available: plain password
			// (retried once on EurekaException), stored encrypted password, then token password.
			// With none of them, no login call is made and the result rests on the existing token.
			if (!TextUtils.isEmpty(password)) {
				try {
					TianShuAPI.loginByAccount(userName, password, model,
							clientID, clientAppID, loginType, vcodeToken);
				} catch (EurekaException e) {
					e.printStackTrace();
					TianShuAPI.loginByAccount(userName, password, model,
							clientID, clientAppID, loginType, vcodeToken);
				}
			} else if (!TextUtils.isEmpty(pwdTmp) && TextUtils.isEmpty(password)) {
				TianShuAPI.loginByEncryptedPassword(userName, password, model, clientID,
						clientAppID, loginType, vcodeToken, pwdTmp);
			} else if(!TextUtils.isEmpty(tokenPasswd)){
				ThirdLoginCache.isThirdPartyAccount(userName);
				ResponseFromUpdateTokenPwd tempRet = TianShuAPI
						.updateTokenByPwd(userName, tokenPasswd, model,
								clientID, clientAppID);
				// A null response returns false. A non-zero ret of 101 or 115 starts a background
				// logout and throws with that code. Other non-zero codes return false, and only
				// ret 0 refreshes the user info.
				if (tempRet == null) {
					return false;
				} else {
					if (tempRet.ret != 0) {
						if (tempRet.ret == 101 || tempRet.ret == 115) {
							Thread t = new Thread(new LogoutAccountTask(
									true, app));
							t.start();
							throw new TianShuException(tempRet.ret, null);
						} else {
							return false;
						}
					}
					TianShuAPI.refreshUserInfo();
				}
			}
			String userID = TianShuAPI.getUserInfo().getUserID();
			String profileKey = TianShuAPI.getUserInfo().getProfileKey();
			if(!TextUtils.isEmpty(profileKey)){
				CloudUtil.saveProfileKey(app, userID,profileKey);
			}

			Util.info("LoginSession", "TianShuAPI.getToken() >>> " + (TianShuAPI.getToken2() != null) + ", oldToken" +
					" >>> " + (oldToken != null) + " profileKey-->" + !TextUtils.isEmpty(profileKey));

			// No token after the chosen branch counts as failure.
			if (TianShuAPI.getToken2() == null) {
				return false;
			}

			// onLoginResult fires only for a changed token, and isNew is then always true because
			// needListener must be true to get here.
			if (!TianShuAPI.getToken2().equals(oldToken)) {
				if (needListener && listener != null) {
					listener.onLoginResult(TianShuAPI.getUserInfo(), needListener);
				}
			}

			return true;
		} catch (TianShuException exception) {
			exception.printStackTrace();
			// Codes 206, 201 and 203 start a background logout. Code 222 with the listener enabled
			// calls LoginAccountFragment.startLoadingData on the current activity if there is one.
			// In every case the exception is rethrown.
			if (exception.getErrorCode() == 206
					|| exception.getErrorCode() == 201
					|| exception.getErrorCode() ==  203) {
				Thread t = new Thread(new LogoutAccountTask(true, app));
				t.start();
			} else if (exception.getErrorCode() == 222 && needListener) {
				if (app.getCurrentActivity() != null) {
					LoginAccountFragment.startLoadingData(app.getCurrentActivity());
				}
			}
			throw exception;
		}
	}

	/**
	 * Pushes the current user info to the listener with isNew false.
	 */
	public void notifyUserInfo() {
		if (listener != null) {
			listener.onLoginResult(TianShuAPI.getUserInfo(), false);
		}
	}

}
