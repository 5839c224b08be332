package com.pelrofen.advancedaccount.privilege;

/**
 * A pair of resource ids: a privilege's picture (first) and its text (second).
 */
public class IntPair {
    public final int first;
    public final int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
