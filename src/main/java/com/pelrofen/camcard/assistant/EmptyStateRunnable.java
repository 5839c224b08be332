/*
 * Hides the fragment when its message list is empty and shows it otherwise; with no fragment
 * manager it does nothing.
 */
package com.pelrofen.camcard.assistant;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

class EmptyStateRunnable implements Runnable {
    final AssistantFragment fragment;

    EmptyStateRunnable(AssistantFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        FragmentManager manager = fragment.getFragmentManager();
        if (fragment.messages.size() == 0 && manager != null) {
            FragmentTransaction t = manager.beginTransaction();
            t.hide(fragment);
            // Allowing state loss lets this run after the host state is saved, where a plain
            // commit would throw.
            t.commitAllowingStateLoss();
        } else if (manager != null) {
            FragmentTransaction t = manager.beginTransaction();
            t.show(fragment);
            t.commitAllowingStateLoss();
        }
    }
}
