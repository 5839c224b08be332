package com.pelrofen.camcard.mycard.fragment;

import android.content.Intent;
import android.net.Uri;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.capture.PreOperationDialogFragment;

/**
 * A send-my-card button once its login and own-card step is done: the QR card opens, or the card's
 * text with its share link goes out by SMS or mail, or the link is shared; the text and link are
 * made off the main thread (the link may be asked from the server).
 */
class ShareResultListener implements PreOperationDialogFragment.ResultListener {
    final SendMyCardFragment fragment;
    final int id;

    ShareResultListener(SendMyCardFragment fragment, int id) {
        this.fragment = fragment;
        this.id = id;
    }

    @Override
    public void onConfirm() {
        if (fragment.getActivity() == null) {
            return;
        }
        if (id == R.id.iv_share_qrcode) {
            SendMyCardFragment.showQrCodeCard(fragment);
            return;
        }
        final android.content.Context context = fragment.getActivity().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (id == R.id.iv_share_more) {
                    SendMyCardFragment.shareCardLink(fragment);
                    return;
                }
                String text = SendMyCardFragment.composeShareText(fragment, context, fragment.contactId);
                final Intent intent;
                if (id == R.id.iv_share_sms) {
                    intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                    intent.putExtra("sms_body", text);
                } else {
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("message/rfc822");
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                }
                if (fragment.getActivity() != null) {
                    fragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                fragment.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onCancel() {
    }
}
