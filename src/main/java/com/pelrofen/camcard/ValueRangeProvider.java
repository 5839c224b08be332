/*
 * Supplies a start value and an end value for a range of integers.
 */
package com.pelrofen.camcard;

public interface ValueRangeProvider{
    int getStartValue();

    int getEndValue();
}
