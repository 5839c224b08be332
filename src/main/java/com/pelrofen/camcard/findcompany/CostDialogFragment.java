/*
 * An invisible dialog fragment decides whether a company page may be opened, based on the static
 * cacheExpiry timestamp in milliseconds. When the user is not logged in, it first starts login.
 * When the timestamp has passed, it starts a CostFetchTask, which refreshes cacheExpiry and sends
 * a request code to FragmentHandler. FragmentHandler then either starts a purchase or calls
 * notifyResult. notifyResult dismisses the dialog and calls
 * CompanySearchResultFragment.openCompanyPage with the outcome. Fetches requested from
 * onActivityResult are held in pendingRequest and run from onResume.
 */
package com.pelrofen.camcard.findcompany;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.discoverymodule.activitys.SearchCompanyActivity;
import com.pelrofen.camcard.discoverymodule.fragments.CompanySearchResultFragment;
import com.pelrofen.tsapp.LoginAccountActivity;
import ui.progress.ProgressDialog2;

public class CostDialogFragment extends DialogFragment {

    private String companyId = null;
    private String from = null;
    private boolean firstRun = true;
    //暂时存放仅用于请求onResume时确定Dialog是否存在及请求的事项。
    private int pendingRequest = 0;
    final static int RESULT_PURCHASED = 200;
    final static int RESULT_UNPURCHASED = 201;
    final static int REQUEST_TO_PURCHASE = 101;
    final static int REQUEST_TO_LOGIN = 100;
    /**
     * Starts at -1, so the first check always finds it expired and fetches.
     */
    public static long cacheExpiry = -1;
    Handler mHandler = new FragmentHandler(this);
    ProgressDialog2 progressDialog = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, from login or from purchase, reports failure.
        switch (resultCode){
            case Activity.RESULT_OK:
                if(requestCode == REQUEST_TO_LOGIN){
                    if(System.currentTimeMillis() > cacheExpiry){
                        // Login succeeded but the time is past expiry: a fetch is queued, and if
                        // expiry is still past afterwards, purchase is offered.
                        pendingRequest = RESULT_PURCHASED;
                    } else {
                        notifyResult(true);
                    }
                } else {
                    if(requestCode == REQUEST_TO_PURCHASE){
                        // After a purchase attempt the expiry is fetched again; the fresh value
                        // alone decides success.
                        pendingRequest = RESULT_UNPURCHASED;
                    }
                }
                break;
            default:
                notifyResult(false);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            companyId = bundle.getString("EXTRA_COMPANYID");
            from = bundle.getString("EXTRA_FROM");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

    }

    @Override
    public void onResume() {
        super.onResume();
        //shrink the dialog window to nothing
        if(getDialog() != null){
            Window window = getDialog().getWindow();
            // A 0x0 window keeps the dialog invisible; it serves only as a lifecycle host.
            window.setLayout(0,0);
        }
        // Runs the deferred fetch once and clears it, so it is not repeated on the next resume.
        if(pendingRequest != 0){
            fetchCostInfo(pendingRequest);
            pendingRequest = 0;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Fragment targetFragment = getTargetFragment();
        // A missing or detached target is cleared before super writes the state.
        if(targetFragment == null || targetFragment.isDetached()){
            setTargetFragment(null, -1);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        // Only the first onStart runs the check; later starts, such as returning from login, leave
        // the flow to onActivityResult.
        if(firstRun) {
            if(Util.isNotLoggedIn(getActivity())) {
                Intent intent = new Intent(getActivity(), LoginAccountActivity.class);
                intent.putExtra(
                        "LoginAccountFragment.Login_from",
                        105);
                startActivityForResult(intent, REQUEST_TO_LOGIN, null);
            } else {
                if(System.currentTimeMillis() > cacheExpiry) {
                    fetchCostInfo(RESULT_PURCHASED);
                } else {
                    notifyResult(true);
                }
            }
        }
        firstRun = false;
        super.onStart();
    }

    /**
     * Acts only for a SearchCompanyActivity that is not finishing, and only when the network is
     * up. A logged-in user with an unexpired entitlement gets the page opened directly, with no
     * dialog.
     */
    public static void show2(Activity activity, FragmentManager fm, String companyId, String from){
        if(!Util.isNetworkAvailable(activity)) {
            Toast.makeText(activity, R.string.c_global_toast_network_error, Toast.LENGTH_SHORT).show();
        } else {
            boolean loginRequired = Util.isNotLoggedIn(activity);
            if (activity != null && !activity.isFinishing() && activity instanceof SearchCompanyActivity) {
                SearchCompanyActivity searchActivity = (SearchCompanyActivity) activity;
                CompanySearchResultFragment companyFragment = (CompanySearchResultFragment) searchActivity.getSupportFragmentManager()
                        .findFragmentById(R.id.search_company_fragment_layout);
                if(companyFragment != null && !loginRequired && System.currentTimeMillis() <= cacheExpiry){
                    companyFragment.openCompanyPage(true, companyId, from);
                } else {
                    CostDialogFragment dialog = new CostDialogFragment();
                    Bundle args = new Bundle();
                    args.putString("EXTRA_COMPANYID", companyId);
                    args.putString("EXTRA_FROM", from);
                    dialog.setArguments(args);
                    dialog.show(fm, "SCPCostDialogFragment");
                }
            }
        }

    }

    /**
     * Dismissal errors are only logged, so the result still reaches the search fragment.
     */
    final void notifyResult(boolean isSucceeded){
        if(getDialog() != null){
            try {
                dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(getActivity() instanceof SearchCompanyActivity) {
            SearchCompanyActivity activity = (SearchCompanyActivity) getActivity();
            CompanySearchResultFragment companyFragment = (CompanySearchResultFragment) activity.getSupportFragmentManager()
                    .findFragmentById(R.id.search_company_fragment_layout);
            if (companyFragment != null) {
                companyFragment.openCompanyPage(isSucceeded, companyId, from);
            }

        }
    }

    /**
     *
     * @param what 查询完成后发送给mHandler的消息
     */
    private void fetchCostInfo(int what){
        // The progress dialog is created once and reused across fetches.
        if( progressDialog == null){
            progressDialog = new ProgressDialog2(this.getActivity());
        }
        progressDialog.show();
        new Thread(new CostFetchTask(this, what)).start();
    }

}
