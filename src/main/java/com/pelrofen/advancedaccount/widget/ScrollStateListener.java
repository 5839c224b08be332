/*
 * Tracks scrolling of the card strip for a CardScaleHelper. Each scroll step adds dx to the
 * helper's running offset, derives the current card, reports changes to the position listener, and
 * rescales the current card and its neighbours vertically. When scrolling stops, snapping is
 * turned off if the strip rests exactly at its first or last card, and it is turned back on in
 * every other state.
 */
package com.pelrofen.advancedaccount.widget;

import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class ScrollStateListener extends RecyclerView.OnScrollListener {
    final CardScaleHelper owner;
    final RecyclerView recyclerView;

    ScrollStateListener(CardScaleHelper owner, RecyclerView recyclerView) {
        this.owner = owner;
        this.recyclerView = recyclerView;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // no snapping while resting at the first or last card
            int childCount = this.recyclerView.getAdapter().getItemCount();
            // With itemWidth 900 and 4 items the last card rests at 900 * 3 = 2700, so an idle
            // offset of 0 or 2700 disables snapping.
            owner.snapHelper.snapDisabled = owner.scrollOffset == 0
                    || owner.scrollOffset == owner.itemWidth * (childCount - 1);
        } else {
            owner.snapHelper.snapDisabled = false;
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dx == 0) {
            return;
        }
        owner.scrollOffset += dx;

        // Widths stay zero until the posted setup task runs, so position tracking waits for it.
        if (owner.itemWidth > 0) {
            int targetPosition;
            if (owner.currentPosition == 0) {
                targetPosition = owner.itemWidth + owner.edgeOffset / 3;
            } else {
                targetPosition = owner.edgeOffset * 2 / 3 + (owner.itemCount - 1) * owner.itemWidth;
            }
            int offset = owner.scrollOffset - targetPosition;
            if (Math.abs(offset) >= 0) {
                // Integer division gives the card whose start has been passed: offset 1850 with
                // itemWidth 900 gives position 2.
                int currPos = owner.scrollOffset / owner.itemWidth;
                if (owner.currentPosition != currPos) {
                    owner.currentPosition = currPos;
                    owner.positionListener.onPositionChanged(owner.currentPosition);
                }
            }
        }

        // 处理切换效果
        int offset;
        if (owner.currentPosition == 0) {
            offset = owner.scrollOffset - owner.currentPosition * owner.itemWidth - owner.edgeOffset / 3;
        } else {
            offset = owner.scrollOffset - owner.currentPosition * owner.itemWidth;
        }
        // Fraction of a card width away from the rest point, floored at 0.0001; offset 450 with
        // itemWidth 900 gives 0.5.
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

        // Neighbours grow from minScale toward 1 as the fraction rises, while the middle card
        // shrinks toward minScale; with minScale 0.75 and fraction 0.5 all three end at 0.875.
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
