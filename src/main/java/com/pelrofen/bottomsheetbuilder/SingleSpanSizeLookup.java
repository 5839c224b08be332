/*
 * Span lookup that gives each grid position a single span; the owner argument is not kept.
 */
package com.pelrofen.bottomsheetbuilder;

import androidx.recyclerview.widget.GridLayoutManager;

class SingleSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    SingleSpanSizeLookup(BottomSheetBuilder owner) {
    }

    @Override
    public int getSpanSize(int position) {
        return 1;
    }
}
