/*
 * Confirm handler that runs the action of the panel the user tapped: share card, QR code card, or
 * card exchange. Each branch first logs an event; the share and QR branches also report an event
 * code through ShareUtil. The exchange branch matches MyCardItemExchangeCallback: a blocked
 * exchange does nothing, no network shows a long toast, otherwise the multi-card bottom sheet
 * opens.
 */
package com.pelrofen.camcard.mycard.fragment;

import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.camcard.multiCards.MultiCardsBottomSheetFragment;
import com.pelrofen.isshare.ShareUtil;
import com.pelrofen.logagent.LogAgent;

class MyCardItemShareCallback implements PreOperationDialogFragment.ResultListener {
    final int panelId;
    final MyCardItemFragment fragment;

    MyCardItemShareCallback(MyCardItemFragment fragment, int panelId) {
        this.fragment = fragment;
        this.panelId = panelId;
    }

    @Override
    public void onConfirm() {
        // Stored for every panel id, including one that matches no branch below.
        fragment.contactId = Util.getMyCardId(fragment.getActivity().getApplicationContext());
        if (panelId == R.id.share_card_panel) {
            LogAgent.action("OS_CH", "click_send_my_card", LogAgent.json()
                    .add("ecard_id", Util.getEcardId(fragment.getActivity())).get());
            ShareUtil.reportEvent(fragment.getActivity(), 110025);
            // shareCard is static and takes the fragment, so the share flow works on this
            // fragment's state.
            MyCardItemFragment.shareCard(fragment);
            Util.d("SendMyCardFragment", "通过更多分享自己的名片");
        } else if (panelId == R.id.card_code_panel) {
            LogAgent.action("OS_CH", "MyCard_ShareCard_QRCode", null);
            ShareUtil.reportEvent(fragment.getActivity(), 110021);
            fragment.openQrCodeCard();
        } else if (panelId == R.id.switch_card_panel) {
            LogAgent.action("OS_CH", "click_exchange_card", LogAgent.json()
                    .add("ecard_id", fragment.ecardId).get());
            if (!Util.isExchangeBlocked(fragment.getActivity())) {
                if (!Util.isNetworkAvailable(fragment.getActivity())) {
                    Util.showToast(fragment.getActivity(), fragment.getActivity().getString(R.string.c_global_toast_network_error),
                            Toast.LENGTH_LONG);
                    return;
                }
                DialogFragment dialog = new MultiCardsBottomSheetFragment();
                try {
                    // A failed show is only printed, so the confirm ends quietly.
                    dialog.show(fragment.getFragmentManager(), "MultiCardsBottomSheetFragment");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCancel() {

    }
}
