/*
 * Checks that the group-picker adapter binds each row from a GroupData entry. Each row shows the
 * name followed by the count in parentheses, the current filter text is coloured inside that name,
 * and the checkbox follows the entry's checked state. Every row but the last shows its bottom
 * divider. One adapter serves both getView calls, so the second call, given the first row as its
 * recycled view, must rebind it fully.
 */
package com.pelrofen.camcard.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;


import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.entity.GroupData;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Choosing a group: each row reads "name(count)", the typed text is marked, "MyCards" is localized. */
@RunWith(RobolectricTestRunner.class)
public class GroupListAdapterTest {

    @Test
    public void rowsShowNameAndCountAndMarkTheFilter() {
        Context context = RuntimeEnvironment.getApplication();
        GroupData work = new GroupData(1, "Work", 3);
        work.setChecked(true);
        GroupListAdapter adapter = new GroupListAdapter(context,
                Arrays.asList(work, new GroupData(2, " MyCards ", 5)), true);
        // The filter "or" occurs once in "Work(3)", starting at index 1 (W=0, o=1, r=2), so
        // exactly one coloured span is expected there.
        adapter.setFilterText("or");
        FrameLayout parent = new FrameLayout(context);

        View first = adapter.getView(0, null, parent);
        TextView name = (TextView) first.findViewById(android.R.id.text1);
        assertEquals("Work(3)", name.getText().toString());
        // Range 0..7 covers all seven characters of "Work(3)", so any span the adapter set
        // anywhere in the name is found.
        ForegroundColorSpan[] marks = ((Spanned) name.getText()).getSpans(0, 7, ForegroundColorSpan.class);
        assertEquals(1, marks.length);
        assertEquals(1, ((Spanned) name.getText()).getSpanStart(marks[0]));
        assertTrue(((CheckBox) first.findViewById(R.id.ck_select_group_item)).isChecked());
        assertEquals(View.VISIBLE, first.findViewById(R.id.view_bottom_line).getVisibility());

        // the last row drops its divider; a recycled row is rebound
        View last = adapter.getView(1, first, parent);
        // The entry's name is padded with spaces, yet the row shows the localized label, so the
        // padded name still counts as the built-in group.
        assertEquals(context.getString(R.string.label_mycard) + "(5)",
                ((TextView) last.findViewById(android.R.id.text1)).getText().toString());
        assertEquals(View.GONE, last.findViewById(R.id.view_bottom_line).getVisibility());
        // The recycled view came from the checked "Work" row, so a false state here shows that the
        // checkbox is reset from the new entry rather than kept.
        assertFalse(((CheckBox) last.findViewById(R.id.ck_select_group_item)).isChecked());
    }
}
