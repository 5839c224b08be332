/*
 * Wraps the account server calls for sign-in by verify token, password reset by mail, contact
 * lookup, SMS-number lookup, registration by SMS code, sending verification codes and binding a
 * mobile. Each task reports an integer code and an optional payload through a ResultCallback. Most
 * tasks are AsyncTasks: onPreExecute may show a progress dialog, doInBackground makes the
 * TianShuAPI call and turns a TianShuException into its error code, and onPostExecute closes the
 * dialog and calls the callback on the UI thread. AccountVerifyRunnable posts its results through
 * callbackHandler on the main looper instead, and hands the bind-confirmation case to
 * BindDialogHandler as a -222 message that uses the static appContext and currentPhone. Several
 * tasks call the callback without a null check, so it must be set before they run.
 */
package com.pelrofen.tsapp.sync;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import app.util.AppUtils;
import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.channel.CardServiceApi;
import com.pelrofen.isshare.ColorResolver;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.account.AccountBindableData;
import com.pelrofen.tianshu.captcha.VerifyTokenData;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.tmpmsg.robot.MsgFeedbackEntity;
import ui.progress.ProgressDialog2;

import org.json.JSONObject;

public class AccountTasks
{
    /**
     * Bound to the main looper, so callbacks posted from any thread through postResult, and the
     * -222 messages of AccountVerifyRunnable, are handled on the UI thread.
     */
    public static Handler callbackHandler = new BindDialogHandler(Looper.getMainLooper());

    /**
     * Set by each AccountVerifyRunnable constructor; BindDialogHandler builds its dialog on this
     * context, so it holds whichever context the latest runnable was given.
     */
    public static Context appContext;
    /**
     * Number the bind checks compare against: when the checked phone equals it, the confirmation
     * dialog is skipped and the code is sent directly; while it is empty, any number the server
     * flags with has_cs "1" reaches the dialog.
     */
    public static String currentPhone = "";

    public interface ResultCallback
    {
        /**
         * Receives the task's status code and optional payload; what both mean depends on the task
         * that reports them.
         */
        void onResult(Integer paramInteger, Object paramObject);
    }

    /**
     * Wraps the call in a CallbackRunnable and posts it, so onResult runs later on the UI thread
     * rather than on the calling thread; the callback must not be null, as CallbackRunnable calls
     * it without a check.
     */
    public static void postResult(ResultCallback callback, int result, Object object) {
        callbackHandler.post(new CallbackRunnable(callback, result, object));
    }

    /**
     * Signs in with an account and a verification code; -1 means nothing succeeded, 0 success, and
     * any other value is the server exception's code.
     */
    public static class RegisterTask extends AsyncTask<String, Void, Integer> {
        private String account;
        private BcrApplication app;
        private String clientSecret;
        private Context context;
        private ResultCallback callback;
        private String clientId;
        private ProgressDialog2 dialog = null;
        /**
         * Sent to the server as the device name, e.g. a Build.MODEL of "X1" gives "Android-X1".
         */
        private String deviceName =
                AppUtils.newBuilderOf("Android-").append(Build.MODEL).toString();

        /**
         * clientId and clientSecret are read once from the BcrApplication statics here, so later
         * changes to those statics do not reach this task.
         */
        public RegisterTask(BcrApplication app, Context context, String account) {
            this.app = app;
            this.context = context;
            this.account = account;
            String clientId = BcrApplication.clientId;
            this.clientId = clientId;
            clientId = BcrApplication.clientAppId;
            this.clientSecret = clientId;
        }

