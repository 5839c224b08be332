/*
 * A headless dialog fragment that gates an action behind login and a complete "my card". On its
 * first resume it checks the network, the login state and the local card, then starts a login
 * activity (request 2) or the quick card-creation activity (request 3), or confirms at once.
 * onActivityResult continues the chain: after login it may still open card creation, after
 * creation it confirms if a card id now exists, and request 100 hands a picked image to
 * ColorResolver. Outcomes go to the host activity's BundleListener unless interceptByListener is
 * set, otherwise to the ResultListener, and onDismiss also reports resultOk to any target
 * fragment.
 */
package com.pelrofen.camcard.capture;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.callback.BundleListener;
import app.cloud.AppConfig;
import app.util.AppUtils;
import app.util2.CommonUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardexchange.activitys.FastCreateMyCardActivity;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.isshare.ColorResolver;
import com.pelrofen.tsapp.LoginAccountActivity;
import com.pelrofen.tsapp.VerifyCodeLoginActivity;

public class PreOperationDialogFragment extends DialogFragment {

    private boolean interceptByListener; // true: 即使 Activity 实现了 BundleListener 也回调 listener
    /**
     * Set from the login result extra and counted as owning a card by onResume's hasMyCardReg.
     */
    boolean haveMyCardOnServer = false;
    /**
     * Fallback path turned into a Uri for request 100 when the result carries no data Uri.
     */
    private String imagePath = null;
    /**
     * True from onCreate until the end of the first onResume, so the login/create check runs once
     * per creation, not on every return from a launched activity.
     */
    boolean isFirst = false;
    /**
     * Sent as add_my_card_exchange_preclickid for the listed fromType values; stays -1 if
     * setActionId is never called.
     */
    private int exchangePreClickId = -1;
    /**
     * Sent as intent_cardview_exchange_id only when fromType is 1.
     */
    private long exchangeId = -1;
    /**
     * Read from EXTRA_ACTION_ID; identifies the action in BundleListener.onBundle and onTimeout.
     */
    private int actionId = -1;
    /**
     * When true and a local card exists after login, that card's sync state is updated.
     */
    private boolean autoLoadMyCard = true;

    /**
     * When true, login alone confirms and card creation is never opened.
     */
    private boolean onlyNeedLogin = false;
    /**
     * Forwarded to isMyCardComplete and to the creation activity as EXTRA_CKECK_ALL.
     */
    private boolean checkAll = false;
    /**
     * The listener lives only in a field, not in the arguments, so a fragment rebuilt by the
     * system has a null listener and can report only through a BundleListener activity.
     */
    public static PreOperationDialogFragment newInstance(ResultListener listener) {
        PreOperationDialogFragment fragment = new PreOperationDialogFragment();
        fragment.listener = listener;
        return fragment;
    }

