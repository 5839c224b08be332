package com.pelrofen.camcard.listener;

/** A main screen that wants to hear when the message center's tab bar changes tab. */
public interface MainPageListener {
    void onTabChanged();
}
