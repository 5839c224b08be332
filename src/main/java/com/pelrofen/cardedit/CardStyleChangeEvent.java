package com.pelrofen.cardedit;

/**
 * Posted on the event bus when the own card's style has changed; the screens that show the own
 * card reload it.
 */
public class CardStyleChangeEvent {
}
