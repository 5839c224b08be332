/*
 * Runnable that ThirdPartyLoginHandler posts to the UI thread to hide the fragment's soft
 * keyboard.
 */
package com.pelrofen.camcard.login;

class DismissProgressTask implements Runnable {
    final ThirdPartyLoginHandler parent;

    DismissProgressTask(ThirdPartyLoginHandler parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.fragment.hideKeyboard();
    }
}
