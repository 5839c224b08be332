/*
 * Passes the item id of the selected menu entry to the fragment's handleMenuClick. The selected
 * object must be a MenuEntry, or the cast throws.
 */
package com.pelrofen.camcard.chat;

import app.capture.ItemSelectListener;
import app.capture.model.MenuEntry;

class NotificationResultCallback implements ItemSelectListener {

    final NotificationFragment fragment;

    NotificationResultCallback(NotificationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(Object object) {
        MenuEntry entry = (MenuEntry) object;
        fragment.handleMenuClick(entry.getItemId());
    }
}
