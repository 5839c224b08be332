/*
 * Runnable whose run method does nothing, for callers that require a task object.
 */
package com.pelrofen.camcard.mycard.fragment;

final class EmptyRunnable implements Runnable {
    @Override
    public void run() {}
}
