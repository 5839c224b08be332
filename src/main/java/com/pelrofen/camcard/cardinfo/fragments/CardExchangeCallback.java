/*
 * Drives the card view's exchange button and related records through the life of an exchange
 * request. Start disables the button. Success records the new connection state and clears
 * assistant entries. Cancel restores the button, and failure shows a toast or a dialog. It reads
 * and writes fields of the owning CardViewFragment directly, so it must run on the UI thread while
 * that fragment's views exist. The context passed in is used only for the connection and assistant
 * updates.
 */
package com.pelrofen.camcard.cardinfo.fragments;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import app.util.AppUtils;
import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.assistant.AssistantUtil;
import com.pelrofen.camcard.chat.ConnectionUtils;
import com.pelrofen.camcard.chat.ExchangeRequestDialog;
import com.pelrofen.camcard.chat.image.GroupHeadUtil;

class CardExchangeCallback implements ExchangeRequestDialog.ExchangeRequestCallback {
    final CardViewFragment fragment;
    final Context context;

    CardExchangeCallback(CardViewFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onExchangeStarted() {
        fragment.exchangeButton.setEnabled(false);
        // In the contact-hint flow the button shows the group-exchange label while the request is
        // pending; otherwise its current text is kept.
        if (fragment.fromContactHint) {
            fragment.exchangeButton.setText(R.string.cc_630_group_exchange_btn);
        }
    }

    @Override
    public void onExchangeSucceeded(String uid, String name, String title, String photo_url) {
        if (fragment.contactItem != null) {
            // Status 2 is written with a null user id. The recommendation is then accepted on a
            // new thread, so that call stays off the UI thread.
            ConnectionUtils.updateConnectionStatus(context, fragment.contactItem.id,
                    null, 2);
            new Thread(new ConnectionNotifyRunnable(this)).start();
        }
        // The contact-hint flow keeps the button disabled and sets scrollState to 1. The normal
        // flow re-enables the button for another send and confirms with a toast.
        if (fragment.fromContactHint) {
            fragment.exchangeButton.setEnabled(false);
            fragment.exchangeButton.setText(R.string.cc_630_group_exchange_btn);
            fragment.scrollState = 1;
        } else {
            fragment.exchangeButton.setEnabled(true);
            AppUtils.showFragmentToast(fragment, R.string.cc656_btn_sent, Toast.LENGTH_SHORT);
        }
        // Reported with connectionItemId and false, unlike the accept path in
        // CardViewActionListener, which passes the contact id and true.
        CardViewFragment.postExchangeResult(fragment, fragment.connectionItemId, false);

        // Assistant entries are removed by the contact's person_id when a contact is known, else
        // by the peer uid; with neither, nothing is deleted.
        if (fragment.contactItem != null) {
            AssistantUtil.deleteByData1(context ,fragment.contactItem.person_id);
        } else if (!TextUtils.isEmpty(uid)) {
            AssistantUtil.deleteByData2(context, uid);
        }
    }

    @Override
    public void onRequestDenied() {
    }

    @Override
    public void onCancel() {
        fragment.exchangeButton.setEnabled(true);
        fragment.exchangeButton.setText(R.string.cc_ecard_send_card);
    }

    @Override
    public void onExchangeFailed(int what, Object data, boolean isHaveEmail) {
        // Nothing is shown once the activity is missing or finishing, since the dialog needs a
        // live window.
        if(fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            fragment.showExchangeFailed();
            // When isHaveEmail is true only showExchangeFailed runs. Otherwise code 113 gets a
            // short toast and every other code gets a titled dialog.
            if(!isHaveEmail){
                if (113 == what) {
                    AppUtils.showFragmentToast(fragment, R.string.cc_633_block_tips, Toast.LENGTH_SHORT);
                } else {
                    String message = fragment.getResources().getString(R.string.c_tips_msg_send_failed);
                    String title = fragment.getResources().getString(R.string.c_im_exchange_requesedc_failed);
                    GroupHeadUtil.showDialog(fragment.getActivity(), message, title);
                }
            }
        }
    }
};
