/*
 * Marker type that groups the panel views following Android's Checkable contract, without adding
 * any methods.
 */
package com.pelrofen.camcard.discoverymodule.views;

import android.widget.Checkable;

public interface CheckablePanel extends Checkable {
}
