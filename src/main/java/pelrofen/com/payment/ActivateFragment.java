/*
 * Offers three ways to activate. Online activation runs OnlineActivateThread off the main thread,
 * and that thread reports back through an ActivateHandler bound to this fragment. Manual
 * activation opens a code entry dialog, and the third button opens a feedback email. Every dialog
 * is an ActivateDialog chosen by its "DIALOG_ID" argument. Each is opened with showActivateDialog,
 * closed with dismissActivateDialog and has this fragment as its target so its listeners can reach
 * it. The static deviceId and the activationCode field are read by those listeners and the worker
 * thread.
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
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.pelrofen.BCRLite.R;

public class ActivateFragment extends Fragment implements
		View.OnClickListener {

	private View rootView;

	Activity activity;

	/**
	 * Last code typed into the manual dialog; null until ActivateCodeClickListener sets it.
	 */
	String activationCode = null;

	/**
	 * Static so the dialog, its listeners and the worker thread can read it without a fragment
	 * reference; reset to null each time the view is created.
	 */
	static String deviceId;

	/**
	 * Built while the fragment is constructed, so it delivers on that thread's looper;
	 * OnlineActivateThread posts status codes here from its own thread.
	 */
	Handler handler = new ActivateHandler(this);

	private android.widget.Button onlineButton;

	private android.widget.Button manualButton;

	private android.widget.Button developerButton;

	private ActivateDialog activateDialog;

	@Override
	public void onAttach(Activity activity) {
		// Kept for the toasts in ActivateHandler and the verify call in OnlineActivateThread.
		this.activity = activity;

		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		// Runs on every view creation, including after a configuration change, just before the
		// shared device id is cleared.
		PaymentManager.notifyVerifyStart();

		ActivateFragment.deviceId = null;

		this.rootView = inflater.inflate(R.layout.fragment_activate, null);

		this.onlineButton = (Button) rootView.findViewById(R.id.btn_onlin);

		this.manualButton = (Button) rootView.findViewById(R.id.btn_manual);
		this.developerButton = (Button) rootView
				.findViewById(R.id.btn_repoter_developer);

		this.onlineButton.setOnClickListener(this);

		this.manualButton.setOnClickListener(this);

		this.developerButton.setOnClickListener(this);

		return this.rootView;
	}

	/**
	 * Dispatches by view id. Online activation gets its own thread so the blocking query stays off
	 * the main thread; the manual button opens the code entry dialog (type 1).
	 */
	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.btn_onlin) {
			Thread task = new OnlineActivateThread(this);
			task.start();
		} else if (v.getId() == R.id.btn_manual) {
			showActivateDialog(1);
		} else if (v.getId() == R.id.btn_repoter_developer) {
			String activeCode = this.activationCode;

			PaymentManager.sendFeedbackEmail(this.activity);
		}
	}

	/**
	 * Builds a fresh ActivateDialog per call with the type in its arguments and overwrites
	 * activateDialog, so dismissActivateDialog can only close the most recent one. Any exception
	 * while creating or showing it is printed and dropped.
	 */
	final void showActivateDialog(int type) {
		try {

			ActivateDialog dialog = new ActivateDialog();

			Bundle bundle = new Bundle();

			bundle.putInt("DIALOG_ID", type);

			dialog.setArguments(bundle);

			this.activateDialog = dialog;

			// The target lets onCreateDialog cast getTargetFragment back to ActivateFragment for
			// the type 1 and 6 listeners.
			this.activateDialog.setTargetFragment(this, 0);

			this.activateDialog.show(getFragmentManager(), "ActivateFragment");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes the dialog last shown; if none has been shown yet the null reference throws, and that
	 * is caught and printed.
	 */
	final void dismissActivateDialog() {
		try {
			this.activateDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dialog whose content comes from its "DIALOG_ID" argument. 0 is a non-cancelable spinner, 1
	 * the code entry form, 2 the success notice and 6 the wrong-code notice. Any other id falls
	 * back to the plain DialogFragment dialog.
	 */
	public static class ActivateDialog extends DialogFragment {

		// Static helper method for creating a new instance of this dialog.
		public static ActivateDialog newInstance(int id) {
			ActivateDialog fragment = new ActivateDialog();
			Bundle args = new Bundle();
			args.putInt("DIALOG_ID", id);
			fragment.setArguments(args);
			return fragment;
		}


		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			AlertDialog.Builder builder = new AlertDialog.Builder(
					this.getActivity());

			// Set by showActivateDialog; types 1 and 6 pass it to their button listeners.
			ActivateFragment fragment = (ActivateFragment) this
					.getTargetFragment();

			Bundle bundle = this.getArguments();

			int dialogId = bundle.getInt("DIALOG_ID");

			ProgressDialog progressDialog;

			switch (dialogId) {
			case 0:
				// Type 0 is shown when ActivateHandler gets code 5; it cannot be cancelled by the
				// user and stays until a later status dismisses it.
				progressDialog = new ProgressDialog(this.getActivity());
				progressDialog.setMessage(this
						.getString(R.string.activating));

				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCancelable(false);

				return progressDialog;
			case 1:
				builder.setTitle(this.getString(R.string.input_ac_code));

				LayoutInflater factory = getActivity().getLayoutInflater();
				View textEntryView = factory.inflate(R.layout.input_imei, null);

				EditText activeCodeInput = (EditText) textEntryView
						.findViewById(R.id.ac_input);

				TextView activetationDesc = (TextView) textEntryView
						.findViewById(R.id.ac_desc);
				// The device id is formatted into the description string, which is then rendered
				// as HTML.
				activetationDesc.setText(Html.fromHtml(getString(
						R.string.ac_manu_desc, ActivateFragment.deviceId)));
				builder.setView(textEntryView);

				PaymentManager.showKeyboard(this.getActivity(),
						activeCodeInput);

				// The positive button hands the dialog, the input field and the fragment to
				// ActivateCodeClickListener, which verifies the code.
				builder.setPositiveButton(this
						.getString(R.string.activate),
						new ActivateCodeClickListener(this, activeCodeInput,
								fragment));

				builder.setNegativeButton(this.getString(R.string.cancel),
						null);

				return builder.create();
			case 2:
				// Not cancelable, so the only way out is OK, which sets RESULT_OK and finishes the
				// hosting activity.
				builder.setTitle(R.string.verify_success)
						.setMessage(R.string.verify_success_msg)
						.setCancelable(false)
						.setPositiveButton(R.string.ok,
								new FinishResultClickListener(this));

				return builder.create();

			case 6:

				builder.setTitle(R.string.verify_failure);
				builder.setMessage(R.string.error_ac_code);
				// Try again reopens the entry dialog and the negative button opens a feedback
				// email.
				builder.setPositiveButton(R.string.try_again,
						new TryAgainClickListener(this, fragment));
				builder.setNegativeButton(R.string.contact_with_server,
						new ContactDeveloperClickListener(this, fragment));

				return builder.create();
			}

			return super.onCreateDialog(savedInstanceState);
		}
	}

}
