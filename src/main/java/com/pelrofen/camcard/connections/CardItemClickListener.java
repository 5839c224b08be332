/*
 * Handles a tap on a card row's action. With no network it shows a toast and stops. Otherwise it
 * routes by the activity's loginState: 1 starts account login, 0 starts verify-code login, and any
 * other state opens a pre-operation dialog whose confirm callback acts on the row's item.
 */
package com.pelrofen.camcard.connections;

import android.view.View;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.camcard.connections.entity.ConnectionItem2;
import com.pelrofen.log.LogAgent2;

class CardItemClickListener implements View.OnClickListener {
	final NewCardsActivity activity;

	CardItemClickListener(NewCardsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if(!Util.isNetworkAvailable(activity)) {
			Toast.makeText(activity, R.string.c_global_toast_network_error, Toast.LENGTH_LONG).show();
			return;
		}

		// The row's ConnectionItem2 comes from the view tag, so the tag must be set on the view
		// before it can be clicked.
		final ConnectionItem2 item = (ConnectionItem2) v.getTag();
		if (activity.loginState == 1) {
			LogAgent2.logAction(100750);
			activity.startAccountLogin(13);
		} else if (activity.loginState == 0) {
			LogAgent2.logAction(100750);
			activity.startVerifyCodeLogin();
		} else {
			PreOperationDialogFragment fragment =
					PreOperationDialogFragment.newInstance(new ConfirmedOperationCallback(this, item));
			fragment.setImActionId(3);
			fragment.setFromType(4);
			try {
				fragment.show(activity.getSupportFragmentManager(), "NewCardsActivity_preoperation");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
