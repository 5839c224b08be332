package pelrofen.com.payment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.pelrofen.BCRLite.R;

public class PayOnMobileFragment$MyDialogFragment extends DialogFragment {

	// Static helper method for creating a new instance of this dialog.
	public static PayOnMobileFragment$MyDialogFragment newInstance(int id) {
		PayOnMobileFragment$MyDialogFragment fragment =
				new PayOnMobileFragment$MyDialogFragment();
		Bundle args = new Bundle();
		args.putInt("DIALOG_ID", id);
		fragment.setArguments(args);

		return fragment;
	}

	// This is where we construct the dialog.
	@Override public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dlg = null;
		switch(getArguments().getInt("DIALOG_ID")) {
			case 100: {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.verify_success).setMessage(R.string.verify_success_msg)
						.setPositiveButton(R.string.ok, new MobileSuccessOkListener(this));
				dlg = builder.create();
			}
			break;

			case 101: {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.verify_failure).setMessage(R.string.verify_failure_message)
						.setPositiveButton(R.string.try_later, new MobileTryLaterListener(this))
						.setNegativeButton(R.string.contact_with_server, new MobileContactServerListener(this));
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
