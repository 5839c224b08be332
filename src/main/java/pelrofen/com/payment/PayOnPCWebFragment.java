/*
 * Fragment that shows the payment guide page for the current product in a WebView and lets that
 * page start activation. The page calls payment.activate() from JavaScript, which runs
 * ActivateOnlineTask on a background thread. Progress and results reach the UI through handler and
 * through the dialogs shown with showDialog, which remembers the latest dialog for dismissDialog.
 * onCreateView builds the page address and the WebView, and onDestroyView tears the WebView down.
 */
package pelrofen.com.payment;

import android.app.Activity;
import android.app.AlertDialog;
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

public class PayOnPCWebFragment extends Fragment {


	private WebView webView;

	private MyDialogFragment dialogFragment;
	private String productUrl;
	Activity activity;
	/**
	 * Static, so one value is shared by every instance; onCreateView resets it to null each time
	 * the view is built.
	 */
	static String deviceId;
	/**
	 * The loading dialog is opened in onCreateView, and nothing in this class dismisses it.
	 */
	ProgressDialog progressDialog;

	Handler handler = new PayOnPCWebHandler(this);

	private Runnable verifyTask = new ActivateOnlineTask(this);


	public static class MyDialogFragment extends DialogFragment {

		// Static helper method for creating a new instance of this dialog.
		public static MyDialogFragment newInstance(int id) {
			MyDialogFragment fragment = new MyDialogFragment();
			Bundle args = new Bundle();
			args.putInt("DIALOG_ID", id);
			fragment.setArguments(args);
			return fragment;
		}


		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Dialog dialog;
			int id = getArguments().getInt("DIALOG_ID");
			// Only id 1 (a non-cancelable success dialog) and id 5 (a non-cancelable spinner) have
			// their own dialogs here; any other id gets the default dialog.
			switch (id) {
			case 1:
				dialog = new AlertDialog.Builder(getActivity())
						.setTitle(R.string.verify_success)
						.setMessage(R.string.verify_success_msg)
						.setCancelable(false)
						.setPositiveButton(R.string.ok, new PayOnPCFinishClickListener(this))
						.create();
				break;
			case 5:
				ProgressDialog pd = new ProgressDialog(getActivity());
				pd.setMessage(getString(R.string.activating));
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pd.setCancelable(false);
				dialog = pd;
				break;
			default:
				dialog = super.onCreateDialog(savedInstanceState);
			}
			return dialog;
		}

	}

	/**
	 * Creates a fresh dialog fragment for the id on each call and overwrites dialogFragment, so
	 * dismissDialog closes only the latest dialog. Failures are printed, not thrown.
	 */
	final void showDialog(int id) {
		try {
			MyDialogFragment df = new MyDialogFragment();
			Bundle args = new Bundle();
			args.putInt("DIALOG_ID", id);
			df.setArguments(args);
			dialogFragment = df;
			dialogFragment.setTargetFragment(this, 0);

			dialogFragment.show(getFragmentManager(), "OnlinePCFragment");
		} catch (Exception e) {
			e.printStackTrace();
			
		}
	}

	final void dismissDialog() {
		try {
			dialogFragment.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startVerify() {
		new Thread(verifyTask, "Payment Vertify").start();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		
		PaymentManager.notifyVerifyStart();
		deviceId = null;

		// The product id picks the guide page by substring match, checked in order. If none
		// matches, productUrl keeps its previous value, which is null on first creation.
		if (!TextUtils.isEmpty(PaymentManager.productId)) {
			if (PaymentManager.productId.contains("CamCard")) {
				productUrl = new StringBuilder().append("http://store.vendor.example/mobile/guide?type=cc&did=").append(deviceId).append(PaymentManager.getNetworkType(getActivity())).toString();
			} else if (PaymentManager.productId.contains("CamScanner")) {
				productUrl = new StringBuilder().append("http://store.vendor.example/mobile/guide?type=cs&did=").append(deviceId).append(PaymentManager.getNetworkType(getActivity())).toString();
			} else if (PaymentManager.productId.contains("CamDict")) {
				productUrl = new StringBuilder().append("http://store.vendor.example/mobile/guide?type=cd&did=").append(deviceId).append(PaymentManager.getNetworkType(getActivity())).toString();
			} 
		} else {
			// With no product id, the error is logged and the host activity, if still attached, is
			// asked to finish.
			PaymentManager.logError("OnlinePCFragment", "getProductUrl  mProductId==null mDeviceId="+deviceId);
			Activity ac = getActivity();
			if (ac != null) ac.finish();
		}

	progressDialog = new ProgressDialog(activity);
	progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	progressDialog.setMessage(getString(R.string.a_global_msg_loading));
	progressDialog.show();
	webView = new WebView(activity);
	// -1 is ViewGroup.LayoutParams.MATCH_PARENT for both width and height, so the WebView fills
	// its container.
	webView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
	// JavaScript must be enabled for page scripts to call the bridge that is added next.
	webView.getSettings().setJavaScriptEnabled(true);
	// Exposes a PayOnPCJsInterface instance to page scripts as the global object named payment.
	webView.addJavascriptInterface(new PayOnPCJsInterface(this), "payment");
	webView.setWebViewClient(new OnlinePCWebViewClient(this));
	webView.setWebChromeClient(new WebProgressChromeClient(this));
	webView.loadUrl(productUrl);
	return webView;


	}

	@Override
	public void onDestroyView() {
		// Loading is stopped and the WebView destroyed before super.onDestroyView, so the WebView
		// is released together with the view it was returned as.
		webView.stopLoading();
		webView.destroy();
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Static helper that closes the current dialog through dismissDialog.
	 */
	static void access$3200(PayOnPCWebFragment fragment, int id) {
		fragment.dismissDialog();
	}


	/**
	 * Bridge object that page scripts call into. Because it is nested and holds the fragment,
	 * activate can reach the private startVerify.
	 */
	public static class PayOnPCJsInterface {
		PayOnPCWebFragment fragment;
		public PayOnPCJsInterface(PayOnPCWebFragment fragment){
			this.fragment = fragment;
		}

		@SuppressWarnings("unused")
		@JavascriptInterface
		public void activate() {
			this.fragment.startVerify();
		}
	}
}
