/*
 * Routes the chosen popup menu action code straight to the fragment's handleMenuItem, so menu
 * handling stays in the fragment.
 */
package com.pelrofen.webview;

import com.pelrofen.menu.PopupMenu;

class MenuItemListener implements PopupMenu.OnMenuItemListener {
    final WebViewFragment fragment;

    MenuItemListener(WebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMenuItemSelected(int action) {
        fragment.handleMenuItem(action);
    }
}
