/*
 * Runs once the RecyclerView has been laid out. It stores the strip width, edge offset and card
 * width on the owning helper, starts a smooth scroll to the helper's current position, and then
 * applies the same vertical scaling the scroll listener uses, based on the current offset.
 */
package com.pelrofen.advancedaccount.widget;

import android.util.Log;
import android.view.View;

import com.pelrofen.camcard.Util;

class SnapSetupRunnable implements Runnable {
    final CardScaleHelper owner;

    SnapSetupRunnable(CardScaleHelper owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.recyclerWidth = owner.recyclerView.getWidth();

        owner.edgeOffset = Util.dip2px(owner.context, owner.spacingDp);

        // Card width matches ItemSpacingHelper.applyItemWidth: if the converted spacing is 90px, a
        // 1080px strip gives 900px cards.
        owner.itemWidth = owner.recyclerWidth -
                Util.dip2px(owner.context, owner.spacingDp * 2);

        // The smooth scroll only starts here, so scrollOffset still holds its earlier value when
        // the scaling below is computed; the scroll listener updates it as the scroll proceeds.
        owner.recyclerView.smoothScrollToPosition(owner.currentPosition);

        int offset;
        if (owner.currentPosition == 0) {
            offset = owner.scrollOffset - owner.currentPosition * owner.itemWidth - owner.edgeOffset / 3;
        } else {
            offset = owner.scrollOffset -
                    owner.currentPosition * owner.itemWidth;
        }
        float scale = (float) Math.max((Math.abs(offset) * 1.0) / owner.itemWidth, 0.0001);
        View left = null, mid = null, right = null;
        if (owner.currentPosition > 0) {
            left = owner.recyclerView.getLayoutManager().
                    findViewByPosition(owner.currentPosition - 1);
        }
        mid = owner.recyclerView.getLayoutManager().
                findViewByPosition(owner.currentPosition);
        if (owner.currentPosition < owner.recyclerView.getAdapter().getItemCount() - 1) {
            right = owner.recyclerView.getLayoutManager().
                    findViewByPosition(owner.currentPosition + 1);
        }
        if (left != null) {
            left.setScaleY(owner.minScale + (1f - owner.minScale) * scale);
        }
        if (mid != null) {
            Log.e("JORDAN", "" + ((owner.minScale - 1f) * scale + 1f) +
                    " offset:" + offset);
            mid.setScaleY((owner.minScale - 1f) * scale + 1f);
        }
        if (right != null) {
            right.setScaleY(owner.minScale + (1f - owner.minScale) * scale);
        }
    }
}
