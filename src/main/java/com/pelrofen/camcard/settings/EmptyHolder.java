/*
 * An empty package-private class with no fields or methods.
 */
package com.pelrofen.camcard.settings;

class EmptyHolder
{
}
