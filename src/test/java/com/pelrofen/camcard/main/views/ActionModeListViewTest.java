/*
 * Checks ActionModeListView's two tap behaviours using a three-item ArrayAdapter and a Recorder
 * callback. A plain tap goes to the item-click listener. A long press, sent through the listener
 * the view installed on itself, switches to multiple choice and starts an action mode. After that,
 * taps reach the Recorder as check changes and not the click listener. Setting the choice mode
 * back to none ends the action mode and restores plain taps.
 */
package com.pelrofen.camcard.main.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.view.ActionMode;

import com.pelrofen.actionbar.ActionBarActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The card list: a tap opens a card; a long press starts multi-select, where taps check cards. */
@RunWith(RobolectricTestRunner.class)
public class ActionModeListViewTest {

    /**
     * Records what ActionModeListView reports: the mode it created and whether that mode was
     * destroyed. Each check is stored as position:checked:sameMode, where sameMode tells whether
     * the check came with the mode created earlier.
     */
    static class Recorder implements ActionModeListView.ItemCheckCallback {
        ActionMode started;
        boolean ended;
        final List<String> checks = new ArrayList<>();

        @Override
        public void onActionItemChecked(ActionMode mode, int position, long id, boolean checked) {
            checks.add(position + ":" + checked + ":" + (mode == started));
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            started = mode;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The test needs neither prepare nor menu clicks, so both return false.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            ended = true;
        }
    }

    @Test
    public void longPressStartsMultiSelectWhereTapsCheckCards() {
        ActionBarActivity activity = Robolectric.buildActivity(ActionBarActivity.class).setup().get();
        ActionModeListView list = new ActionModeListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                Arrays.asList("Ann", "Bob", "Cid")));
        Recorder recorder = new Recorder();
        list.setActionModeCallback(recorder);
        List<Integer> opened = new ArrayList<>();
        list.setOnItemClickListener((parent, view, position, id) -> opened.add(position));
        // One unattached view is passed as the row for every tap, since the checks use only
        // positions and ids.
        View row = new View(activity);

        list.performItemClick(row, 0, 0);
        assertEquals(Arrays.asList(0), opened);
        assertNull(recorder.started);

        // The long-click listener is read back from the view, so this is the one
        // ActionModeListView set on itself.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 1);
        assertEquals(ListView.CHOICE_MODE_MULTIPLE, list.getChoiceMode());
        assertNotNull(recorder.started);
        // Two taps on position 2 check it and then uncheck it.
        list.performItemClick(row, 2, 2);
        list.performItemClick(row, 2, 2);
        // the pressed card is the first one checked; taps toggle; nothing is opened meanwhile
        assertEquals(Arrays.asList("1:true:true", "2:true:true", "2:false:true"), recorder.checks);
        assertEquals(Arrays.asList(0), opened);

        // Choice mode NONE must destroy the action mode, after which a tap at position 1 opens
        // normally.
        list.applyChoiceMode(ListView.CHOICE_MODE_NONE);
        assertEquals(true, recorder.ended);
        list.performItemClick(row, 1, 1);
        assertEquals(Arrays.asList(0, 1), opened);
    }
}
