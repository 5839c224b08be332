/*
 * A Robolectric test builds a list-mode bottom sheet from a three-item menu in which one item is
 * hidden, lays out its list by hand and taps the second row. It checks three things: only the two
 * visible items are listed, the listener receives the tapped item as an EntryInfo titled Delete,
 * and the sheet has closed.
 */
package app.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import app.capture.model.EntryInfo;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.pelrofen.BCRLite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BottomSheetBuilderTest {

    /** A list sheet shows the menu's visible items; a tap hands the item on and closes the sheet. */
    @Test
    public void aTappedItemIsHandedOnAndTheSheetCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        MenuBuilder menu = new MenuBuilder(activity);
        menu.add(0, 11, 0, "Share");
        // This item is hidden, so it is left out of the list and "Delete" ends up at adapter
        // position 1.
        menu.add(0, 12, 1, "Hidden").setVisible(false);
        menu.add(0, 13, 2, "Delete");
        final List<Object> picked = new ArrayList<>();

        BottomSheetDialog dialog = new BottomSheetBuilder(activity, 0)
                .setMode(BottomSheetBuilder.MODE_LIST)
                .setMenu(menu)
                .setItemListener(picked::add)
                .build();
        dialog.show();
        // Runs the main-thread work posted by show, so the sheet's views exist before they are
        // looked up.
        ShadowLooper.idleMainLooper();

        RecyclerView list = dialog.findViewById(R.id.recyclerView);
        // Measuring and laying out in a 1080 by 1920 box makes the RecyclerView bind its rows, so
        // findViewHolderForAdapterPosition returns a holder instead of null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Lets the work posted by the click, including the dismissal, finish before the checks
        // run.
        ShadowLooper.idleMainLooper();

        assertEquals(1, picked.size());
        assertEquals("Delete", ((EntryInfo) picked.get(0)).getTitle());
        assertFalse(dialog.isShowing());
    }
}
