/*
 * Fragment that guides the user through paying on a computer. It shows six HTML-formatted
 * instruction steps and an activate button, and it runs verifyTask on a background thread. Results
 * come back through handler, which holds this fragment, as does the button listener. Dialogs are
 * shown by id through showDialog, which remembers the latest dialog so that dismissDialog can
 * close it.
 */
package pelrofen.com.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.pelrofen.BCRLite.R;

public class PayOnPCNativeFragment extends Fragment  {

	private String logTag = "PayOnPCNativeFragment";



	String deviceCode = null;
	private MyDialogFragment dialogFragment;
	private View rootView;
	private Button activateButton = null;
	Activity activity;

	Handler handler = new PayOnPCHandler(this);
	private Runnable verifyTask = new PayOnPCVerifyTask(this);

	/**
	 * Static helper that closes the fragment's current dialog through dismissDialog.
	 */
	static void access$2300(PayOnPCNativeFragment fragment, int id) {
		fragment.dismissDialog();
	}

	/**
	 * Dialog fragment whose content is chosen only from its DIALOG_ID argument, so it can be
	 * rebuilt from its arguments alone.
	 */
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
			// Id 3 gives a failure dialog with try-later and contact buttons, 1 gives a success
			// dialog, and 5 gives a spinner. Any other id falls back to the default DialogFragment
			// dialog.
			switch (id) {
			case 3:
				dialog = new AlertDialog.Builder(getActivity())
						.setTitle(R.string.verify_failure)
						.setMessage(R.string.verify_failure_message)
						.setPositiveButton(R.string.try_later, new PayOnPCNoOpClickListener(this))
						.setNegativeButton(R.string.contact_with_server, new PayOnPCDialogPositiveListener(this))
							.create();
				break;
			case 1:
				// The success dialog is not cancelable, so it closes only through its OK button.
				dialog = new AlertDialog.Builder(getActivity())
						.setTitle(R.string.verify_success)
						.setMessage(R.string.verify_success_msg)
						.setCancelable(false)
							.setPositiveButton(R.string.ok, new PayOnPCDialogOkListener(this))
								.create();
				break;
			case 5:
				ProgressDialog pd = new ProgressDialog(getActivity());
				pd.setMessage(getString(R.string.activating));
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				// Not cancelable: the spinner stays on screen until dismissDialog is called.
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
	 * Each call creates a new dialog fragment and overwrites dialogFragment, so dismissDialog
	 * closes only the most recently shown dialog. Exceptions are printed, not thrown.
	 */
	final void showDialog(int id) {
		try {
			MyDialogFragment df = new MyDialogFragment();
			Bundle args = new Bundle();
			args.putInt("DIALOG_ID", id);
			df.setArguments(args);
			dialogFragment = df;
			// The target fragment lets the dialog and its button listeners reach back to this
			// fragment.
			dialogFragment.setTargetFragment(this, 0);
			dialogFragment.show(getFragmentManager(), logTag);
		} catch (Exception e) {
			e.printStackTrace();
			
		}
	}

	final void dismissDialog() {
		try {
			// If this runs before any showDialog, dialogFragment is null; the resulting exception
			// is caught and only printed.
			dialogFragment.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final void startVerify() {
		// verifyTask runs on a new, named thread on every call, so its work stays off the UI
		// thread.
		new Thread(verifyTask, "Payment Vertify").start();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_pc, null);
		PaymentManager.notifyVerifyStart();

		deviceCode = null;

		((TextView) rootView.findViewById(R.id.step1)).setText(Html.fromHtml(getString(R.string.step_1)));
		((TextView) rootView.findViewById(R.id.step2)).setText(Html.fromHtml(getString(R.string.step_2)));
		((TextView) rootView.findViewById(R.id.step3)).setText(Html.fromHtml(getString(R.string.step3,PaymentUtils.formatSerial(deviceCode))));
		((TextView) rootView.findViewById(R.id.step4)).setText(Html.fromHtml(getString(R.string.step4)));
		((TextView) rootView.findViewById(R.id.step5)).setText(Html.fromHtml(getString(R.string.step5)));
		((TextView) rootView.findViewById(R.id.step6)).setText(Html.fromHtml(getString(R.string.step6)));

		activateButton = (Button) rootView.findViewById(R.id.activate_btn);
		activateButton.setOnClickListener(new PayOnPCActivateClickListener(this));
		
		return rootView;
	}

	
	@Override
	public void onResume() {
		super.onResume();
	}


}
