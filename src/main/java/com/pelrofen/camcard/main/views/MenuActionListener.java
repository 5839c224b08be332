package com.pelrofen.camcard.main.views;

/** Told which button of a double circle menu was tapped: 0 the first, 1 the second. */
public interface MenuActionListener {
    void onMenuClick(int index);
}
