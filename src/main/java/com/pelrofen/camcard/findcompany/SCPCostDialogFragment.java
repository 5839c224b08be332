/*
 * Drives the paid company-detail flow through a dialog fragment that takes no screen space.
 * showCostDialog opens the result page directly when the user is logged in and the shared deadline
 * has not passed. Otherwise it shows this fragment with the company id and source as arguments. On
 * its first start the fragment either launches login, dismisses itself because access is still
 * valid, or starts request 200. Login and purchase results are stored in pendingResult, which
 * onResume turns into startRequest; that shows a progress dialog and runs CostRequestRunnable on a
 * new thread.
 */
package com.pelrofen.camcard.findcompany;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.Window;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.discoverymodule.DiscoveryApplication;
import com.pelrofen.camcard.discoverymodule.activitys.SearchCompanyActivity;
import com.pelrofen.camcard.discoverymodule.fragments.CompanySearchResultFragment;
import ui.progress.ProgressDialog2;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.enterpriseinfo.EnterpriseInfoApi;
import com.pelrofen.tsapp.LoginAccountActivity;

public class SCPCostDialogFragment extends DialogFragment {
	private String companyId = null;
	private String fromSource = null;
	/**
	 * onStart runs again whenever the fragment returns to view, for example after login, so this
	 * flag limits the branching decision to the first start.
	 */
	private boolean firstStart = true;
	/**
	 * 0 means nothing queued. A stored 200 or 201 is started in onResume, which comes after
	 * onActivityResult, so the progress dialog appears only once the fragment is resumed.
	 */
	private int pendingResult = 0;
	/**
	 * A time in milliseconds compared with System.currentTimeMillis(). It is static, so every
	 * instance shares it. Starting at -1, any current time exceeds it, so the direct-open path
	 * stays closed until something sets it.
	 */
	public static long deadline = -1;
	Handler handler = new CostDialogHandler(this);
	ProgressDialog2 progressDialog = null;

	public static void showCostDialog(Activity activity, FragmentManager fragmentManager, String companyId, String fromSource) {
		// check network before start activity
		if (!Util.isNetworkAvailable((Context) activity)) {
			Toast.makeText(activity, R.string.c_global_toast_network_error, Toast.LENGTH_SHORT).show();
			return;
		}
		boolean notSignin = Util.isNotLoggedIn((Context) activity);
		// Only SearchCompanyActivity is handled; from any other activity the call does nothing.
		if (activity != null && !activity.isFinishing() && activity instanceof SearchCompanyActivity) {
			CompanySearchResultFragment companyFragment = (CompanySearchResultFragment) ((SearchCompanyActivity) activity).getSupportFragmentManager().findFragmentById(R.id.search_company_fragment_layout);
			// The direct path needs all three: the result fragment is present, the user is logged
			// in, and the deadline is not yet passed.
			if (companyFragment != null && !notSignin && System.currentTimeMillis() <= deadline) {
				// 已经登录，并且授权未过期
				LogAgent2.logAction(100605);
				EnterpriseInfoApi urls = EnterpriseInfoApi.getInstance();
				// The base address depends on whether apiEnvironment equals 1. The query carries
				// the company id, the token, the device id and the source.
				String sb = (TianShuAPI.apiEnvironment == 1 ? "https://company-test.example/" : "https://company.example/") +
						"?company_id=" + companyId +
						"&token=" + urls.getToken() +
						"&device_id=" + urls.getDeviceId() +
						"&from=" + fromSource;
				DiscoveryApplication.hostApp.openSearchResult(companyFragment.getActivity(), sb, null);
			} else {
				SCPCostDialogFragment dialogFragment = new SCPCostDialogFragment();
				Bundle args = new Bundle();
				args.putString("EXTRA_COMPANYID", companyId);
				args.putString("EXTRA_FROM", fromSource);
				dialogFragment.setArguments(args);

				dialogFragment.show(fragmentManager, "SCPCostDialogFragment");
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			companyId = args.getString("EXTRA_COMPANYID");
			fromSource = args.getString("EXTRA_FROM");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Being non-cancelable, the dialog ends only through dismissSelf and not through the back
		// key.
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
		if (getDialog() != null) {
			// A zero-sized window keeps the dialog invisible, leaving the fragment only as a host
			// for the login and purchase results.
			getDialog().getWindow().setLayout(0, 0);
		}
		if (pendingResult != 0) {
			startRequest(pendingResult);
			// Cleared right after starting, so the same request is not repeated on the next
			// resume.
			pendingResult = 0;
		}
	}

	@Override
	public void onStart() {
		if (firstStart) {
			firstStart = false;
			if (Util.isNotLoggedIn((Context) getActivity())) {
				Intent i = new Intent(getActivity(), LoginAccountActivity.class);
				i.putExtra("LoginAccountFragment.Login_from", 105);
				// Request code 100 is matched in onActivityResult to tell a login result from a
				// purchase result.
				startActivityForResult(i, 100);
			} else if (System.currentTimeMillis() <= deadline) {
				dismissSelf(true);
			} else {
				startRequest(200);
			}
		}
		super.onStart();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// drop a target fragment that is gone before the state is saved
		Fragment frag = getTargetFragment();
		// A target fragment that is null or detached is cleared before the state is saved.
		if (frag == null || frag.isDetached()) {
			setTargetFragment(null, -1);
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 100) {
				// After a successful login, an expired deadline queues request 200, while a valid
				// one ends the flow.
				if (System.currentTimeMillis() > deadline) {
					pendingResult = 200;
				} else {
					dismissSelf(true);
				}
			} else if (requestCode == 101) {
				pendingResult = 201;
			}
		} else {
			// Any non-OK result, from login or from purchase, ends the flow as a failure.
			dismissSelf(false);
		}
	}

	void startPurchase() {
		// startActivityForResult needs an attached fragment, so calls that arrive after detaching
		// are ignored.
		if (isAdded()) {
			startActivityForResult(new Intent(getActivity(), SCPPurchaseActivity.class), 101);
		}
	}

	private void startRequest(int what) {
		// Created on the first request and reused for later ones.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog2(getActivity());
		}
		progressDialog.show();
		Thread t = new Thread(new CostRequestRunnable(this, what));
		t.start();
	}

	private void dismissSelf(boolean successFlag) {
		if (getDialog() != null) {
			// dismiss can throw if state has already been saved, so the exception is caught and
			// printed instead of crashing.
			try {
				dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (getActivity() instanceof CostDialogHost) {
			getActivity();
		}
	}
}
