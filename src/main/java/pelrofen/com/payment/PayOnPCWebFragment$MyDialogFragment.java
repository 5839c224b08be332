package pelrofen.com.payment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.pelrofen.BCRLite.R;

public class PayOnPCWebFragment$MyDialogFragment extends DialogFragment {

	// Static helper method for creating a new instance of this dialog.
	public static PayOnPCWebFragment$MyDialogFragment newInstance(int id) {
		PayOnPCWebFragment$MyDialogFragment fragment =
				new PayOnPCWebFragment$MyDialogFragment();
		Bundle args = new Bundle();
		args.putInt("DIALOG_ID", id);
		fragment.setArguments(args);

		return fragment;
	}

	// This is where we construct the dialog.
	@Override public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dlg = null;
		switch(getArguments().getInt("DIALOG_ID")) {
			case 1: {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.verify_success).setMessage(R.string.verify_success_msg)
						.setCancelable(false)
						.setPositiveButton(R.string.ok, new PCWebOkListener(this));
				dlg = builder.create();
			}
			break;

			case 5: {
				ProgressDialog progressDialog = new ProgressDialog(getActivity());
				progressDialog.setMessage(getString(R.string.activating));
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCancelable(false);
				dlg = progressDialog;
			}
			break;

			default:
				dlg = super.onCreateDialog(savedInstanceState);
				break;
		}

		return dlg;
	}

}
