/*
 * Confirm handler for the exchange-card step: it stores the user's own card id on the fragment,
 * logs the exchange click with the fragment's ecardId, and, unless exchange is blocked, shows the
 * multi-card bottom sheet when the network is available or a long error toast when it is not.
 */
package com.pelrofen.camcard.mycard.fragment;

import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.camcard.multiCards.MultiCardsBottomSheetFragment;
import com.pelrofen.logagent.LogAgent;

class MyCardItemExchangeCallback implements PreOperationDialogFragment.ResultListener {
    final MyCardItemFragment fragment;

    MyCardItemExchangeCallback(MyCardItemFragment f) {
        fragment = f;
    }

    @Override
    public void onConfirm() {
        // contactId is set before any check, so it changes even when the exchange is blocked or
        // the device is offline.
        fragment.contactId = Util.getMyCardId(fragment.getActivity().getApplicationContext());
        LogAgent.action("OS_CH", "click_exchange_card", LogAgent.json().add("ecard_id", fragment.ecardId).get());
        if (!Util.isExchangeBlocked(fragment.getActivity())) {
            if (!Util.isNetworkAvailable(fragment.getActivity())) {
                Util.showToast(fragment.getActivity(),
                        fragment.getActivity().getString(R.string.c_global_toast_network_error), Toast.LENGTH_LONG);
                return;
            }
            DialogFragment dialog = new MultiCardsBottomSheetFragment();
            try {
                // A failed show is only printed, so confirming then ends without a sheet and
                // without an error to the user.
                dialog.show(fragment.getFragmentManager(), "MultiCardsBottomSheetFragment");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCancel() {

    }
}
