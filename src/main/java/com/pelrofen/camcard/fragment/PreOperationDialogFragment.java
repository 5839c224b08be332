/*
 * Works as an invisible gate before an action that needs a signed-in user with a usable "my card".
 * On the first resume it checks network, login state and the local card row, then runs the action,
 * starts login (request 2) or starts card creation (request 3). onActivityResult re-checks the
 * same conditions after each activity returns, and can chain login into card creation. Success or
 * cancel goes to a BundleListener host activity or to the ResultListener, and onDismiss reports
 * the outcome to any target fragment.
 */
package com.pelrofen.camcard.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

import app.callback.BundleListener;
import app.cloud.AppConfig;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardexchange.activitys.FastCreateMyCardActivity;
import com.pelrofen.camcard.capture.PreOperationDialogFragment.ResultListener;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.isshare.ColorResolver;
import com.pelrofen.tsapp.LoginAccountActivity;
import com.pelrofen.tsapp.VerifyCodeLoginActivity;

public class PreOperationDialogFragment extends DialogFragment {
    /**
     * Only set in newInstance, so a fragment recreated by the framework has no listener; the null
     * checks then skip the callback.
     */
    private ResultListener listener;
    private boolean hasMyCardOnServer = false;
    private String extraText = null;
    /**
     * True only between onCreate and the end of the first onResume, so the checks run once; later
     * resumes, such as returning from login, leave the decisions to onActivityResult.
     */
    private boolean firstResume = false;
    private int preClickId = -1;
    private long cardviewExchangeId = -1;
    private int actionId = -1;
    private boolean shouldSyncCard = true;
    private boolean onlyLogin = false;
    private boolean checkAll = false;
    private boolean interceptByListener;

    /**
     * Set just before a successful dismiss; onDismiss turns it into RESULT_OK or RESULT_CANCELED
     * for the target fragment.
     */
    private boolean actionDone = false;
    private int fromType = 0;
    private boolean isCompanyAuth = false;
    private int imAction = 0;

    public static PreOperationDialogFragment newInstance(ResultListener listener) {
        PreOperationDialogFragment fragment = new PreOperationDialogFragment();
        fragment.listener = listener;
        return fragment;
    }

