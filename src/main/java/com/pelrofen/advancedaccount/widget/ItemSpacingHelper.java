/*
 * Sizes and spaces the cards of a horizontal strip. Each card is as wide as its parent minus two
 * spacing units, and its horizontal margins depend on whether it is the first, last or an inner
 * card.
 */
package com.pelrofen.advancedaccount.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrofen.camcard.Util;

public class ItemSpacingHelper {
    private int spacingDp = 30;

    public void applyItemWidth(ViewGroup parent, View v) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) v.getLayoutParams();
        params.width = parent.getMeasuredWidth() - Util.dip2px(v.getContext(),
                                                                    spacingDp * 2);
        v.setLayoutParams(params);
    }

    public void applyMargins(View itemView, int position, int itemCount) {
        int margin = Util.dip2px(itemView.getContext(), spacingDp);
        int left, right;
        // With a 90px margin, the first card gets 90 on the left, the last gets 90 on the right,
        // and inner cards get 30 on each side; a lone card takes the first branch.
        if (position == 0) {
            left = margin;
            right = 0;
        } else if (position == itemCount - 1) {
            left = 0;
            right = margin;
        } else {
            left = margin / 3;
            right = margin / 3;
        }

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();

        // Params are set only when they change, so a bind does not request a layout every time.
        if (lp.leftMargin != left || lp.topMargin != 0 ||
                lp.rightMargin != right || lp.bottomMargin != 0) {
            lp.setMargins(left, 0, right, 0);
            itemView.setLayoutParams(lp);
        }
    }
}
