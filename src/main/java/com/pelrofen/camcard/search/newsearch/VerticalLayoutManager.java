/*
 * LinearLayoutManager built with orientation 1 (vertical) and no reversed layout, whose
 * canScrollVertically answers true whatever the content size.
 */
package com.pelrofen.camcard.search.newsearch;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

final class VerticalLayoutManager extends LinearLayoutManager {
    VerticalLayoutManager(FragmentActivity activity) {
        super(activity, 1, false);
    }

    @Override
    public final boolean canScrollVertically() {
        return true;
    }
}
