/*
 * Single-method callback that a caller runs through execute, with no arguments.
 */
package com.pelrofen.util;

public interface Action {
    public void execute();
}
