/*
 * Static entry points for the login flow. Each network step is handed to a background executor or
 * a new thread and reports through a callback; callbacks from the runnables run on that worker
 * thread. finishLoginFlow links a finished login to a profile sync whose per-host callback chooses
 * the next screen. The static oauth name fields and loginFrom are shared state that
 * openCreateMyCard reads, so they must be set before it runs.
 */
package com.pelrofen.camcard.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.cloud.AppConfig;
import ui.progress.ProgressDialog2;
import com.pelrofen.BCRLite.R;
import com.pelrofen.advancedaccount.VipAccountManager;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardexchange.activitys.FastCreateMyCardActivity;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.tsapp.sync.AccountTasks;
import com.pelrofen.tsapp.sync.SyncTasks;
import com.pelrofen.util.executor.AppExecutors;

import java.util.regex.Pattern;

public class LoginHelper {
  static final String TAG = "M";
  /**
   * Read by openCreateMyCard: 128 adds EXTRA_FROM 49 on the fragment path.
   */
  public static int loginFrom = -1;
  /**
   * Oauth profile values forwarded as extras by openCreateMyCard. RegisterRunnable also sends the
   * first and last names when registering by email.
   */
  public static String oauthDisplayName;
  public static String oauthHeadImage;
  public static String oauthFirstName;
  public static String oauthLastName;
  /**
   * Set by parseWebUrlExtra to the back_url extra when goback is true, otherwise to null.
   */
  public static String backUrl;

  /**
   * Returns true only for the login or register actions. If a user is already logged in, it also
   * finishes the activity with RESULT_OK and the original intent, so the caller should stop
   * setting up.
   */
  public static boolean parseWebUrlExtra(Activity activity) {
    boolean handled = false;
    Intent intent = activity.getIntent();
    if (intent != null) {
      String action = intent.getAction();
      if ("com.pelrofen.camcard.ACTION_LOGIN".equals(action) ||
          "com.pelrofen.camcard.ACTION_REGISTER".equals(action)) {
        String backUrlExtra = intent.getStringExtra("back_url");
        if (intent.getBooleanExtra("goback", false) && !TextUtils.isEmpty(backUrlExtra)) {
          backUrl = backUrlExtra;
        } else {
          backUrl = null;
        }

        Util.d(TAG, "parseWebUrlExtra from url sBackUrl = " + backUrl);
        handled = true;
        if (!Util.isAnonymousUser(activity)) {
          activity.setResult(Activity.RESULT_OK, intent);
          activity.finish();
          Util.d(TAG, "parseWebUrlExtra finish OK on has login");
        }
      }
    }
    return handled;
  }

  /**
   * With no network only a toast is shown, and the callback is never called.
   */
  public static void requestPasswordReset(Context context,
      RegisterAccountTask.RegisterCallback callback, String account, String type) {
    boolean isNetworkAvailable = Util.isNetworkAvailable(context);
    if (!isNetworkAvailable) {
      Toast.makeText(context, context.getString(R.string.c_global_toast_network_error), Toast.LENGTH_LONG).show();
    } else {
      RegisterAccountTask registerAccountTask = new RegisterAccountTask(context);
      registerAccountTask.setCallback(callback);
      registerAccountTask.setActionType("reset_password");
      registerAccountTask.setFindPassword(true);
      registerAccountTask.execute(type, account);
    }
  }

  /**
   * Runs the register_reset_password verification on a new thread, with an empty fifth argument.
   * The result comes back through a SyncResultCallback that wraps the given callback. Offline, it
   * only shows a toast.
   */
  public static void registerResetPassword(BcrApplication application,
      Context context, ResultCallback callback, String account, String type) {
    boolean isNetworkAvailable = Util.isNetworkAvailable(context);
    if (!isNetworkAvailable) {
      Toast.makeText(context, context.getString(R.string.c_global_toast_network_error), Toast.LENGTH_LONG).show();
    } else {
      AccountTasks.AccountVerifyRunnable resetPasswordRunnable = new AccountTasks.AccountVerifyRunnable(application, context, type, "register_reset_password", "", account);
      resetPasswordRunnable.setCallback(new SyncResultCallback(callback));
      new Thread(resetPasswordRunnable).start();
    }
  }

  /**
   * Queues a UserIdCheckTask; unlike the reset calls, there is no network check first.
   */
  public static void runInBackground(AccountTasks.ResultCallback callback, String tsClientId,
      String countryIso, String account, String type) {
    AppExecutors.getInstance().getBackgroundExecutor().execute(
        new UserIdCheckTask(account, type, tsClientId, countryIso, callback));
  }

