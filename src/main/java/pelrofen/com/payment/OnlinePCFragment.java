/*
 * Shows a product guide page in a JavaScript-enabled WebView and lets the page start activation by
 * calling payment.activate(). That call starts ActivateRunnable on a new thread. Its result codes
 * go to PaymentHandler, which opens and closes ActivateDialogFragment dialogs through showDialog
 * and dismissDialog. A horizontal progress dialog covers page loading until PayWebChromeClient
 * dismisses it.
 */
package pelrofen.com.payment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.pelrofen.BCRLite.R;

public class OnlinePCFragment extends Fragment {

	private WebView webView;
	private String productUrl;

	/**
	 * This is set in onAttach and used by onCreateView for the progress dialog and WebView, so
	 * onCreateView must run after attachment.
	 */
	Activity activity;

	/**
	 * This holds only the most recently shown dialog, and dismissDialog acts on that one.
	 */
	private ActivateDialogFragment dialog;
	ProgressDialog progressDialog;
	Handler handler;
	private Runnable activateTask;
	static String deviceId;
	public static class JsBridge {
		OnlinePCFragment fragment;
		
		public JsBridge(OnlinePCFragment alf)
		{
			this.fragment=alf;
		}
		
		@JavascriptInterface
		public void activate() {
			fragment.startActivate();
		}
	}

	public static class ActivateDialogFragment extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// showDialog always sets this argument. Ids other than 5 and 1 fall back to the base
			// dialog.
			int dialogid = getArguments().getInt("DIALOG_ID");
			switch (dialogid) {
			case 5:
				android.app.ProgressDialog dialog = new ProgressDialog(
						getActivity());
				dialog.setMessage(getString(R.string.activating));
				dialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
				dialog.setCancelable(false);
				return dialog;
			case 1:
				return (new android.app.AlertDialog.Builder(getActivity()))
						.setTitle(R.string.verify_success)
						.setMessage(R.string.verify_success_msg)
						.setCancelable(false)
						.setPositiveButton(R.string.ok,
								new VerifySuccessListener(this)).create();
			default:
				return super.onCreateDialog(savedInstanceState);
			}
		}
	}

	final void dismissDialog() {
		// Errors are caught, including a null field before any dialog has been shown.
		try {
			dialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startActivate() {
		Thread th = new Thread(activateTask, "Payment Vertify");
		th.start();
	}

	final void showDialog(int dialogid) {
		try {
			ActivateDialogFragment dialog = new ActivateDialogFragment();
			Bundle arg = new Bundle();
			arg.putInt("DIALOG_ID", dialogid);
			dialog.setArguments(arg);
			this.dialog = dialog;

			// The target fragment lets the success dialog's listener reach back to this fragment's
			// host activity.
			dialog.setTargetFragment(this, 0);
			dialog.show(getFragmentManager(), "OnlinePCFragment");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public OnlinePCFragment() {
		super();
		// The handler and task are created once per fragment instance and shared by every
		// activation attempt.
		handler = new PaymentHandler(this);
		activateTask = new ActivateRunnable(this);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		PaymentManager.notifyVerifyStart();
		deviceId=null;
		// The product id selects one of three guide page types by substring. If none matches,
		// productUrl stays unset.
		if (!TextUtils.isEmpty(PaymentManager.productId)) {				
			if (PaymentManager.productId.contains("CamCard")) {
				productUrl = "http://shop.example/mobile/guide?type=cc&did="
						+ deviceId + PaymentManager.getNetworkType(getActivity());
			} else if (PaymentManager.productId.contains("CamScanner")) {
				productUrl = "http://shop.example/mobile/guide?type=cs&did="
						+ deviceId + PaymentManager.getNetworkType(getActivity());
			} else if (PaymentManager.productId.contains("CamDict")) {
				productUrl = "http://shop.example/mobile/guide?type=cd&did="
						+ deviceId + PaymentManager.getNetworkType(getActivity());
			}
		} else {
			PaymentManager.logError("OnlinePCFragment",
					(new StringBuilder()).append("getProductUrl  mProductId==null mDeviceId=")
							.append(deviceId).toString());
			Activity activity = getActivity();
			if (activity != null) {
				activity.finish();
			}
		}
		progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage(getString(R.string.a_global_msg_loading));
		progressDialog.show();

		webView = new WebView(activity);
		ViewGroup.LayoutParams layoutparams = new ViewGroup.LayoutParams(-1, -1);
		webView.setLayoutParams(layoutparams);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new JsBridge(this), "payment");
		webView.setWebViewClient(new PayWebViewClient(this));
		webView.setWebChromeClient(new PayWebChromeClient(this));
		webView.loadUrl(productUrl);
		return webView;
	}
	
	@Override
	public void onDestroyView() {
		// Loading stops and the WebView is destroyed before the base teardown, releasing it with
		// the view hierarchy.
		webView.stopLoading();
		webView.destroy();
		super.onDestroyView();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
}
