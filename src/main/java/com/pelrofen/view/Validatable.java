/*
 * Contract for anything that can report whether its current state is valid.
 */
package com.pelrofen.view;

public interface Validatable
{
    public abstract boolean isValid();
}
