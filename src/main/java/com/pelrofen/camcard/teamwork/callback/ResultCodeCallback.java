package com.pelrofen.camcard.teamwork.callback;

/** Told a number, e.g. how many cards are selected. */
public interface ResultCodeCallback {

    void onResultCode(int code);
}
