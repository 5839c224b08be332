/*
 * Sizes grid cells to a third of the RecyclerView's width minus the side margins, once the view
 * has been laid out.
 */
package app.capture;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.RecyclerView;

class LayoutWidthUpdater implements Runnable {

    final RecyclerView recyclerView;

    LayoutWidthUpdater(BottomSheetBuilder builder, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void run() {
        final SheetAdapter adapter = (SheetAdapter) recyclerView.getAdapter();
        // three columns, minus a 24dp margin on each side
        final float margin = 24 * (Resources.getSystem().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        // densityDpi / 160 is integer division, so at 480 dpi the margin is 72 px, and a view 1080
        // px wide gives cells of (1080 - 144) / 3 = 312 px.
        final int iw =  (int) ((recyclerView.getWidth() - margin * 2)/ 3);
        adapter.setItemWidth(iw);

        // Setting the same adapter again discards the existing holders, so onCreateViewHolder
        // rebuilds the cells with the new width.
        recyclerView.setAdapter(adapter);
    }
}
