/*
 * Two callbacks that report a completed load or an error.
 */
package com.pelrofen.camcard.listener;

public interface StateListener {

    public void onLoaded();

    public void onError();
}
