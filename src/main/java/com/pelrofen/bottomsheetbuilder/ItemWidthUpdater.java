/*
 * Sets grid cell width to a third of the RecyclerView width minus 24dp padding per side, then sets
 * the same adapter again so holders are recreated with it.
 */
package com.pelrofen.bottomsheetbuilder;

import android.content.res.Resources;

import androidx.recyclerview.widget.RecyclerView;

class ItemWidthUpdater implements Runnable {
    final RecyclerView recyclerView;

    ItemWidthUpdater(BottomSheetBuilder owner,
                                     RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void run() {
        BottomSheetItemAdapter adapter = (BottomSheetItemAdapter) recyclerView.getAdapter();
        float paddingDp = 24;
        // densityDpi / 160 is integer division: 480 dpi gives a factor of 3 and 72px of padding,
        // so a 1080px list gives (1080 - 144) / 3 = 312px cells.
        float paddingPx = paddingDp * (Resources.getSystem().getDisplayMetrics().densityDpi / 160);
        adapter.setItemWidth((int) ((recyclerView.getWidth() - paddingPx * 2) / 3));
        recyclerView.setAdapter(adapter);
    }
}
