/*
 * Gives every grid position a span of one column, whatever the position.
 */
package app.capture;

import androidx.recyclerview.widget.GridLayoutManager;

class GridSpanLookup extends GridLayoutManager.SpanSizeLookup {
    GridSpanLookup(BottomSheetBuilder builder) {}

    @Override
    public int getSpanSize(int position) {
        return 1;
    }
}
