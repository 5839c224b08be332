/*
 * Inflates the new cards layout without an activity and checks its static structure. The tip text
 * sits inside the header tips container above the list, and the empty and loading views start
 * GONE.
 */
package com.pelrofen.camcard.connections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrofen.camcard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewCardsLayoutTest {

    /** The new cards screen shows its tip over the list; the empty and loading states wait hidden. */
    @Test
    public void tipOverTheList() {
        // A null parent inflates a detached tree, which is enough for findViewById and default
        // visibilities.
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.ac_newcards, null);
        View tips = root.findViewById(R.id.layout_header_tips);
        assertTrue(tips.findViewById(R.id.tv_tips) instanceof TextView);
        assertTrue(root.findViewById(R.id.lv_newcards_list) instanceof ListView);
        assertEquals(View.GONE, root.findViewById(R.id.layout_emptyview).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.layout_loading).getVisibility());
    }
}
