package pelrofen.com.payment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;

public class ActivateFragment$MyDialogFragment extends DialogFragment {

	// Static helper method for creating a new instance of this dialog.
	public static ActivateFragment$MyDialogFragment newInstance(int id) {
		ActivateFragment$MyDialogFragment fragment =
				new ActivateFragment$MyDialogFragment();
		Bundle args = new Bundle();
		args.putInt("DIALOG_ID", id);
		fragment.setArguments(args);

		return fragment;
	}

	// This is where we construct the dialog.
	@Override public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final ActivateFragment fragment = (ActivateFragment) getTargetFragment();
		Dialog dlg = null;
		switch(getArguments().getInt("DIALOG_ID")) {
			case 0 : {
				ProgressDialog progressDialog = new ProgressDialog(getActivity());
				progressDialog.setMessage(getString(R.string.activating));
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCancelable(false);
				dlg = progressDialog;
			}
			break;
			case 1: {
				builder.setTitle(getString(R.string.input_ac_code));
				LayoutInflater inflater = getActivity().getLayoutInflater();
				View dialogView = inflater.inflate(R.layout.input_imei, null);
				final EditText edit = (EditText) dialogView.findViewById(R.id.ac_input);
				TextView descView = (TextView) dialogView.findViewById(R.id.ac_desc);
				descView.setText(Html.fromHtml(getString(R.string.ac_manu_desc, ActivateFragment.deviceId)));
				builder.setView(dialogView);
				PaymentUtil.showKeyboard(getActivity(), edit);
				builder.setPositiveButton(getString(R.string.activate),
						new ActivateCodeInputListener(this, edit, fragment));
				builder.setNegativeButton(getString(R.string.cancel), null);
				dlg = builder.create();
			}
			break;
			case 2: {
				builder.setTitle(R.string.verify_success).setMessage(R.string.verify_success_msg)
						.setCancelable(false)
						.setPositiveButton(R.string.ok, new ActivateSuccessOkListener(this));
				dlg = builder.create();
			}
			break;
			case 6: {
				builder.setTitle(R.string.verify_failure);
				builder.setMessage(R.string.error_ac_code);
				builder.setPositiveButton(R.string.try_again,
						new ActivateTryAgainListener(this, fragment)
				);
				builder.setNegativeButton(R.string.contact_with_server,
						new ActivateContactServerListener(this, fragment));
				dlg = builder.create();
			}
			break;
			default:
				dlg = super.onCreateDialog(savedInstanceState);
				break;
		}

		return dlg;
	}

}
