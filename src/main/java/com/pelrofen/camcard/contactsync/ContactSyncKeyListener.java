/*
 * On the Enter key it hides the soft keyboard through PermissionRequester and returns true to
 * consume the event. Every other key returns false, so the view handles it as usual.
 */
package com.pelrofen.camcard.contactsync;


import com.pelrofen.util.PermissionRequester;
import android.view.KeyEvent;
import android.view.View;


class ContactSyncKeyListener implements View.OnKeyListener {
    final ContactSyncDetailActivity activity;

    ContactSyncKeyListener(ContactSyncDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        if (keyCode != KeyEvent.KEYCODE_ENTER) {
            return false;
        }

        PermissionRequester.hideSoftInput(activity);
        return true;
    }
}
