/*
 * Hides the floating letter preview, toastText, when the side bar reports a letter release. It
 * pairs with ContactSyncSideBarListener, which shows the preview while a letter is touched.
 */
package com.pelrofen.camcard.contactsync;

import android.view.View;

import com.pelrofen.view.SideBar;

class ContactSyncSideBarHideListener implements SideBar.OnLetterReleasedListener {
    final ContactSyncDetailActivity activity;

    ContactSyncSideBarHideListener(ContactSyncDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLetterReleased() {
        activity.toastText.setVisibility(View.GONE);
    }
}