    public final void setOnlyLogin(boolean onlyLogin) {
        this.onlyLogin = onlyLogin;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Util.d("PreOperationDialogFragment", "onCreate");
        firstResume = true;
        // Argument values replace anything passed to setOnlyLogin before onCreate; a missing
        // EXTRA_ACTION_ONLY_LOGIN key reads as false.
        Bundle bundle = getArguments();
        if (null != bundle) {
            actionId = bundle.getInt("EXTRA_ACTION_ID", -1);
            onlyLogin = bundle.getBoolean("EXTRA_ACTION_ONLY_LOGIN");
            interceptByListener = bundle.getBoolean("EXTRA_ACTION_INTERCEPT_BY_LISTENER", false);
            checkAll = bundle.getBoolean("EXTRA_ACTION_CHECk_ALL", false);
            isCompanyAuth = bundle.getBoolean("TYPE_AUTH_LIST_COMPANY", false);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = View.inflate(getActivity(), R.layout.empty_layout, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setView(v, getResources().getDimensionPixelOffset(R.dimen.dialog_margin), 0
                , getResources().getDimensionPixelOffset(R.dimen.dialog_margin), 0);
        // Not cancelable, so the back key cannot dismiss the dialog before the flow reports a
        // result.
        alert.setCancelable(false);
        AlertDialog dialog = alert.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // it is no title
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Util.d("PreOperationDialogFragment", "onDismiss");

        super.onDismiss(dialog);
        Fragment fragment = getTargetFragment();
        if (fragment != null) {
            // The target fragment gets its result through onActivityResult with no data Intent,
            // only OK or CANCELED.
            fragment.onActivityResult(getTargetRequestCode(), actionDone ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Util.d("PreOperationDialogFragment", "onResume mIsFirst=" + firstResume);

        // set dialog size
        if (getDialog() != null)
            getDialog().getWindow().setLayout(0, 0);
        boolean isNetworkOk = Util.isNetworkAvailable(getActivity());
        boolean shouldLogin = Util.isNotLoggedIn(getActivity());
        long myCardId = Util.getMyCardId(getActivity());
        // A server-side card, recorded by the login result in onActivityResult, counts the same as
        // a local card id above 0.
        boolean hasOnlineOrLocationCard = myCardId > 0 || hasMyCardOnServer;

        boolean hasReconizeCard = false;
        if (firstResume) {
            String projection[] = { "recognize_state", "cloud_task_display" };
            String selection = "_id=" + myCardId;
            Cursor cursor = getActivity().getContentResolver().query(ProviderSyncHelper.CardsColumns.CONTENT_URI, projection, selection, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Integer division accepts a state from 1000 to 1009: for example 1003 / 10 = 100.
                // Only the first column is read.
                hasReconizeCard = (cursor.getInt(0) / 10 == 100);
            }
            if (cursor != null)
                cursor.close();

            // no network while login is needed and there is no card yet
            if (!isNetworkOk && shouldLogin && !hasOnlineOrLocationCard) {
                Toast.makeText(getActivity(), R.string.c_global_toast_network_error, Toast.LENGTH_SHORT)
                        .show();
                if (getDialog() != null) {
                    try {
                        dismiss();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            Util.info("PreOperationDialogFragment", "------ extBtn onClick mFromType" + fromType);

            if (shouldLogin) {
                Intent intent;
                String savedEmail = Util.getSavedLoginEmail();
                // A saved email always opens the password login screen. With no saved email, the
                // AppConfig flag picks between password and verify-code login. The possibly empty
                // email is passed in every case.
                if (!TextUtils.isEmpty(savedEmail)) {
                    intent = new Intent(getActivity(), LoginAccountActivity.class);
                    intent.putExtra("extra_login_email", savedEmail);
                } else {
                    if (AppConfig.getInstance().isPasswordLoginEnabled()) {
                        intent = new Intent(getActivity(), LoginAccountActivity.class);
                        intent.putExtra("extra_login_email", savedEmail);
                    } else {
                        intent = new Intent(getActivity(), VerifyCodeLoginActivity.class);
                        intent.putExtra("extra_login_email", savedEmail);
                    }
                }
                intent.putExtra("LoginAccountFragment.Login_from", fromType);
                if (fromType == 1) {
                    intent.putExtra("EXTRA_FROM_IM_ACTION", imAction);
                }

                intent.putExtra("RegisterAccountActivity.from", fromType);
                intent.putExtra("intent_from_pre_operation_dialog", true);

                // When nested, the request is started from the topmost ancestor fragment, so
                // Android delivers the result to that fragment's onActivityResult.
                Fragment parentFragment = getParentFragment();
                if (parentFragment != null) {
                    findRootFragment(this).startActivityForResult(intent, 2);
                } else {
                    startActivityForResult(intent, 2);
                }
            } else if (onlyLogin ||  hasReconizeCard
                    || (hasOnlineOrLocationCard && Util.isMyCardComplete(getActivity(), myCardId, checkAll, isCompanyAuth))) {
                // If only hasReconizeCard made the branch true, with no card and no onlyLogin,
                // nothing runs and the invisible dialog stays.
                if (hasOnlineOrLocationCard || onlyLogin) {
                    actionDone = true;
                    if (getDialog() != null) {
                        try {
                            dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The host activity gets the action id and the original arguments, unless the
                    // interception flag sends the call to the listener.
                    if (getActivity() instanceof BundleListener && !interceptByListener) {
                        ((BundleListener)getActivity()).onBundle(actionId, getArguments());
                    } else {
                        if (null != listener) listener.onConfirm();
                    }
                }
            } else {// show preoperation add card page
                Util.info("PreOperationDialogFragment", "------ extBtn onClick1");
                Intent intent = new Intent(getActivity(), FastCreateMyCardActivity.class);
                intent.putExtra("intent_from_pre_operation_dialog", true);
                intent.putExtra("EXTRA_FROM", fromType);
                intent.putExtra("IS_COMPANY_AUTH", isCompanyAuth);
                intent.putExtra("EXTRA_CKECK_ALL", checkAll);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Origin 1 passes the exchange id and IM action. Origins 0, 5 and 6 pass the
                // pre-click id.
                if (fromType == 1) {
                    intent.putExtra("intent_cardview_exchange_id", cardviewExchangeId);
                    intent.putExtra("EXTRA_FROM_IM_ACTION", imAction);
                } else if (fromType == 0
                        || fromType == 5
                        || fromType == 6) {
                    intent.putExtra("add_my_card_exchange_preclickid", preClickId);
                }
                Fragment parentFragment = getParentFragment();
                if (parentFragment != null) {
                    findRootFragment(this).startActivityForResult(intent, 3);
                } else {
                    startActivityForResult(intent, 3);
                }
            }
        }
        firstResume = false;
    }

    /**
     * Follows getParentFragment up to the outermost fragment. With chain A, B, this it returns A.
     * When the argument has no parent, it returns null.
     */
    private static Fragment findRootFragment(Fragment fragment) {
        Fragment lg = fragment.getParentFragment();
        Fragment lg1 = null;
        while (lg != null) {
            lg1 = lg.getParentFragment();
            if (lg1 == null) {
                return lg;
            } else {
                lg = lg1;
            }
        }
        return lg;
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        Fragment target = this.getTargetFragment();
        // Only calls super while the target fragment is attached. Otherwise it clears the target
        // and writes no dialog state to out.
        if (target != null && !target.isDetached()) {
            super.onSaveInstanceState(out);
        } else {
            this.setTargetFragment(null, -1);
        }
    }

    public final void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public final void setShouldSyncCard(boolean shouldSyncCard) {
        this.shouldSyncCard = shouldSyncCard;
    }

    public final void setImAction(int imAction) {
        this.imAction = imAction;
    }

    public final void setPreClickId(int preClickId) {
        this.preClickId = preClickId;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Util.d("PreOperationDialogFragment", "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);

        // Any result other than RESULT_OK, including a back press from login or card creation,
        // takes the cancel path at the end.
        boolean isSucsess = (resultCode == Activity.RESULT_OK);
        if (isSucsess) {
            long myCardId = Util.getMyCardId(getActivity());
            Util.info("PreOperationDialogFragment", "mycardid = " + myCardId);

            if (requestCode == 2) {
                if (data != null)
                    hasMyCardOnServer = data.getBooleanExtra("extra_isHaveMyCardOnServer", false);
                Util.d("PreOperationDialogFragment", "isHaveMyCardOnServer=" + hasMyCardOnServer);

                if (myCardId > 0 && shouldSyncCard) {
                    ProviderSyncHelper.updateSyncState(getActivity(), myCardId, 3, true);
                }

                BcrApplication bcrApplication = (BcrApplication) getActivity().getApplicationContext();
                // Profile completeness is read from a per-account preference key made from the
                // constant prefix plus the current uid.
                String userID = bcrApplication.getCurrentAccount().getUid();

                SharedPreferences settingsKk = PreferenceManager
                        .getDefaultSharedPreferences(getActivity());
                boolean isProfileFull = settingsKk.getBoolean(
                        "KEY_FILL_PROFILE_FULL" + userID, false);
                Util.info("PreOperationDialogFragment", "------- PreOptionDialog  onResult isFull ----> " + isProfileFull + " mIsOnlyNeedLogin=" + onlyLogin);


                // The action runs when only login was needed, when the server card is paired with
                // a full profile, or when the local card passes isMyCardComplete. Otherwise login
                // is followed by card creation.
                if (onlyLogin || (hasMyCardOnServer && isProfileFull)
                        || (myCardId > 0 && Util.isMyCardComplete(getActivity(), myCardId, checkAll, isCompanyAuth))
                        ) {
                    actionDone = true;
                    // nothing left to create, dismiss and run the action
                    if (getDialog() != null) {
                        try {
                            getDialog().dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (getActivity() instanceof BundleListener && !interceptByListener) {
                        ((BundleListener)getActivity()).onBundle(actionId, getArguments());
                    } else {
                        if (null != listener) listener.onConfirm();
                    }
                    removeFragment();
                } else {
                    // open the page that creates my card
                    Intent intent1 = new Intent(getActivity(), FastCreateMyCardActivity.class);
                    intent1.putExtra("intent_from_pre_operation_dialog", true);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent1.putExtra("EXTRA_FROM", fromType);
                    intent1.putExtra("EXTRA_CKECK_ALL", checkAll);
                    // Same extras as the onResume card intent, except origin 13 also gets the
                    // pre-click id and IS_COMPANY_AUTH is not passed.
                    if (fromType == 1) {
                        intent1.putExtra("intent_cardview_exchange_id", cardviewExchangeId);
                        intent1.putExtra("EXTRA_FROM_IM_ACTION", imAction);
                    } else if (fromType == 0 || fromType == 5
                            || fromType == 6
                            || fromType == 13) {
                        intent1.putExtra("add_my_card_exchange_preclickid", preClickId);
                    }
                    
                    Fragment parentFragment = getParentFragment();
                    if (parentFragment != null) {
                        findRootFragment(this).startActivityForResult(intent1, 3);
                    } else {
                        startActivityForResult(intent1, 3);
                    }
                }
                }
             else if (requestCode == 3) {
                // The result counts only if a local card id now exists. With RESULT_OK and no
                // card, nothing is called and the fragment stays.
                if (myCardId > 0) {
                    actionDone = true;
                    if (getDialog() != null) {
                        try {
                            getDialog().dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (getActivity() instanceof BundleListener && !interceptByListener) {
                        ((BundleListener)getActivity()).onBundle(actionId, getArguments());
                    } else {
                        if (null != listener) listener.onConfirm();
                    }
                    removeFragment();
                }
            } else if (requestCode == 100) {

                Uri fileUri = null;
                if (data != null) {
                    fileUri = data.getData();
                }
                if (fileUri != null) {
                    // A returned URI goes to ColorResolver.handleImage; without one,
                    // ColorResolver.share is called with a null item.
                    ColorResolver.handleImage(getActivity(), fileUri, true, true, -1, false);
                } else {
                    ColorResolver.share(getActivity(), null, true, true, -1);
                }
            }
        } else {
            if (getDialog() != null) {
                try {
                    getDialog().dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // On cancel the host activity takes precedence when it implements BundleListener,
            // unless the listener intercepts.
            if (getActivity() instanceof BundleListener && !interceptByListener) {
                ((BundleListener) getActivity()).onTimeout(actionId);
            } else {
                if (null != listener) {
                    listener.onCancel();
                }
            }
            removeFragment();
        }
    }

    private void removeFragment() {
        Fragment parent = getParentFragment();
        // Removal goes through the manager that owns this fragment, the parent's child manager
        // when nested. commitAllowingStateLoss lets it commit even after the host state has been
        // saved.
        if (parent != null) parent.getChildFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        else getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
