package com.pelrofen.camcard.capture;

import android.os.Handler;
import android.os.Message;

/**
 * The QR preview's UI thread side: a decode request arms the one-shot slot, so that the next
 * preview frame goes to the decode thread; a decode result goes to handleDecodedText.
 */
class QrPreviewUiHandler extends Handler {
    final QrPreviewFragment fragment;

    QrPreviewUiHandler(QrPreviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == QrPreviewFragment.MSG_UI_DO_DECODE) {
            if (fragment.decodeThread != null) {
                fragment.decodeHandler = fragment.decodeThread.getHandler();
            }
        } else if (msg.what == QrPreviewFragment.MSG_DECODE_RAW_RESULT) {
            fragment.handleDecodedText((String) msg.obj);
        }
    }
}
