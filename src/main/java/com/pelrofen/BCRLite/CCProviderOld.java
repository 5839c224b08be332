/*
 * Subclasses the shared card-holder provider without changes so it has a class in this package.
 */
package com.pelrofen.BCRLite;

import com.pelrofen.camcard.cardholder.CardHolderProvider;

public class CCProviderOld extends CardHolderProvider {
}
