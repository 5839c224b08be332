/*
 * Keeps the fragment so that each click on the bound view calls its startVerify; the click does
 * nothing else.
 */
package pelrofen.com.payment;

import android.view.View;

/**
 * The activate button: starts the online verification.
 */
class PayOnPCActivateClickListener implements View.OnClickListener {

	final PayOnPCNativeFragment fragment;

	PayOnPCActivateClickListener(PayOnPCNativeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.startVerify();
	}
}
