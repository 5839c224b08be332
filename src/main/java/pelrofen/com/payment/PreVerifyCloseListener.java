/*
 * Click listener that finishes the verification activity it was built with when its view is
 * tapped.
 */
package pelrofen.com.payment;

import android.view.View;

class PreVerifyCloseListener implements View.OnClickListener {

	final PreVerifyActivity activity;

	PreVerifyCloseListener(PreVerifyActivity preVerifyActivity) {
		activity = preVerifyActivity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
