/*
 * A Runnable whose run does nothing; its constructor ignores its argument.
 */
package com.pelrofen.camcard.connections;

class NoOpRunnable implements Runnable {
    NoOpRunnable(ContactsLoadCallback outer) {
    }

    @Override
    public void run() {
    }
}
