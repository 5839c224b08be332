/*
 * Declares an empty package-private class with no members.
 */
package com.pelrofen.camcard.infoflow;

class UnusedPlaceholder {
}
