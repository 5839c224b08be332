/*
 * Tests the saved group chats list against rows written straight into the Groups provider. Each
 * test first deletes every group row, so only its own rows can show, and then opens
 * GroupChatListFragment.Activity and polls the main looper until the rows load. The tests cover
 * which groups are listed and in what order, a long press on the header, and the empty state.
 */
package com.pelrofen.camcard.chat.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.provider.CardContract;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelrofen.BCRLite.CCApplication.class)
public class GroupChatListFragmentTest {

    /**
     * Inserts one Groups row; favorite is 1 for a saved group and 0 otherwise, py_gname simply
     * repeats the name, and data3 is always 1.
     */
    private static void group(Context app, String gid, String name, int favorite) {
        ContentValues v = new ContentValues();
        v.put("gid", gid);
        v.put("gname", name);
        v.put("py_gname", name);
        v.put("favorite", favorite);
        v.put("data3", 1);
        app.getContentResolver().insert(CardContract.Groups.CONTENT_URI, v);
    }

    /** The group chat list shows the saved (favourite) groups by name. */
    @Test
    public void listsTheSavedGroups() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getContentResolver().delete(CardContract.Groups.CONTENT_URI, null, null);
        group(app, "g-1", "Buyers", 1);
        group(app, "g-2", "Alumni", 1);
        group(app, "g-3", "Not saved", 0);

        GroupChatListFragment.Activity activity = Robolectric.buildActivity(GroupChatListFragment.Activity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        // The ListView wraps its adapter in a HeaderViewListAdapter, so the inner adapter is taken
        // to count group rows without the header.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < 500 && rows.getCount() < 2; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(2, rows.getCount());
        // Alumni comes first though it was inserted after Buyers, so rows are not listed in
        // insertion order; "Not saved" (favorite 0) is left out.
        assertEquals("Alumni", ((TextView) rows.getView(0, null, list).findViewById(R.id.group_name)).getText().toString());
        assertEquals("Buyers", ((TextView) rows.getView(1, null, list).findViewById(R.id.group_name)).getText().toString());
    }

    /** A long press on the list's top margin (its header) is no group's: nothing is offered, and the screen stays. */
    @Test
    public void aLongPressOnTheHeaderOffersNothing() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getContentResolver().delete(CardContract.Groups.CONTENT_URI, null, null);
        group(app, "g-1", "Buyers", 1);
        GroupChatListFragment.Activity activity = Robolectric.buildActivity(GroupChatListFragment.Activity.class).setup().visible().get();
        ListView list = activity.findViewById(R.id.listView);
        // This counts the outer adapter, so 2 means the header plus the one group row.
        for (int i = 0; i < 500 && list.getCount() < 2; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // Position 0 is the header; false means the listener did not consume the press, and no
        // dialog must have opened.
        assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getItemIdAtPosition(0)));
        assertNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }

    /** With no saved group, the list says so. */
    @Test
    public void noSavedGroupIsToldSo() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getContentResolver().delete(CardContract.Groups.CONTENT_URI, null, null);
        GroupChatListFragment.Activity activity = Robolectric.buildActivity(GroupChatListFragment.Activity.class).setup().visible().get();
        // With nothing to count there is no condition to poll for, so a fixed ten rounds give the
        // empty query time to finish.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        TextView empty = activity.findViewById(R.id.empty_view);
        assertTrue(empty.isShown());
        assertEquals(activity.getString(R.string.c_saved_groups_empty), empty.getText().toString());
    }
}
