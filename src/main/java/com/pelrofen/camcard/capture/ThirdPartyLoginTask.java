/*
 * AsyncTask that logs in through a third-party account. onPreExecute shows a non-cancelable
 * progress dialog on the context's FragmentActivity. doInBackground calls loginThird and, on
 * success, saves the result, resets the cost and sync caches and refreshes user info.
 * onPostExecute closes the dialog and reports to up to two optional callbacks. Both callbacks
 * count success as a non-null result whose error_code is 0.
 */
package com.pelrofen.camcard.capture;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.findcompany.CostDialogFragment;
import com.pelrofen.camcard.thirdpartlogin.OauthLoginHelper;
import com.pelrofen.isshare.ColorResolver;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.base.BindThirdResult;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.tsapp.message.CamCardPolicy;

import app.util.AppUtils;

public class ThirdPartyLoginTask extends AsyncTask {
    Context context;
    LoginAccountFragment.ProgressDialogFragment progressDialog;
    /**
     * Receives plain success or failure, set through the overload that takes a
     * LoginResultListener.
     */
    private LoginAccountFragment.LoginResultListener callback;
    String email;
    String password;
    String extraInfo;

    public ThirdPartyLoginTask(Context context) {
        this.context = context;
    }

    public void setCallback(LoginAccountFragment.LoginResultListener callback) {
        this.callback = callback;
    }

    /** A login that reports which third party it went through (the third argument). */
    public interface Callback {
        void onSuccess(String loginType);

        void onFailure(String loginType);
    }

    /**
     * A second, independent callback that also gets the login-type string. Either or both may be
     * set.
     */
    private Callback typeCallback;

    public void setCallback(Callback callback) {
        this.typeCallback = callback;
    }

    protected Object doInBackground(Object[] params) {
        // params is cast to String[], so callers must pass a String array. Fewer than three
        // entries returns null, which onPostExecute reports as failure.
        String[] args = (String[])params;
        if(args != null && args.length >= 3) {
            this.email = args[0];
            this.password = args[1];
            this.extraInfo = args[2];
            // The Android id is read through Settings.System with the key name android_id.
            String androidId = Settings.System.getString(context.getContentResolver(),"android_id");

            try {
                // Arguments go in the order email, extra info, ColorResolver.resolve(), Android
                // id, then password.
                BindThirdResult result = TianShuAPI.loginThird(email,extraInfo, ColorResolver.resolve(), androidId, password);
                OauthLoginHelper.saveLoginResult(context,result);
                // These resets and refreshUserInfo run only when loginThird returned without
                // throwing.
                CostDialogFragment.cacheExpiry = -1L;
                BcrApplication application = (BcrApplication)context.getApplicationContext();
                CamCardPolicy.setLastSyncTime(context, -1L);

                TianShuAPI.refreshUserInfo();
                return result;
            } catch (TianShuException e) {
                // The exception is logged with its error code and message and the task returns
                // null, so the callbacks see the failure only as a null result.
                TianShuAPI.logError(AppUtils.printStackAndBuild(e,"LoginWithThirdOauthAccount:").append(e.getErrorCode()).append("--").append(e.getLocalizedMessage()).toString(),(Throwable) null);
            }
        }

        return null;
    }

    protected void onPostExecute(Object data) {
        BindThirdResult result = (BindThirdResult) data;
        super.onPostExecute(result);
        if (this.progressDialog != null) {
            try {
                // Dismiss errors are printed and ignored, so the callbacks below still run.
                this.progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The hot-group flag is set to true after every attempt, successful or not.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("IF_LOGIN_FOR_GET_HOT_GROUP", true).apply();
        // A non-zero error_code also counts as failure; error_code 5, for example, calls
        // onLoginFailed.
        if (result != null && result.error_code == 0 && this.callback != null) {
            this.callback.onLoginSucceeded();
        } else if (this.callback != null) {
            this.callback.onLoginFailed();
        }
        if (this.typeCallback != null) {
            if (result != null && result.error_code == 0) {
                this.typeCallback.onSuccess(extraInfo);
            } else {
                this.typeCallback.onFailure(extraInfo);
            }
        }
    }

    protected void onPreExecute() {
        super.onPreExecute();
        // With cancelable false, the user cannot dismiss the dialog with the back key.
        boolean cancelable = false;
        try {
            if(this.progressDialog == null) {
                this.progressDialog = new LoginAccountFragment.ProgressDialogFragment();
            }
            Bundle args = new Bundle();
            args.putString("MSG", context.getString(R.string.login_in));
            this.progressDialog.setCancelable(cancelable);
            this.progressDialog.setArguments(args);
            // When context is not a FragmentActivity the cast fails and is only printed; the login
            // still runs without a visible dialog.
            this.progressDialog.show(((FragmentActivity)context).getSupportFragmentManager(), "LOGIN_Progress");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