    /**
     * Removes this fragment through the parent's child manager when nested, else through its own
     * manager; commitAllowingStateLoss lets this run from onActivityResult even after state has
     * been saved.
     */
    private void removeSelf() {
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null) {
            FragmentTransaction fragmentTransaction = parentFragment.getChildFragmentManager().beginTransaction();
            fragmentTransaction.remove(this);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.remove(this);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    public void setOnlyNeedLogin(boolean onlyNeedLogin) {
        this.onlyNeedLogin = onlyNeedLogin;
    }

    /**
     * Used when the activity is not a BundleListener or interceptByListener is true.
     */
    public interface ResultListener {
        void onConfirm();
        void onCancel();
    }

    /**
     * Set just before confirming; onDismiss maps it to RESULT_OK or RESULT_CANCELED for the target
     * fragment.
     */
    boolean resultOk = false;

    /**
     * Caller origin: 1 adds the exchange id and IM action to launched intents, while the listed
     * other values add the preclickid.
     */
    private int fromType = 0;
    /**
     * Read from TYPE_AUTH_LIST_COMPANY; passed to isMyCardComplete and, on the onResume path, as
     * IS_COMPANY_AUTH.
     */
    private boolean isCompanyAuth = false;
    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    ResultListener listener;
    /**
     * Sent as EXTRA_FROM_IM_ACTION only when fromType is 1.
     */
    private int imActionId = 0;

    public void setImActionId(int imActionId) {
        this.imActionId = imActionId;
    }

    // 设置传给 FastCreateMyCardActivity 的 preclickid
    public void setActionId(int exchangePreClickId) {
        this.exchangePreClickId = exchangePreClickId;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Util.info("PreOperationDialogFragment", "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            // Read again because login or creation may have produced a card; ids of 0 or less are
            // treated as no card.
            long mycardId = Util.getMyCardId(getActivity());
            Util.d("PreOperationDialogFragment", "mycardid = " + mycardId);
            Uri imagesUri = null;
            // Request 2 is the login activity started in onResume.
            if (requestCode == 2) {
                if (data != null) {
                    haveMyCardOnServer = data.getBooleanExtra("extra_isHaveMyCardOnServer", false);
                }
                AppUtils.logBuilderFlag(AppUtils.newBuilderOf("isHaveMyCardOnServer="), haveMyCardOnServer, "PreOperationDialogFragment");

                // Only a positive local id with autoLoadMyCard set triggers the sync-state update.
                if (mycardId > 0 && autoLoadMyCard) {
                    ProviderSyncHelper.updateSyncState(getActivity(), mycardId, 3, true);
                } else if (haveMyCardOnServer) {
                }

                // The full-profile flag is stored per account, e.g. uid "42" gives key
                // "KEY_FILL_PROFILE_FULL42", so a current account is required here.
                String accountId = ((BcrApplication) getActivity().getApplicationContext()).getCurrentAccount().getUid();
                boolean isFull = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("KEY_FILL_PROFILE_FULL" + accountId, false);
                AppUtils.logBuilderBoolean(new StringBuilder().append("------- PreOptionDialog  onResult isFull ----> ").append(isFull).append(" mIsOnlyNeedLogin="), onlyNeedLogin, "PreOperationDialogFragment");
                // Creation opens only when more than login is needed, the server card or
                // full-profile flag is missing, and no complete local card exists.
                if (!onlyNeedLogin && (!haveMyCardOnServer || !isFull) && (mycardId <= 0 || !Util.isMyCardComplete(getActivity(), mycardId, checkAll, isCompanyAuth))) {
                    Intent intent = new Intent(getActivity(),
                            FastCreateMyCardActivity.class);
                    intent.putExtra("intent_from_pre_operation_dialog", true);
                    // CLEAR_TOP closes activities above an existing instance in the task instead
                    // of stacking a second one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("EXTRA_FROM", fromType);
                    intent.putExtra("EXTRA_CKECK_ALL", checkAll); // 检测所有字段
                    // Example: fromType 1 sends the exchange id and IM action, fromType 5 sends
                    // the preclickid, and a value such as 2 sends neither.
                    if (fromType == 1) {
                        intent.putExtra("intent_cardview_exchange_id", exchangeId);
                        intent.putExtra("EXTRA_FROM_IM_ACTION", imActionId);
                    } else if (fromType == 0
                            || fromType == 5
                            || fromType == 6
                            || fromType == 13) {
                        intent.putExtra("add_my_card_exchange_preclickid", exchangePreClickId);
                    }
                    // A non-null parent guarantees getRootParentFragment returns a non-null
                    // ancestor, which then starts the activity.
                    if (getParentFragment() != null) {
                        Fragment rootParentFragment = getRootParentFragment(this);
                        rootParentFragment.startActivityForResult(intent,
                                3);
                    } else {
                        startActivityForResult(intent,
                                3, null);
                    }
                } else {
                    // Login finished and the card requirement is met or not needed: confirm,
                    // dismiss, report, then remove.
                    resultOk = true;
                    // Any exception from dismissing is logged and ignored, so the callback and
                    // removal still run.
                    if (getDialog() != null) {
                        try {
                            getDialog().dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The activity takes precedence; getArguments() is passed back as is and may
                    // be null.
                    if (getActivity() instanceof BundleListener && !interceptByListener) {
                        ((BundleListener) getActivity()).onBundle(actionId, getArguments());
                    } else if (listener != null) {
                        listener.onConfirm();
                    }
                    removeSelf();
                }
            } else if (requestCode == 3) {
                if (mycardId > 0) { // 登录并创建名片成功，回调
                    resultOk = true;
                    if (getDialog() != null) {
                        try {
                            getDialog().dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (getActivity() instanceof BundleListener && !interceptByListener) {
                        ((BundleListener) getActivity()).onBundle(actionId, getArguments());
                    } else if (listener != null) {
                        listener.onConfirm();
                    }

                    removeSelf();
                }
            } else if (requestCode == 100) {
                if (data != null) {
                    imagesUri = data.getData();
                }
                if (imagesUri != null) {
                    ColorResolver.handleImageResult(getActivity(), imagesUri, true, true, -1, false, false, true);
                } else {
                    imagesUri = CommonUtils.getFileUri(getActivity(), imagePath);
                    ColorResolver.handleImage(getActivity(), imagesUri, true, true, -1, false);
                }
            }
        } else {
            // Any non-OK result cancels.
            if (getDialog() != null) {
                try {
                    getDialog().dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // BundleListener activities get onTimeout here, not onCancel, unless the listener
            // intercepts.
            if (getActivity() instanceof BundleListener && !interceptByListener) {
                ((BundleListener) getActivity()).onTimeout(actionId);
            } else if (listener != null) {
                listener.onCancel();
            }

            // Removal also runs on cancel, so the fragment never outlives a failed step.
            removeSelf();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Util.info("PreOperationDialogFragment", "onCreate");
        // Reset on every creation, including system recreation, so the next onResume runs the
        // check again.
        isFirst = true;
        Bundle bundle = getArguments();
        // Without arguments the field defaults above are kept.
        if (bundle != null) {
            actionId = bundle.getInt("EXTRA_ACTION_ID", -1);
            onlyNeedLogin = bundle.getBoolean("EXTRA_ACTION_ONLY_LOGIN");
            interceptByListener = bundle.getBoolean("EXTRA_ACTION_INTERCEPT_BY_LISTENER", false);
            checkAll = bundle.getBoolean("EXTRA_ACTION_CHECk_ALL", false);
            isCompanyAuth = bundle.getBoolean("TYPE_AUTH_LIST_COMPANY", false);
        }

        // Arguments are read before super.onCreate, so the fields are ready before any later
        // lifecycle step.
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog shows an empty layout; onResume shrinks its window to 0×0, so the fragment
        // acts as a hidden host for the flow.
        View view = View.inflate(getActivity(), R.layout.empty_layout, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        int margin = getResources().getDimensionPixelOffset(R.dimen.dialog_margin);
        dialogBuilder.setView(view, margin, 0, margin, 0);
        dialogBuilder.setCancelable(false);
        Dialog dialog = dialogBuilder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Util.info("PreOperationDialogFragment", "onDismiss");
        super.onDismiss(dialog);
        // Only a target set with setTargetFragment is told; resultOk decides OK versus CANCELED
        // and data is always null.
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            int resultInt = resultOk ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
            targetFragment.onActivityResult(getTargetRequestCode(), resultInt, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Util.info("PreOperationDialogFragment", "onResume mIsFirst=" + isFirst);
        if (getDialog() != null) {
            // A zero-size window keeps the dialog invisible while activities are launched on top
            // of it.
            getDialog().getWindow().setLayout(0, 0);
        }

        boolean isNetAvailable = Util.isNetworkAvailable(getActivity());
        boolean needLogin = Util.isNotLoggedIn(getActivity());
        long mycardId = Util.getMyCardId(getActivity());
        int recState = 0;
        if (isFirst) {
            String[] projection = new String[]{"recognize_state", "cloud_task_display"};
            // Example: mycardId 7 gives "_id=7"; an id that matches no row leaves recState 0 and
            // isFinish false.
            String selection = "_id=" + mycardId;
            Cursor cursor = getActivity().getContentResolver().query(ProviderSyncHelper.CardsColumns.CONTENT_URI, projection, selection, null, null);
            boolean isFinish = false;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    recState = cursor.getInt(cursor.getColumnIndex("recognize_state"));
                    // Integer division: recState 1005 gives 100, so isFinish is true, while 999
                    // gives 99 and 1010 gives 101.
                    isFinish = recState / 10 == 100;
                }
                cursor.close();
            }

            // A card counts as present locally (positive id) or on the server per the last login
            // result.
            boolean hasMyCardReg = mycardId > 0 || haveMyCardOnServer;
            if (!isNetAvailable && needLogin && !hasMyCardReg) {// 无网络时且无名片
                Toast.makeText(getActivity(), R.string.c_global_toast_network_error, Toast.LENGTH_SHORT).show();
                if (getDialog() != null) {
                    try {
                        // The method returns only if dismiss succeeds; if it throws, or there is
                        // no dialog, execution falls through to the login launch.
                        dismiss();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            AppUtils.logBuilderInt(AppUtils.newBuilderOf("------ extBtn onClick mFromType"), fromType, "PreOperationDialogFragment");

            // Login comes first even when a card exists; the creation check waits for
            // onActivityResult request 2.
            if (needLogin) {
                Intent loginIntent;
                String email = Util.getSavedLoginEmail();
                // A saved email always selects password login; otherwise AppConfig chooses between
                // password and verify-code login.
                if (!TextUtils.isEmpty(email)) {
                    loginIntent = new Intent(getActivity(), LoginAccountActivity.class);
                    loginIntent.putExtra("extra_login_email", email);
                } else {
                    if (AppConfig.getInstance().isPasswordLoginEnabled()) {
                        loginIntent = new Intent(getActivity(), LoginAccountActivity.class);
                        loginIntent.putExtra("extra_login_email", email);
                    } else {
                        loginIntent = new Intent(getActivity(), VerifyCodeLoginActivity.class);
                        loginIntent.putExtra("extra_login_email", email);
                    }
                }

                // The same fromType is sent under both the login and register keys.
                loginIntent.putExtra("LoginAccountFragment.Login_from", fromType);
                if (fromType == 1) {
                    loginIntent.putExtra("EXTRA_FROM_IM_ACTION", imActionId);
                }
                loginIntent.putExtra("RegisterAccountActivity.from", fromType);
                loginIntent.putExtra("intent_from_pre_operation_dialog", true);
                // Launched with request 2 so onActivityResult can continue after login.
                if (getParentFragment() != null) {
                    Fragment targetFragment = getRootParentFragment(this);
                    targetFragment.startActivityForResult(loginIntent, 2);
                } else {
                    startActivityForResult(loginIntent,
                            2, null);
                }
            } else if (!onlyNeedLogin && !isFinish
                    && (!hasMyCardReg || !Util.isMyCardComplete(getActivity(), mycardId, checkAll, isCompanyAuth))) {// 尚无可用名片，去创建
                Util.d("PreOperationDialogFragment", "------ extBtn onClick1");
                Intent intent = new Intent(getActivity(),
                        FastCreateMyCardActivity.class);
                intent.putExtra("intent_from_pre_operation_dialog", true);
                intent.putExtra("EXTRA_FROM", fromType);
                // IS_COMPANY_AUTH is sent only on this path, not from onActivityResult's creation
                // launch.
                intent.putExtra("IS_COMPANY_AUTH", isCompanyAuth);
                intent.putExtra("EXTRA_CKECK_ALL", checkAll); // 检测所有字段
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (fromType == 1) {
                    intent.putExtra("intent_cardview_exchange_id", exchangeId);
                    intent.putExtra("EXTRA_FROM_IM_ACTION", imActionId);
                } else if (fromType == 0
                        || fromType == 5
                        || fromType == 6) {
                    intent.putExtra("add_my_card_exchange_preclickid", exchangePreClickId);
                }

                if (getParentFragment() != null) {
                    Fragment targetFragment = getRootParentFragment(this);
                    targetFragment.startActivityForResult(intent, 3);
                } else {
                    startActivityForResult(intent, 3, null);
                }
            } else if (hasMyCardReg || onlyNeedLogin) {// 有名片或仅需登录时直接回调
                // dismiss() here is DialogFragment's, which also removes the fragment, so
                // removeSelf is not called.
                resultOk = true;
                if (getDialog() != null) {
                    try {
                        dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (getActivity() instanceof BundleListener && !interceptByListener) {
                    ((BundleListener) getActivity()).onBundle(actionId, getArguments());
                } else if (listener != null) {
                    listener.onConfirm();
                }
            }
        }

        // Later resumes, e.g. returning from login, skip the check and leave the flow to
        // onActivityResult.
        isFirst = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // With a missing or detached target, the target is cleared and super is skipped, so the
        // dialog state is not written to outState.
        Fragment parent = getTargetFragment();
        if (parent == null || parent.isDetached()) {
            setTargetFragment(null, -1);
            return;
        }
        super.onSaveInstanceState(outState);
    }

    // 返回最顶层的父 Fragment，没有父 Fragment 时返回 null
    Fragment getRootParentFragment(Fragment root) {
        // Stays null when root has no parent; otherwise ends as the last non-null ancestor.
        Fragment loop = null;
        Fragment parent = root.getParentFragment();
        while (parent != null) {
            loop = parent;
            parent = parent.getParentFragment();
        }
        return loop;
    }

    /**
     * Controls whether a post-login local card has its sync state updated.
     */
    public void setAutoLoadMyCard(boolean b) {
        autoLoadMyCard = b;
    }
}
