package com.pelrofen.webview;

import com.pelrofen.menu.MenuPopup;

class MenuItemListener implements MenuPopup.OnMenuItemListener {
    final WebViewFragment fragment;

    MenuItemListener(WebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMenuItemSelected(int action) {
        fragment.handleMenuItem(action);
    }
}
