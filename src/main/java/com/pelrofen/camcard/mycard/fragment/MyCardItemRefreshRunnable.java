/*
 * Runnable that makes its fragment refresh its account state by calling refreshAccountState when
 * run.
 */
package com.pelrofen.camcard.mycard.fragment;

class MyCardItemRefreshRunnable implements Runnable {
    final MyCardItemFragment fragment;

    MyCardItemRefreshRunnable(MyCardItemFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.refreshAccountState();
    }
}