  /**
   * Fire-and-forget: nothing reports back, and a failure to start the thread is only printed.
   */
  public static void reportInstall(Context context) {
    try {
      new Thread(new ReportInstallRunnable(context)).start();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * isRegister chooses between email registration and binding the account to the device. The
   * callback gets 1 on success or the server's error code.
   */
  public static void registerAccount(AccountTasks.ResultCallback callback, BcrApplication application,
      boolean isRegister, String account, String password) {
    AppExecutors.getInstance().getBackgroundExecutor().execute(
        new RegisterRunnable(isRegister, application, account, password, callback));
  }

  /**
   * Confirms a new mail account with the code mailed to it, on the shared background executor. The
   * callback gets 0 when the server accepts the code, -1 when it answers without a token, or the
   * TianShuException's error code.
   */
  public static void registerWithCode(final AccountTasks.ResultCallback callback, String clientAppId,
      String clientName, final String account, final String code) {
    AppExecutors.getInstance().getBackgroundExecutor().execute(new Runnable() {
      @Override
      public void run() {
        int result;
        try {
          result = TextUtils.isEmpty(TianShuAPI.verifyEmailVcode(account, code)) ? -1 : 0;
        } catch (TianShuException e) {
          e.printStackTrace();
          result = e.getErrorCode();
        }
        callback.onResult(result, null);
      }
    });
  }

  /**
   * The callback gets the server reply, or an empty string when the account is oauth, is empty
   * after normalization, or the call fails.
   */
  public static void checkAccountType(Context context, String account, ResultCallback callback) {
    AppExecutors.getInstance().getBackgroundExecutor().execute(
        new CheckAccountRunnable(account, context, callback));
  }

  /**
   * An empty password, or one shorter than 6 characters, always fails with a toast. One longer
   * than 18 characters, or all digits with at most 8 characters, fails only when checkStrength is
   * set. Example: "1234567" fails with checkStrength and passes without it; "123456789" passes
   * either way.
   */
  public static boolean validatePassword(Context context, String password, boolean checkStrength) {
    if (!TextUtils.isEmpty(password) && password.length() >= 6) {
      // too long, or at most eight digits only
      if ((password.length() < 6 || password.length() > 18) ||
          (password.length() < 9 && Pattern.compile("\\d{1,8}").matcher(password).matches())) {
        if (checkStrength) {
          Toast.makeText(context, R.string.cc_base_5_7_set_new_password_hint,
              Toast.LENGTH_SHORT).show();
          return false;
        }
      }
      return true;
    } else {
      Util.showToast(context, R.string.pwd_format_wrong, Toast.LENGTH_SHORT);
      return false;
    }
  }

  /**
   * Throws unless context is an Activity or a Fragment. With a token, it starts a profile sync,
   * and the per-host callback finishes the flow later. Without one, it dismisses the dialog and
   * finishes the host activity with RESULT_OK at once.
   */
  public static void finishLoginFlow(String token, Object context,
      ProgressDialog2 loadingDialog,  int requestCode, boolean shareMyCard) throws Exception {
    boolean isActivity = context instanceof Activity;
    if (!isActivity && !(context instanceof Fragment)) {
      throw new Exception("object must be Activity or Fragment!");
    } else if (isActivity) {
      if (!TextUtils.isEmpty(token)) {
        SyncTasks.ProfileSyncTask profileSyncTask = new SyncTasks.ProfileSyncTask((Activity) context);
        profileSyncTask.setResultListener(new ActivityLoginCallback(loadingDialog, context, shareMyCard,
            requestCode));
        // The token is the task's only parameter; returning here leaves the dialog and the
        // activity to the callback.
        profileSyncTask.executeOnExecutor(AppExecutors.getInstance(), new String[]{token});
        return;
      }
      Activity activity = (Activity) context;
      if (loadingDialog != null && activity != null && !activity.isFinishing()) {
        loadingDialog.dismiss();
      }
      activity.setResult(Activity.RESULT_OK);
      activity.finish();
    } else if (context instanceof Fragment) {
      if (!TextUtils.isEmpty(token)) {
        SyncTasks.ProfileSyncTask profileSyncTask = new SyncTasks.ProfileSyncTask(((Fragment) context).getActivity());
        profileSyncTask.setResultListener(new FragmentLoginCallback(context, loadingDialog, shareMyCard,
            requestCode));
        profileSyncTask.executeOnExecutor(AppExecutors.getInstance(), new String[]{token});
        return;
      }
      Fragment fragment = (Fragment) context;
      if (loadingDialog != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
        loadingDialog.dismiss();
      }
      fragment.getActivity().setResult(Activity.RESULT_OK);
      fragment.getActivity().finish();
    }

  }

  /**
   * Starts the card creation screen for result with request code 110 from the given activity or
   * fragment, so the result comes back to that same host.
   */
  public static void openCreateMyCard(Object context,
      boolean shareMyCard, boolean needShowSaveMenu) throws Exception {
    Intent intent;
    boolean isActivity = context instanceof Activity;
    if (!isActivity && !(context instanceof Fragment)) {
      throw new Exception("object must be Activity or Fragment!");
    } else if (isActivity) {
      Activity activity = (Activity) context;
      intent = new Intent(activity, FastCreateMyCardActivity.class);
      intent.putExtra("intent_from_verfiy_code_activity", true);
      intent.putExtra("EXTRA_NEED_SHARE_MY_CARD", shareMyCard);
      intent.putExtra("KEY_OAUTH_LOGIN_DISPLAY_NAME", oauthDisplayName);
      intent.putExtra("KEY_OAUTH_LOGIN_FIRST_NAME", oauthFirstName);
      intent.putExtra("KEY_OAUTH_LOGIN_LAST_NAME", oauthLastName);
      intent.putExtra("KEY_OAUTH_LOGIN_HEAD_IMAGE", oauthHeadImage);
      // The save-menu extra is added only in the international version, so needShowSaveMenu is
      // otherwise ignored.
      if (AppConfig.getInstance().isInternationalVersion()) {
        intent.putExtra("IS_NEED_SHOW_SAVE_MENU", needShowSaveMenu);
      }

      activity.startActivityForResult(intent, 110);
    } else {
      Fragment fragment = (Fragment) context;
      intent = new Intent(fragment.getActivity(), FastCreateMyCardActivity.class);
      intent.putExtra("intent_from_verfiy_code_activity", true);
      intent.putExtra("EXTRA_NEED_SHARE_MY_CARD", shareMyCard);
      intent.putExtra("KEY_OAUTH_LOGIN_DISPLAY_NAME", oauthDisplayName);
      intent.putExtra("KEY_OAUTH_LOGIN_FIRST_NAME", oauthFirstName);
      intent.putExtra("KEY_OAUTH_LOGIN_LAST_NAME", oauthLastName);
      intent.putExtra("KEY_OAUTH_LOGIN_HEAD_IMAGE", oauthHeadImage);
      // EXTRA_FROM is added only on this path, when the static loginFrom is 128.
      if (loginFrom == 128) {
        intent.putExtra("EXTRA_FROM", 49);
      }
      if (AppConfig.getInstance().isInternationalVersion()) {
        intent.putExtra("IS_NEED_SHOW_SAVE_MENU", needShowSaveMenu);
      }
      fragment.startActivityForResult(intent, 110);
    }

  }

  /**
   * Only device ids starting with AD start an inheritance, and any exception here is swallowed
   * silently.
   */
  public static void syncVipAccount(Context context) {
    try {
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
      VipAccountManager instance = VipAccountManager.getInstance(context);
      String deviceId = instance.getDeviceId(context);
      if (deviceId != null) {
        if (deviceId.startsWith("AD")) {
          new Thread(new InheritVipRunnable(deviceId, preferences, context)).start();
        }
      }
    } catch (Exception e) {
    }
  }

  /**
   * CLEAR_TOP plus the switch extras bring the main activity forward on the me tab. Unlike the
   * login callbacks, this does not finish the calling activity.
   */
  public static void goToMeFragment(Activity activity) {
    BcrApplication application = (BcrApplication) activity.getApplication();
    Intent intent = new Intent(activity, application.getMainActivityClass());
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra("intent_switch_2_fragment", R.id.fragment_me);
    intent.putExtra("EXTRA_GO_2_ME", true);
    activity.startActivity(intent);
  }

  /**
   * Callback for account checks and reset requests: onResult carries a raw server string, and
   * onResultWithInfo carries a code with send-vcode details.
   */
  public interface ResultCallback {
    void onResult(String result);

    void onResultWithInfo(int result, TianShuAPI.SendVcodeResult verifyResult);
  }
}
