/*
 * Declares a public interface with no methods in the log package.
 */
package com.pelrofen.log;

public interface LogObserver {
}
