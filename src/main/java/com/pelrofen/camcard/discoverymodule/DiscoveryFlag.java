/*
 * Empty interface with no methods, usable only as a marker type.
 */
package com.pelrofen.camcard.discoverymodule;

public interface DiscoveryFlag {
}
