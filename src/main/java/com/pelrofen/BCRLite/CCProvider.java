/*
 * Subclasses the shared card content provider without changes so it has a class in this package.
 */
package com.pelrofen.BCRLite;

import com.pelrofen.camcard.provider.CamCardProvider;

public class CCProvider extends CamCardProvider {
}
