/*
 * Empty package-private class with no members or behaviour.
 */
package com.pelrofen.camcard.infoflow;

class Placeholder {
}
