/*
 * Reacts to the outcome of an exchange request dialog by updating the owning ChatsDetailFragment's
 * exchange button and chat log. On success it disables the button and stores two outgoing
 * messages: a local hint, then a card message addressed to the first non-empty id among session,
 * group and channel. On failure it re-enables the button and shows a toast unless iBlocked is set.
 * All state is shared through the fragment's fields.
 */
package com.pelrofen.camcard.chat;

import android.text.TextUtils;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.IdGenerator;
import com.pelrofen.tianshu.imhttp.TextMsg;

import org.json.JSONException;

class ChatExchangeCallback implements ExchangeRequestDialog.ExchangeRequestCallback {
    /**
     * 所在的 fragment
     */
    final ChatsDetailFragment fragment;

    ChatExchangeCallback(ChatsDetailFragment f) {
        this.fragment = f;
    }

    @Override
    public void onExchangeSucceeded(String exchangeSessionId, String exchangeGroupId, String exchangeChanelId, String cardMsgJson) {
        // Both writes need an attached activity, because getString and addChatMessage use it. A
        // result that arrives after the fragment has gone is therefore ignored.
        if (fragment.getActivity() != null && !fragment.isDetached()) {
            // Keeps the button in the same disabled state onExchangeStarted set, so a second
            // request cannot be sent after a success.
            fragment.exchangeButton.setEnabled(false);
            fragment.exchangeButton.setText(R.string.cc_630_group_exchange_btn);
            final String hint = fragment.getString(R.string.c_request_exchange_info_hint);
            // The hint gets its own fresh id and timestamp. Its arguments differ from the card
            // message below only in content, id, time and the ninth argument (-1 here, 0 there).
            ChatHelper.addChatMessage(fragment.getActivity(), fragment.myInfo.getUserId(), fragment.myInfo.getName(), fragment.sessionId, hint, IdGenerator.generate(), 2, System.currentTimeMillis(), -1, true, 1, -1);
            // A JSONException here only drops the card message. The hint row added above stays.
            try {
                // The id and time are generated once and used in both the header and the stored
                // row, so the two agree.
                String messageId = IdGenerator.generate();
                long currentTimeMillis = System.currentTimeMillis();
                final TextMsg textMsg = new TextMsg(cardMsgJson, null, "0");
                // Only the session id is run through getNumericId; group and channel ids are
                // passed as they are. For example, session "" and group "g1" take the second
                // branch. If all three are empty, setHeader is never called and the message is
                // stored without a header.
                if (!TextUtils.isEmpty(exchangeSessionId)) {
                    textMsg.setHeader(ChatHelper.getNumericId(fragment.myInfo.getUserId()), fragment.myInfo.getName(), ChatHelper.getNumericId(exchangeSessionId), fragment.peerInfo.getName(), currentTimeMillis, messageId, fragment.myInfo.getCompany(), fragment.myInfo.getTitle());
                } else if (!TextUtils.isEmpty(exchangeGroupId)) {
                    textMsg.setHeader(ChatHelper.getNumericId(fragment.myInfo.getUserId()), fragment.myInfo.getName(), exchangeGroupId, fragment.peerInfo.getName(), currentTimeMillis, messageId, fragment.myInfo.getCompany(), fragment.myInfo.getTitle());
                } else if (!TextUtils.isEmpty(exchangeChanelId)) {
                    textMsg.setHeader(ChatHelper.getNumericId(fragment.myInfo.getUserId()), fragment.myInfo.getName(), exchangeChanelId, fragment.peerInfo.getName(), currentTimeMillis, messageId, fragment.myInfo.getCompany(), fragment.myInfo.getTitle());
                }
                ChatHelper.addChatMessage(fragment.getActivity(), fragment.myInfo.getUserId(), fragment.myInfo.getName(), fragment.sessionId, textMsg.toJSONObject().toString(), messageId, 2, currentTimeMillis, 0, true, 1, -1);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onExchangeFailed(int errorType, Object response, boolean iBlocked) {
        if (fragment.getActivity() != null) {
            // Restores the send-card label and enables the button so the user can retry.
            fragment.exchangeButton.setEnabled(true);
            fragment.exchangeButton.setText(R.string.c_im_btn_send_card);
            // With iBlocked true the button is still reset, but no toast is shown.
            if (!iBlocked) {
                // Error type 113 gets its own trace event and the block-tips toast. Every other
                // type gets the generic failure toast.
                if (113 == errorType) {
                    LogAgent2.trace(100625);
                    Toast.makeText(fragment.getActivity(), R.string.cc_633_block_tips, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(fragment.getActivity(), R.string.c_im_exchange_requesedc_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onExchangeStarted() {
        // Disables the button while the request is pending. A success leaves it this way; a
        // failure undoes it.
        fragment.exchangeButton.setEnabled(false);
        fragment.exchangeButton.setText(R.string.cc_630_group_exchange_btn);
    }

    /**
     * Denial and cancel leave the button and chat untouched.
     */
    @Override
    public void onRequestDenied() {
    }

    @Override
    public void onCancel() {
    }
}
