package com.pelrofen.camcard.mycard;

/**
 * The picture requests of one screen to CardImageLoader. Each request takes a ticket; only the
 * newest ticket's picture is delivered, so swiping quickly through cards draws just the card that
 * ends up shown.
 */
public class LoadQueue {
    private int lastTicket;

    synchronized int next() {
        return ++lastTicket;
    }

    synchronized boolean isLatest(int ticket) {
        return ticket == lastTicket;
    }
}
