package com.pelrofen.view;

/**
 * Told when a SidebarDrawer opens or closes its side bar.
 */
public interface DrawerListener {

    void onDrawerOpened();

    void onDrawerClosed();
}
