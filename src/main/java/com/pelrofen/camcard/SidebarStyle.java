package com.pelrofen.camcard;

import com.pelrofen.BCRLite.R;

/**
 * The attributes of SidebarDrawer (res/values/attrs_p1.xml), in index order: side bar, content,
 * expanded.
 */
public final class SidebarStyle {

    public static final int[] SidebarDrawer = R.styleable.SidebarDrawer;
}
