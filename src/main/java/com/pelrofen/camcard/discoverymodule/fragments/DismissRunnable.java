/*
 * Calls reloadActivityIfChanged on the fragment, reached through the callback and runnable that
 * created this object.
 */
package com.pelrofen.camcard.discoverymodule.fragments;

class DismissRunnable implements Runnable {
    final DismissOnSuccessCallback owner;

    DismissRunnable(DismissOnSuccessCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.fragment.reloadActivityIfChanged();
    }
}
