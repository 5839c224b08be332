/*
 * Try-later button of PayMainActivity's failure dialog; its click does nothing, so pressing it
 * only closes the dialog.
 */
package pelrofen.com.payment;

import android.content.DialogInterface;

class TryLaterClickListener implements DialogInterface.OnClickListener {

	TryLaterClickListener(PayMainActivity activity) {
		super();


	}

	public void onClick(DialogInterface dialog, int which) {


	}

}
