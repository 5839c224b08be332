/*
 * Applies the result of an exchange task on the handler. Code 0 removes the message from the
 * fragment under the captured name. Any other code puts the agree label back on the button and
 * enables it, if the button still carries this message, and shows a save-failure toast.
 */
package com.pelrofen.camcard.assistant;

import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;

class ResultRunnable implements Runnable {
    final ExchangeResultCallback callback;
    final int code;

    ResultRunnable(ExchangeResultCallback callback, int code) {
        this.callback = callback;
        this.code = code;
    }

    @Override
    public void run() {
        if (code == 0) {
            callback.fragment.removeMessage(callback.message, callback.name);
        } else {//失败
            View view = callback.view;
            if (view instanceof Button) {
                Object result = view.getTag(view.getId());
                if (result == callback.message) {
                    Button button = (Button) view;
                    button.setText(R.string.c_text_exchange_agree);
                    view.setEnabled(true);
                }
            }
            Toast.makeText(callback.context.getApplicationContext(),
                    R.string.cc_ecard_save_card_fail, Toast.LENGTH_SHORT).show();
        }
    }
}
