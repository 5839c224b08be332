/*
 * Declares an empty public class with no fields or methods.
 */
package com.pelrofen.advancedaccount.comparison;

public class Filler {
}
