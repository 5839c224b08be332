/*
 * Empty marker interface; it declares no members for implementers to provide.
 */
package com.pelrofen.camcard.main.interfaces;

public interface CardHolderMarker {
}
