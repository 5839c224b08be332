/*
 * Lays out a RecyclerView of five fixed-size rows with StackLayoutManager and checks that only
 * three become children, each one offset from the previous by a 5 dp step to the right and upward.
 */
package com.pelrofen.camcard.assistant;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StackLayoutManagerTest {

    /** Only the first three messages are laid out, each one 5 dp further right and up. */
    @Test
    public void stacksThreeCardsWithOffset() {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new StackLayoutManager(context));
        list.setAdapter(new FixedAdapter(5));
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 400);

        assertEquals(3, list.getChildCount());
        // The step is 5 dp converted to pixels and truncated to an int. At a density of 2.0 that
        // is 10, so the third card sits 20 px right of and 20 px above the first.
        int step = (int) (context.getResources().getDisplayMetrics().density * 5.0F);
        View front = list.findViewHolderForAdapterPosition(0).itemView;
        View back = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(2 * step, back.getLeft() - front.getLeft());
        assertEquals(-2 * step, back.getTop() - front.getTop());
    }

    /**
     * Each row is a plain 100 x 50 view and needs no binding. Five rows are more than the three
     * the manager lays out.
     */
    static class FixedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final int count;

        FixedAdapter(int count) {
            this.count = count;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = new View(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(100, 50));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }
}
