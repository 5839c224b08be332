/*
 * Wraps third-party (Google, Facebook, LinkedIn) sign-in and binding state for one activity. The
 * constructor creates the shared Facebook CallbackManager through OauthLoginManager. initLogin
 * must run next to register the Facebook callback, build the Google client and store the
 * ThirdLoginCallback that onGoogleSignInResult and onLinkedinToken forward tokens to.
 * saveLoginResult stores the server's login result and per-provider profile fields in default
 * SharedPreferences, under a key constant followed by the provider name; the static getters read
 * them back and clearLoginData removes them. syncBindStatus asks the server which providers are
 * bound, caching the reply for getEmailForThird and as flags for isBound.
 */
package com.pelrofen.camcard.thirdpartlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.capture.LoginAccountFragment;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.base.BindThirdResult;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.vcard.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 三方账号登录与绑定状态的封装类
 */
public class OauthLoginHelper {

    Activity activity;
    ThirdLoginCallback listener;
    BcrApplication app;
    /**
     * Static, so each new helper overwrites the value every instance sees.
     */
    static String deviceId;
    /**
     * Raw reply from the last syncBindStatus query; null until queryThirdBind returns, which makes
     * getEmailForThird return an empty string.
     */
    JSONArray bindings;
    private CallbackManager callbackManager;
    /**
     * Static and reassigned by every constructor; isBound and syncBindStatus read it, so a helper
     * must be constructed before either is used.
     */
    private static SharedPreferences prefs;

    /**
     * Requires the activity's application to be a BcrApplication, or the cast throws.
     */
    public OauthLoginHelper(Activity context) {
        deviceId = Settings.System.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        this.activity = context;
        app = (BcrApplication) activity.getApplication();
        // Replaces OauthLoginManager's static callback manager, which registerFacebookCallback in
        // initLogin then uses.
        callbackManager =  OauthLoginManager.createCallbackManager(deviceId);

        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The thread is created but never started
        Thread init = new Thread(new BackgroundInitTask(this));
    }

    /**
     * Must be called after construction and before any sign-in result arrives. The Google client
     * is built only when GMS is available, but the Facebook callback is always registered, so
     * facebookLoginButton must not be null.
     */
    public void initLogin(boolean gmsInstalled, GoogleApiClient.OnConnectionFailedListener listener,
                          LoginButton facebookLoginButton, ThirdLoginCallback callback) {
        // 社交账号登录
        if (gmsInstalled)// GMS 可用
            OauthLoginManager.createGoogleClient(activity, listener);

        this.listener = callback;
        OauthLoginManager.registerFacebookCallback(facebookLoginButton, callback);
    }

