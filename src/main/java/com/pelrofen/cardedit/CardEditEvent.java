/*
 * Holds one public boolean flag, set by the constructor and writable afterwards.
 */
package com.pelrofen.cardedit;

public class CardEditEvent {
    public boolean enabled;

    public CardEditEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