        public void setCallback(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Integer doInBackground(String... strings) {
            // Stays -1 when account is empty, in which case no server call is made, and when the
            // reply carries an empty user id.
            int errorResult = -1;
            // Needs at least two arguments; only index 1, the verification code, reaches the
            // server call.
            String token = strings[0];
            String vCode = strings[1];
            try {
                if (!TextUtils.isEmpty(account)) {
                    VerifyTokenData verifyTokenData =
                            TianShuAPI.loginByVerifyToken(account, vCode, deviceName, clientId, clientSecret);
                    // A null reply counts as success, as does one whose user id is not empty.
                    if (verifyTokenData != null) {
                        Util.d("XXXXXX", "XXXXXX verifyTokenData: uid : " + verifyTokenData.user_id);
                        if (!TextUtils.isEmpty(verifyTokenData.user_id)) {
                            errorResult = 0;
                        }
                    } else {
                        errorResult = 0;
                    }
                    // Feedback follows every login call that did not throw, whatever errorResult
                    // became, but only while sBaseUrlA is set.
                    if (BcrApplication.sBaseUrlA != null) {
                        ColorResolver.sendFeedback(app, new MsgFeedbackEntity(BcrApplication.sBaseUrlA,
                                BcrApplication.sBaseUrlB, "Register"));
                    }
                }
            } catch (TianShuException e) {
                e.printStackTrace();
                // A server error replaces the -1 default with its own code, and feedback is
                // skipped.
                errorResult = e.getErrorCode();
            }
            return errorResult;
        }

        @Override
        protected void onPostExecute(Integer errorResult) {
            super.onPostExecute(errorResult);
            if (this.dialog != null && this.dialog.isShowing()) {
                this.dialog.dismiss();
            }

            // The payload is always null here; only the code reaches the caller.
            this.callback.onResult(errorResult, null);
        }

        @Override
        protected void onPreExecute() {
            // Not cancelable, so the user cannot close it before onPostExecute does.
            this.dialog = new ProgressDialog2(this.context);
            this.dialog.setCancelable(false);
            this.dialog.show();
        }
    }

    /**
     * Find password by mail: checks that the mail is registered (201 when not) and has the reset
     * mail sent; the callback gets 0 and the reset token, or the error code.
     */
    public static class CheckEmailTask extends AsyncTask<String, Void, Integer> {
        private final String email;
        private ResultCallback callback;
        /**
         * Set only on the success path, so the callback gets null with every non-zero code.
         */
        private String resetToken;

        public CheckEmailTask(Context context, String email, Object accountConfig) {
            this.email = email;
        }

