/*
 * Last step of the refuse chain, run on the main executor: it closes the confirm dialog through
 * the listener chain. It does nothing if the fragment is null, detached or has no fragment
 * manager.
 */
package com.pelrofen.camcard.gdpr;

class GdprDismissRunnable implements Runnable {
    final GdprLogoutRunnable logoutRunnable;

    GdprDismissRunnable(GdprLogoutRunnable theLogoutRunnable) {
        logoutRunnable = theLogoutRunnable;
    }

    @Override
    public void run() {
        if (logoutRunnable.listener.choiceListener.fragment == null
                || logoutRunnable.listener.choiceListener.fragment.isDetached()
                || logoutRunnable.listener.choiceListener.fragment.getFragmentManager() == null) {
            return;
        }
        logoutRunnable.listener.choiceListener.fragment.dismissAllowingStateLoss();
    }
}