    /**
     * Reads one provider's stored display name, or null if none was saved; for example, provider
     * "google" reads key KEY_OAUTH_LOGIN_DISPLAY_NAMEgoogle. Provider strings must match exactly,
     * including the casing of "linkedIn".
     */
    public static String getDisplayName(Context context, String oauthFrom) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        String displayName = prefs.getString(KEY_DISPLAY_NAME + oauthFrom, null);
        return displayName;
    }

    public static String getDisplayNameFor(Context context, String oauthFrom) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        String displayName = prefs.getString(KEY_DISPLAY_NAME + oauthFrom, null);
        return displayName;
    }

    /**
     * Falls back in the order google, facebook, linkedIn, moving on when a value is null or empty
     * by TextUtils.isEmpty. If all are missing, the last lookup's result is returned.
     */
    public static String getDisplayName(Context context) {// 用于显示
        String name = getDisplayName(context, "google");
        if (TextUtils.isEmpty(name))
            name = getDisplayName(context, "facebook");
        if (TextUtils.isEmpty(name))
            name = getDisplayName(context, "linkedIn");
        return name;
    }

    public static String getFirstName(Context context, String oauthFrom) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        String displayName = prefs.getString(KEY_FIRST_NAME + oauthFrom, null);
        return displayName;
    }

    /**
     * Same google, facebook, linkedIn fallback as getDisplayName(Context).
     */
    public static String getFirstName(Context context) {
        String name = getFirstName(context, "google");
        if (TextUtils.isEmpty(name))
            name = getFirstName(context, "facebook");
        if (TextUtils.isEmpty(name))
            name = getFirstName(context, "linkedIn");
        return name;
    }

    public static String getLastName(Context context, String oauthFrom) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        String displayName = prefs.getString(KEY_LAST_NAME + oauthFrom, null);
        return displayName;
    }

    /**
     * Same google, facebook, linkedIn fallback as getDisplayName(Context).
     */
    public static String getLastName(Context context) {
        String name = getLastName(context, "google");
        if (TextUtils.isEmpty(name))
            name = getLastName(context, "facebook");
        if (TextUtils.isEmpty(name))
            name = getLastName(context, "linkedIn");
        return name;
    }

    /** The account (mail) of the last sign-in with this provider, or null. */
    public static String getAccountName(Context context, String oauthFrom) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_ACCOUNT + oauthFrom, null);
    }

    public static String getHeadImage(Context context, String oauthFrom) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        return prefs.getString(KEY_HEAD_IMAGE + oauthFrom, null);
    }

    /**
     * Same google, facebook, linkedIn fallback as getDisplayName(Context).
     */
    public static String getHeadImage(Context context) {
        String img = getHeadImage(context, "google");
        if (TextUtils.isEmpty(img)) {
            img = getHeadImage(context, "facebook");
        }
        if (TextUtils.isEmpty(img)) {
            img = getHeadImage(context, "linkedIn");
        }
        return img;
    }

    public void syncBindStatus() {
        String token = TianShuAPI.getUserInfo().getToken();
        JSONArray request = new JSONArray();
        String[] allThirds = new String[] { "google",
                "facebook", "linkedIn" };
        try {
            for (String third : allThirds) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("third", third);
                String authId = app.getAuthId(third);
                jsonObject.put("auth_id", authId);
                request.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The reply is kept in bindings even if reading it fails below.
            bindings = TianShuAPI.queryThirdBind(token, request);
            for (int i = 0; i < bindings.length(); i++) {
                JSONObject jo = bindings.getJSONObject(i);
                if (jo != null) {
                    String third = jo.getString("third");
                    int bind = jo.getInt("bind");
                    // Stores BINDED_<third> as true only when bind is exactly 1; for example,
                    // {"third":"facebook","bind":0} stores BINDED_facebook=false. Providers
                    // missing from the reply keep their old flag.
                    prefs.edit().putBoolean(THIRD_BIND_PREFIX + third, bind == 1).commit();
                }
            }
        } catch (TianShuException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the last reply for entries of this provider with bind 1 and a non-empty email. If
     * several match, the last one wins. No match, or a JSON error, yields what was found so far,
     * which starts as an empty string.
     */
    public String getEmailForThird(String third) {
        if (bindings == null)
            return "";
        String email = "";
        JSONObject jo;
        try {
            for (int i = 0; i < bindings.length(); i++) {
                jo = bindings.getJSONObject(i);

                if (third.equals(jo.getString("third")) && jo.getInt("bind") == 1) {
                    if (jo.has("email") && !jo.getString("email").isEmpty())
                        email = jo.getString("email");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return email;
    }

    /**
     * Reads the flag written by syncBindStatus; false until a sync has stored one for this
     * provider.
     */
    public boolean isBound(String third) {
        return prefs.getBoolean(THIRD_BIND_PREFIX + third, false);
    }

    /**
     * Persists a server login result. The account is bind_account when bind_status is 1, otherwise
     * dumy_email. The token and its expiry go to TianShu's user info, and the crypted token to
     * <uid>_VERIFY_VCODE_TOKEN_PWD, before the current account is reloaded.
     */
    public static void saveLoginResult(Context context, BindThirdResult result) {
        String account;
        if (result.bind_status == 1) {
            account = result.bind_account;
        } else {
            account = result.dumy_email;
        }
        String uid = String.valueOf(result.user_id);
        String token = result.token;
        long tokenExpired = result.token_expire;
        String cryptToken = result.token_pwd;
        LoginAccountFragment.saveLoginAccount(context, uid, account, null);
        TianShuAPI.getUserInfo().setToken(token, tokenExpired);
        // commit writes synchronously, so the value is stored before loadCurrentAccount is called.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putString(uid + "_VERIFY_VCODE_TOKEN_PWD", cryptToken)
                        .commit();
        BcrApplication app = (BcrApplication) context.getApplicationContext();
        app.loadCurrentAccount();
        // Without auth_info only the account and token are saved; profile fields from an earlier
        // sign-in stay as they were.
        if (result.auth_info == null) {
            return;
        }
        // 社交账号登录
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        String name = result.auth_info.name;
        // Keys end with result.third, so it must be one of the exact provider strings ("google",
        // "facebook", "linkedIn") that the getters and clearLoginData use, or they will not find
        // it.
        editor.putString(OauthLoginHelper.KEY_DISPLAY_NAME + result.third, name);
        String headImage = result.auth_info.picture;
        editor.putString(OauthLoginHelper.KEY_HEAD_IMAGE + result.third, headImage);
        String accountEmail = result.auth_info.email;
        editor.putString(OauthLoginHelper.KEY_ACCOUNT + result.third, accountEmail);
        String firstName = result.auth_info.first_name;
        String lastName = result.auth_info.last_name;
        editor.putString(OauthLoginHelper.KEY_FIRST_NAME + result.third, firstName);
        editor.putString(OauthLoginHelper.KEY_LAST_NAME + result.third, lastName);
        editor.apply();
    }

    /**
     * An empty userId is replaced with the current user id from BcrApplication. The password key
     * always uses the application's current user id, not the userId argument.
     */
    public static void saveCryptoPassword(Context context, String userId, String account, String crptToken) {
        if (TextUtils.isEmpty(userId)) {
            BcrApplication app = (BcrApplication) context.getApplicationContext();
            userId = app.getUserId(app);
        }
        LoginAccountFragment.saveLoginAccount(context, userId, account, null);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        BcrApplication app = (BcrApplication) context.getApplicationContext();
        String currentAccountId = app.getUserId(app);
        String cryptoKey = KEY_CRYTO_PASSWORD + currentAccountId;
        prefs.edit().putString(cryptoKey, crptToken).apply();
        app.loadCurrentAccount();
    }

    /**
     * 清除本地存储的三方账号数据
     */
    public static void clearLoginData(Context context) {
        // Removes the current user's crypto password, all five profile fields for each of the
        // three providers, and the verify token password. The BINDED_ flags written by
        // syncBindStatus are not touched.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // 清除加密密码
        BcrApplication app = (BcrApplication) context.getApplicationContext();
        String currentId = app.getUserId(app);
        String key = KEY_CRYTO_PASSWORD + currentId;
        prefs.edit().remove(key).apply();

        // 清除三方显示信息
        prefs.edit()
                .remove(KEY_DISPLAY_NAME + "google")
                .remove(KEY_FIRST_NAME + "google")
                .remove(KEY_LAST_NAME + "google")
                .remove(KEY_ACCOUNT + "google")
                .remove(KEY_HEAD_IMAGE + "google")
                .remove(KEY_DISPLAY_NAME + "facebook")
                .remove(KEY_FIRST_NAME + "facebook")
                .remove(KEY_LAST_NAME + "facebook")
                .remove(KEY_ACCOUNT + "facebook")
                .remove(KEY_HEAD_IMAGE + "facebook")
                .remove(KEY_DISPLAY_NAME + "linkedIn")
                .remove(KEY_FIRST_NAME + "linkedIn")
                .remove(KEY_LAST_NAME + "linkedIn")
                .remove(KEY_ACCOUNT + "linkedIn")
                .remove(KEY_HEAD_IMAGE + "linkedIn")
                .remove(currentId + "_VERIFY_VCODE_TOKEN_PWD").apply();

    }


    /**
     * Forwards a non-empty LinkedIn token with the stored LinkedIn auth id, and silently drops
     * null or empty tokens. initLogin must have set the listener first, or this throws a
     * NullPointerException.
     */
    public void onLinkedinToken(String accessToken) {
        ThirdLoginCallback callback = this.listener;
        if (accessToken != null && !accessToken.isEmpty()) {
            String authId = ((BcrApplication) BcrApplication.getAppInstance())
                    .getAuthId("linkedIn");
            callback.onTokenReceived("linkedIn", accessToken,
                    authId);
            Log.d("OauthLoginLinkedin", "LinkedIn token received");
        }
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    /**
     * Unpacks the Google sign-in intent and forwards the account's ID token as the token. The
     * listener from initLogin must be set. Failures are only logged, with status code and message.
     */
    public void onGoogleSignInResult(Intent data) {
        GoogleSignInResult result = Auth.GoogleSignInApi
                .getSignInResultFromIntent(data);
        if (result.isSuccess()) {
            GoogleSignInAccount account = result.getSignInAccount();
            String accessToken = account.getIdToken();
            ThirdLoginCallback callback = listener;
            if (accessToken != null && !accessToken.isEmpty()) {
                BcrApplication app = (BcrApplication) BcrApplication
                        .getAppInstance();
                String id = app.getAuthId("google");
                callback.onTokenReceived("google", accessToken, id);
                Log.d("OauthLoginGoogle", "Google token received");
            }
            com.pelrofen.vcard.Log.d("Oauth", "GOOGLE sign-in succeeded");
        } else {
            Status status = result.getStatus();
            status.toString();
            com.pelrofen.vcard.Log.d("Oauth", status.getStatusCode() + "\t" + status.getStatusMessage());
        }
    }

    /**
     * Key prefixes; each stored key is the prefix followed by a provider name, or by a user id for
     * KEY_CRYTO_PASSWORD.
     */
    public static final String KEY_DISPLAY_NAME = "KEY_OAUTH_LOGIN_DISPLAY_NAME";
    public static final String KEY_FIRST_NAME = "KEY_OAUTH_LOGIN_FIRST_NAME";
    public static final String KEY_LAST_NAME = "KEY_OAUTH_LOGIN_LAST_NAME";
    public static final String KEY_ACCOUNT = "KEY_OAUTH_LOGIN_ACCOUNT";
    public static final String KEY_HEAD_IMAGE = "KEY_OAUTH_LOGIN_HEAD_IMAGE";
    public static final String KEY_CRYTO_PASSWORD = "KEY_OAUTH_CRYTO_PASSWORD";
    /**
     * isBound and syncBindStatus use BINDED_ plus the provider name.
     */
    public static final String THIRD_BIND_PREFIX = "BINDED_";
}
