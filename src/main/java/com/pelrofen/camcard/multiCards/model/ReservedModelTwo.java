/*
 * Declares an empty class with no fields or methods.
 */
package com.pelrofen.camcard.multiCards.model;

public class ReservedModelTwo {
}
