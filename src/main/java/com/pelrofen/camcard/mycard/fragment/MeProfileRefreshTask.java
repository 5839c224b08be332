/*
 * Runnable that reloads its fragment's card data by calling loadCardData when run.
 */
package com.pelrofen.camcard.mycard.fragment;

class MeProfileRefreshTask implements Runnable {
    final MeProfileFragment fragment;

    MeProfileRefreshTask(MeProfileFragment me) {
        fragment = me;
    }

    @Override
    public void run() {
        fragment.loadCardData();
    }
};
