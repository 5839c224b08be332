package com.pelrofen.camera;

/**
 * Empty marker interface; it declares no methods for implementers to provide.
 */
public interface FocusListener {
}
