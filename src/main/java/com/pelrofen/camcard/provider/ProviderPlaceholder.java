/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.pelrofen.camcard.provider;

class ProviderPlaceholder {}
