package com.pelrofen.cardedit;

import android.widget.LinearLayout;

/**
 * Posted to the fields fragment's scroll view: scrolls so that the given field layout is at the
 * top of the visible area.
 */
final class LayoutScrollRunnable implements Runnable {
    final CardFieldsEditFragment fragment;
    final LinearLayout layout;

    LayoutScrollRunnable(CardFieldsEditFragment fragment, LinearLayout layout) {
        this.fragment = fragment;
        this.layout = layout;
    }

    @Override
    public final void run() {
        fragment.scrollRoot.smoothScrollTo(0, layout.getTop());
    }
}
