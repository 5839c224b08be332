/*
 * Turns a send, done or Enter key action in the failed-sync search field into message 5 for the
 * activity's handler and hides the keyboard.
 */
package com.pelrofen.camcard.cloudsync;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.pelrofen.util.PermissionRequester;

class FailEditorActionListener implements TextView.OnEditorActionListener {
    final ThirdPartySyncedFailActivity activity;

    FailEditorActionListener(ThirdPartySyncedFailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // A hardware Enter counts only on its ACTION_DOWN event, so one key press does not send
        // the message again on key up.
        if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE
                || (null != event && KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                && KeyEvent.ACTION_DOWN == event.getAction())) {
            activity.handler.sendEmptyMessage(5);
            PermissionRequester.hideSoftInput(activity);
        }
        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs.
        return false;
    }
}
