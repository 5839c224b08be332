/*
 * Runnable whose run does nothing; the fragment passed in is not stored.
 */
package com.pelrofen.camcard.fragment;

class NoopRunnable implements Runnable {
    NoopRunnable(LoginAccountFragment fragment) {
    }

    @Override
    public void run()
    {
    }
}
