/*
 * Closes the shared PopupMenu's window when a list row is clicked. It then passes the row id, cast
 * to int, to the popup's item listener if one is set. Focusability is turned off after dismissing.
 */
package com.pelrofen.menu;

import android.view.View;
import android.widget.AdapterView;

class DismissOnItemClickListener implements AdapterView.OnItemClickListener {
    final PopupMenu popup;

    DismissOnItemClickListener(PopupMenu popup) {
        this.popup = popup;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {

        if (popup.popupWindow != null && popup.popupWindow.isShowing()) {
            popup.popupWindow.dismiss();
            popup.popupWindow.setFocusable(false);
        }
        onMenuItemClick((int) id);

    }

    private void onMenuItemClick(int id) {
        if (popup.itemClickListener != null) {
            popup.itemClickListener.onMenuItemSelected(id);
        }
    }
}
