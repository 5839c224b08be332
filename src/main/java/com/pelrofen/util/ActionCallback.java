package com.pelrofen.util;

/** Told when an action that was asked for has been done. */
public interface ActionCallback {
    void onAction();
}
