package com.pelrofen.camcard.assistant;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Space under each message card of the stack, as deep as the stack's 5 dp step between two
 * cards, so the shadow of a card that lies lower in the stack stays visible.
 */
class AssistantItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int step = (int) (view.getResources().getDisplayMetrics().density * 5.0F);
        outRect.set(0, 0, 0, step);
    }
}
