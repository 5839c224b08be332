/*
 * Wraps the stock linear snap behind a public flag; while the flag is set, every snap target gets
 * a zero distance, so the list stays where scrolling left it.
 */
package com.pelrofen.advancedaccount.widget;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class CardLinearSnapHelper extends LinearSnapHelper {
    // When set, no snap distance is applied
    public boolean snapDisabled = false;

    @Override
    public int[] calculateDistanceToFinalSnap(
            @NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        if (snapDisabled) {
            return new int[]{0, 0};
        }
        return super.calculateDistanceToFinalSnap(layoutManager, targetView);
    }

}
