package com.pelrofen.camcard.cardholder;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;

/**
 * The card list's worker messages, run on the main thread: 1000 export progress (100 is done),
 * 1001 nothing to make a QR code of, 1002 the QR code failed, 1003 the card is too long for a QR
 * code, 1004 delete progress (100 is done), 1005 the export failed, 1007 cards removed from a
 * group so far. The progress goes to the progress dialog being shown (see onPrepareDialog).
 */
class MessageHandler extends Handler {
    private final CardHolderList list;

    MessageHandler(CardHolderList list) {
        this.list = list;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1000:
                setProgress(msg.arg1);
                if (msg.arg1 >= 100) {
                    list.removeDialog(10);
                    list.removeDialog(14);
                    Toast.makeText(list, R.string.export_finish, Toast.LENGTH_SHORT).show();
                }
                break;
            case 1001:
            case 1002:
                list.removeDialog(10);
                Toast.makeText(list, R.string.c_text_qr_share_failed, Toast.LENGTH_SHORT).show();
                break;
            case 1003:
                list.removeDialog(10);
                Toast.makeText(list, R.string.qrcode_content_too_long, Toast.LENGTH_SHORT).show();
                break;
            case 1004:
                setProgress(msg.arg1);
                if (msg.arg1 >= 100) {
                    list.removeDialog(13);
                    list.refreshCardList();
                }
                break;
            case 1005:
                list.removeDialog(14);
                Toast.makeText(list, R.string.export_db_failed, Toast.LENGTH_SHORT).show();
                break;
            case 1007:
                setProgress(msg.arg1);
                break;
            default:
                break;
        }
    }

    private void setProgress(int progress) {
        if (list.progressDialog != null) {
            list.progressDialog.setProgress(progress);
        }
    }
}
