package com.pelrofen.camcard.cardholder;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pelrofen.camcard.R;

/**
 * The old card view's main-thread messages: the QR export's end (1000 saved, 1001 no card, 1002
 * failed, 1003 too much for a QR code) closes its progress dialog (3) and tells a failure; the
 * delayed front/back switch (1004, 1005) brings the card's buttons and status up to date.
 */
class CardHandler extends Handler {
    private final ViewCard card;

    CardHandler(ViewCard card) {
        this.card = card;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1000:
            case 1001:
            case 1002:
            case 1003:
                card.removeDialog(3);
                if (msg.what == 1003) {
                    Toast.makeText(card, R.string.qrcode_content_too_long, Toast.LENGTH_LONG).show();
                } else if (msg.what != 1000) {
                    Toast.makeText(card, R.string.c_text_qr_share_failed, Toast.LENGTH_LONG).show();
                }
                break;
            case 1004:
            case 1005:
                ViewCard.updateCardViewStatus(card);
                break;
            default:
                break;
        }
    }
}
