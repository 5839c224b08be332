package com.pelrofen.camcard.cardholder;

import android.preference.PreferenceManager;

import com.pelrofen.view.DrawerListener;

/**
 * Keeps the card list's group sidebar open or closed as the user left it (read in onCreate); a
 * closing sidebar takes its group menu with it.
 */
class SidebarListener implements DrawerListener {
    private final CardHolderList list;

    SidebarListener(CardHolderList list) {
        this.list = list;
    }

    @Override
    public void onDrawerOpened() {
        save(true);
    }

    @Override
    public void onDrawerClosed() {
        if (list.groupPopup != null && list.groupPopup.isShowing()) {
            list.groupPopup.dismiss();
        }
        save(false);
    }

    private void save(boolean visible) {
        PreferenceManager.getDefaultSharedPreferences(list).edit()
                .putBoolean("group_sidebar_visible", visible).commit();
    }
}