        public void setCallback(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Integer doInBackground(String... strings) {
            try {
                if (TextUtils.isEmpty(TianShuAPI.queryField("email", email))) {
                    return 201;
                }
                resetToken = TianShuAPI.resetPasswordByEmail(email, Util.getLocaleString());
                return 0;
            } catch (TianShuException e) {
                e.printStackTrace();
                return e.getErrorCode();
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (callback != null) {
                callback.onResult(result, resetToken);
            }
        }
    }

    /**
     * Fetches the contact of a user id and reports 0 or 1, with a null payload.
     */
    public static class CheckContactTask extends AsyncTask<String, Void, Integer> {
        private ResultCallback callback;

        public CheckContactTask(Context context) {
        }

        @Override
        protected void onPreExecute() {
        }

        public void setCallback(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Integer doInBackground(String... strings) {
            // Cases: null reply gives 1; ret 0 with base info gives 1; ret 0 without it gives 0;
            // ret 304 gives 0; any other ret, say 500, gives 1.
            int errorNum = 0;
            // The user id is the first argument.
            String userId = strings[0];
            ContactInfo contactInfo = CardServiceApi.fetchContactByUserId(userId);
            if (contactInfo != null) {
                if (contactInfo.ret == 0) {
                    if (contactInfo.hasBaseInfo()) {
                        errorNum = 1;
                    }
                } else if (contactInfo.ret != 304) {
                    errorNum = 1;
                }
            } else {
                errorNum = 1;
            }
            return errorNum;
        }

        @Override
        protected void onPostExecute(Integer errorResult) {
            super.onPostExecute(errorResult);
            // The callback is called without a null check.
            this.callback.onResult(errorResult, null);
        }
    }

    /**
     * Asks the server for its SMS numbers, picks one from the SIM's IMSI, then opens an SMS to it
     * or shows a failure toast.
     */
    public static class QuerySmsNumberTask extends AsyncTask<Void, Void, String>
    {
        private static String mobileKey = "china_mobile";
        private static String unicomKey = "china_unicom";
        private static String telecomKey = "china_telecom";
        private ResultCallback callback;
        private String tag = "EditSMSTask";
        private Context context;


        public QuerySmsNumberTask(Context context)
        {
            this.context = context;
        }

        public void setCallback(ResultCallback callback)
        {
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Void[] params)
        {

            // A null reply or an exception returns null, which leads to the failure toast.
            JSONObject smsNumJsonObject = null;
            try {
                smsNumJsonObject = TianShuAPI.querySmsNumber();
                String msg = "smsNumJsonObject is null";
                if (smsNumJsonObject != null) {
                    msg = smsNumJsonObject.toString();
                }
                Util.d(this.tag, msg);
                if (smsNumJsonObject == null) {
                    return null;
                }
            } catch (TianShuException e) {
                e.printStackTrace();
                return null;
            }
            String smsNum = null;
            // Without READ_PHONE_STATE the IMSI cannot be read, so the china_mobile number is used
            // as the default.
            boolean hasPermission = androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
            if (hasPermission) {
                TelephonyManager telephonyManager = (TelephonyManager)
                        this.context.getSystemService(Context.TELEPHONY_SERVICE);
                String imsi = telephonyManager.getSubscriberId();
                // An empty IMSI falls back to the same china_mobile default as a missing
                // permission.
                if (!TextUtils.isEmpty(imsi)) {
                    // the IMSI prefix identifies the carrier whose SMS number is used
                    if ((imsi.startsWith("46000")) || (imsi.startsWith("46002"))) {
                        // Example: an IMSI starting "46002" takes this branch; a prefix matching
                        // none of the four tests leaves smsNum null.
                        smsNum = smsNumJsonObject.optString(this.mobileKey);
                    } else if (imsi.startsWith("46001")) {
                        smsNum = smsNumJsonObject.optString(this.unicomKey);
                    } else if (imsi.startsWith("46003")) {
                        smsNum = smsNumJsonObject.optString(this.telecomKey);
                    }
                } else {
                    LogAgent2.logEvent(5208);
                    // JSONObject.optString returns "" for a missing key, which onPostExecute
                    // treats like null.
                    smsNum = smsNumJsonObject.optString(this.mobileKey);
                }
            } else {
                LogAgent2.logEvent(5208);
                smsNum = smsNumJsonObject.optString(this.mobileKey);
            }
            AppUtils.logStringPair("smsNum:", smsNum, tag);
            return smsNum;
        }

        @Override
        protected void onPostExecute(String smsNum)
        {
            // Without a context neither the SMS nor the toast can be shown, so the callback is
            // skipped as well.
            if (this.context == null) {
                return;
            }
            if (!TextUtils.isEmpty(smsNum)) {
                // Opens an SMS to the chosen number with the text from the string resource filled
                // in.
                Util.sendSms(this.context, smsNum, this.context.getString(R.string
                        .cc_me_1_1_cannot_receive_vcode_sms));
            } else {
                Toast.makeText(this.context, R.string.c_text_query_sms_number_failed,
                        Toast.LENGTH_SHORT).show();
            }
            // Reports 0 whether the SMS was opened or the toast shown; callers tell the two apart
            // by whether smsNum is empty.
            this.callback.onResult(0, smsNum);
        }
    }


    /**
     * Verifies an SMS code for the region, email and password; the server's reply string becomes
     * the callback payload.
     */
    public static class RegisterAccountTask extends AsyncTask<String, Void, Integer> {
        private ResultCallback callback;
        private Context context;
        private ProgressDialog2 dialog = null;
        private String region;
        private String email;
        private String result;
        private String password;

        public RegisterAccountTask(Context context, String region, String email,
                                   String password) {
            this.context = context;
            this.email = email;
            this.region = region;
            this.password = password;
        }

        @Override
        protected Integer doInBackground(String... strings) {
            int errorNum = 0;
            // The code is the first argument.
            String vCode = strings[0];
            try {
                this.result = TianShuAPI.verifySmsVcode(this.region, this.email, this.password, vCode);
                // The cached registration inputs are cleared only after verifySmsVcode returns
                // without throwing, so a failed attempt leaves them in place; commit writes
                // synchronously on this background thread.
                PreferenceManager.getDefaultSharedPreferences(this.context).edit().remove
                        ("key_register_catche_account").remove("key_register_catche_is_find_pwd")
                        .remove("key_register_catche_password").remove
                        ("key_register_catche_email_postal").commit();
            } catch (TianShuException e) {
                e.printStackTrace();
                errorNum = e.getErrorCode();
            }
            return errorNum;
        }

        public void setCallback(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        protected void onPostExecute(Integer errorNum) {
            super.onPostExecute(errorNum);
            if (this.dialog != null) {
                this.dialog.dismiss();
            }
            // result is still null when verification threw.
            this.callback.onResult(errorNum, this.result);
        }

        @Override
        protected void onPreExecute() {
            // An existing dialog is reused rather than replaced.
            if (this.dialog == null) {
                this.dialog = new ProgressDialog2(this.context);
            }
            this.dialog.setCancelable(false);
            this.dialog.show();
        }
    }

    /**
     * Requests a password reset for the account, passing the first argument as the second
     * parameter; 0 on success, -1 for an empty account without contacting the server, otherwise
     * the server's code.
     */
    public static class SendCodeTask extends AsyncTask<String, Void, Integer> {
        private String account;
        private ResultCallback callback;
        private Context context;
        private ProgressDialog2 dialog = null;

        public SendCodeTask(Context context, String account) {
            this.context = context;
            this.account = account;
        }

        @Override
        protected Integer doInBackground(String... strings) {
            int errorResult = 0;
            String result = strings[0];
            try {
                if (!TextUtils.isEmpty(account)) {
                    TianShuAPI.resetPassword(account, result, null);
                } else {
                    errorResult = -1;
                }
            } catch (TianShuException e) {
                e.printStackTrace();
                errorResult = e.getErrorCode();

            }
            return errorResult;
        }


        public void setCallback(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        protected void onPostExecute(Integer errorResult) {
            super.onPostExecute(errorResult);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            this.callback.onResult(errorResult, null);
        }

        @Override
        protected void onPreExecute() {
            this.dialog = new ProgressDialog2(this.context);
            this.dialog.setCancelable(false);
            this.dialog.show();
        }
    }

    /**
     * Sends a verification code for one of three actions. As a plain Runnable its thread is chosen
     * by the caller, and every outcome goes through postResult or a -222 message to the main
     * looper. Any other action posts nothing, so the callback is never called.
     */
    public static class AccountVerifyRunnable implements java.lang.Runnable {
        private String action;
        private BcrApplication app;
        private ResultCallback callback;
        private String countryCode;
        private String oldPhone;
        private String phone;
        /**
         * Payload of every posted result; bind_account never sets it, so it stays null there.
         */
        private TianShuAPI.SendVcodeResult verifyResult = null;

        public AccountVerifyRunnable(BcrApplication app, Context context, String countryCode,
                                     String action, String oldPhone, String phone) {
            this.app = app;
            this.countryCode = countryCode;
            this.action = action;
            this.oldPhone = oldPhone;
            this.phone = phone;
            // Kept statically for the dialog BindDialogHandler builds.
            AccountTasks.appContext = context;
        }

        public void setCallback(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            if (TextUtils.equals(this.action, "bind_account")) {
                try {
                    AccountBindableData bindableData = TianShuAPI.checkBindable(phone, null);
                    Util.d("RegisterTasks", "AccountBindableData" + bindableData.toString());
                    // ret 1 ends with -101 and no code is sent.
                    if (bindableData.ret == 1) {
                        AccountTasks.postResult(this.callback, -101, this.verifyResult);
                        return;
                    } else if (bindableData.ret == 0 && bindableData.data != null &&
                            "1".equals(bindableData.data.has_cs) &&
                            !AccountTasks.currentPhone.equals(phone)) {
                        // Reached when ret is 0, has_cs is "1" and phone differs from
                        // currentPhone: no code is sent; the bundle describes the number and the
                        // callback travels as the message object, so BindDialogHandler can ask the
                        // user first, whose cancel button later posts -1111.
                        Bundle bundle = new Bundle();
                        bundle.putString("phoneiso", countryCode);
                        bundle.putString("phoneNum", phone);
                        bundle.putString("reason", action);
                        bundle.putString("appId", app.getClientAppId());
                        Message message =
                                callbackHandler.obtainMessage(-222, this.callback);
                        message.setData(bundle);
                        callbackHandler.sendMessage(message);
                        return;
                    }
                    // Any other reply sends the SMS code and reports 0.
                    TianShuAPI.sendSmsVcode(countryCode, phone, action,
                            Util.getLocaleString(), app.getClientAppId());
                    AccountTasks.postResult(this.callback, 0, this.verifyResult);
                } catch (TianShuException e) {
                    e.printStackTrace();
                    int errorresult = e.getErrorCode();
                    AccountTasks.postResult(this.callback, errorresult, this.verifyResult);
                }

            } else if (TextUtils.equals(this.action, "register_reset_password")) {

                String clientId = Util.getClientId();
                try {
                    String appId = app.getClientAppId();
                    this.verifyResult = TianShuAPI.sendEmailSmsVerify(this.phone, this.countryCode, Util.getLocaleString(),
                            appId);
                } catch (TianShuException e) {
                    e.printStackTrace();
                    int errorresult = e.getErrorCode();
                    AccountTasks.postResult(this.callback, errorresult, this.verifyResult);
                    return;
                }
                if (this.verifyResult != null) {
                    // Only whether a token came back is logged, as "***" or empty, never the token
                    // itself.
                    AppUtils.logBuilder(AppUtils.newBuilderOf("verifyCodeViaMobile vcode:  ").append(TextUtils.isEmpty(this.verifyResult.verifyToken) ? "" : "***").append(", account state: "), this.verifyResult.vcodeHint, "XXXXXX");

                    // On success the code the caller gets is the reply's expireSeconds rather than
                    // 0; a null reply gives -1.
                    AccountTasks.postResult(this.callback, this.verifyResult.expireSeconds,
                            this.verifyResult);
                } else {
                    AccountTasks.postResult(this.callback, -1, this.verifyResult);
                }
            } else if (TextUtils.equals(this.action, "change_account_mobile")) {
                String clientId = Util.getClientId();
                try {
                    // Same bindability check as bind_account; the -222 bundle differs by carrying
                    // oldPhone and no appId, which BindDialogHandler reads by reason.
                    AccountBindableData bindableData = TianShuAPI.checkBindable(phone, null);
                    Util.d("RegisterTasks", "AccountBindableData" + bindableData.toString());
                    if (bindableData.ret == 1) {
                        AccountTasks.postResult(this.callback, -101, this.verifyResult);
                        return;
                    } else if (bindableData.ret == 0 && bindableData.data != null &&
                            "1".equals(bindableData.data.has_cs) &&
                            !AccountTasks.currentPhone.equals(phone)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("phoneiso", countryCode);
                        bundle.putString("phoneNum", phone);
                        bundle.putString("reason", action);
                        bundle.putString("oldPhone", oldPhone);
                        Message message =
                                callbackHandler.obtainMessage(-222, this.callback);
                        message.setData(bundle);
                        callbackHandler.sendMessage(message);
                        return;
                    }
                    String vCodeToken = TianShuAPI.sendChangeAccountVcode(phone, Util.getLocaleString(), oldPhone, "mobile", countryCode);
                    Util.d("XXXXXX", "change bind vCodeToken:  " + (TextUtils.isEmpty(vCodeToken) ? "" : "***"));
                    // Wraps the token so callers get the same payload type as with the other
                    // actions.
                    this.verifyResult = new TianShuAPI.SendVcodeResult(vCodeToken, null);

                    AccountTasks.postResult(this.callback, 0, this.verifyResult);
                } catch (TianShuException e) {
                    e.printStackTrace();
                    // On failure the payload also carries the error code in expireSeconds, e.g. a
                    // code of 5 arrives both as the result and as verifyResult.expireSeconds.
                    this.verifyResult = new TianShuAPI.SendVcodeResult(null, null);
                    int errorresult = e.getErrorCode();
                    this.verifyResult.expireSeconds = errorresult;
                    AccountTasks.postResult(this.callback, errorresult, this.verifyResult);
                }
            }
        }
    }

    /**
     * Binds the mobile with the password; reports 0 or the server's code while a dialog shows a
     * binding message.
     */
    public static class BindAccountTask extends AsyncTask<String, Void, Integer> {
        private String account;
        private ResultCallback callback;
        private Context context;
        private ProgressDialog2 dialog;
        private String password;

        public BindAccountTask(Context context, String account, String password) {
            this.context = context;
            this.account = account;
            this.password = password;
        }

        public void setCallback(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Integer doInBackground(String... strings) {
            try {
                TianShuAPI.bindMobile(account, password);

            } catch (TianShuException e) {
                e.printStackTrace();
                return e.getErrorCode();
            }

            return 0;
        }

        @Override
        protected void onPostExecute(Integer errorCode) {
            if (this.dialog != null && this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            // Unlike most tasks here, a missing callback is tolerated.
            if (this.callback != null) {
                this.callback.onResult(errorCode, null);
            }
        }

        @Override
        protected void onPreExecute() {
            this.dialog = new ProgressDialog2(this.context);
            this.dialog.setMessage(this.context.getString(R.string.c_text_binding));
            this.dialog.setCancelable(false);
            this.dialog.show();
        }
    }
}
