/*
 * Lays out at most the first three adapter items as a pile in a RecyclerView that cannot scroll
 * either way. Each item further back is measured narrower and shifted right and up by a
 * density-scaled step. Views are added from the back item to position 0, so position 0 is drawn
 * last and sits on top. Every layout pass scraps and re-adds the views.
 */
package com.pelrofen.camcard.assistant;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrofen.camcard.Util;

public class StackLayoutManager extends RecyclerView.LayoutManager {

    Context context;

    public StackLayoutManager(Context context) {
        this.context = context;
    }

    /** The card holder's header gives the stack no height of its own: it takes its cards' height. */
    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public boolean canScrollHorizontally() {
        return false;
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // All views are scrapped first so each pass rebuilds the pile from the recycler.
        detachAndScrapAttachedViews(recycler);

        // This is the highest position drawn. With 1 item it is 0, and with 5 items 4 is capped to
        // 2, giving three views. With 0 items it is -1, and the loop adds nothing.
        int startCount = getItemCount() - 1;

        if (startCount > 1) {
            startCount = 2;
        }
        //偏移量
        float offset = (int) (context.getResources().getDisplayMetrics().density * 5.0F);
        for (int position = startCount; position >= 0; position--) {

            View itemView = recycler.getViewForPosition(position);

            // For example, with a 10 px step, position 2 is offset by 20 px.
            int offsetDis = (int) (offset * position);

            addView(itemView);

            // The used width is twice the offset, so a card 20 px back is measured 40 px narrower,
            // centred under the cards in front.
            measureChildWithMargins(itemView, offsetDis * 2, 0);

            int deviated = getDecoratedMeasuredWidth(itemView);
            int heightAddition = getDecoratedMeasuredHeight(itemView);

            // Each position shifts right and up by its offset from the left and top padding, inside
            // its margins.
            int left = getPaddingLeft() + offsetDis;
            int top = (getPaddingTop() - offsetDis);
            int right = left + deviated;
            int bottom = top + heightAddition;

            RecyclerView.LayoutParams entity = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            Util.d("StackLM", "xxxxy hell index" + position + " layout(" + (left + entity.leftMargin) + "," + (top + entity.topMargin) + "," + (right - entity.rightMargin) + "," + (bottom - entity.bottomMargin));

            layoutDecorated(itemView, left + entity.leftMargin, top + entity.topMargin, right + entity.leftMargin, bottom + entity.topMargin);
        }
    }


}
