/*
 * Exercises SelectGroupMembersActivity in the three ways it is opened: to add members to a group,
 * as a single-choice card picker for a chat, and through its toolbar search. Each test inserts
 * cards through CardHolderJobsTest.insertCard, and sometimes a group with a member relation. It
 * then builds an intent with the extras the picker reads and opens it through openPicker, which
 * waits for the first load. The checks read the list rows and the result the picker leaves on its
 * shadow. A group picker returns a long array of picked ids, while the chat picker returns a
 * single long id.
 */
package com.pelrofen.camcard.main.activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.cardholder.CardHolderJobsTest;
import com.pelrofen.camcard.provider.ProviderSyncHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A group's add-members picker lists the cards outside the group, each row whole, and hands back the picked ones. */
@RunWith(RobolectricTestRunner.class)
public class SelectGroupMembersActivityTest {

    /** Opens the picker with the caller's intent and waits for its first load of cards. */
    private static Activity openPicker(Intent intent) throws InterruptedException {
        // visible() attaches the window so the list lays out real row views. The getChildAt and
        // height checks in the tests need those views.
        Activity picker = Robolectric.buildActivity(SelectGroupMembersActivity.class, intent).setup().visible().get();
        ListView rows = picker.findViewById(R.id.itemlistview);
        // Cards load after setup, so the main looper is idled every 20 ms, up to 250 rounds (about
        // 5 seconds), until a row shows. A picker that never fills is returned empty and fails at
        // the caller's checks.
        for (int i = 0; i < 250 && rows.getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return picker;
    }

    @Test
    public void aPickedCardIsHandedBackToTheGroup() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // insertCard returns the new card's id. The first card is put into the group below, and
        // the second stays outside it.
        long member = CardHolderJobsTest.insertCard(RuntimeEnvironment.getApplication(), "Ann", "Vexley", "+44 20 7946 0002", "Acme Ltd");
        long other = CardHolderJobsTest.insertCard(RuntimeEnvironment.getApplication(), "Bob", "Stone", "+44 20 7946 0003", "Stone & Co");
        ContentValues group = new ContentValues();
        group.put("group_name", "Friends");
        long groupId = ContentUris.parseId(resolver.insert(ProviderSyncHelper.GroupsColumns.CONTENT_URI, group));
        // A relation row holding group_id and contact_id makes the first card a member of the
        // group.
        ContentValues relation = new ContentValues();
        relation.put("group_id", groupId);
        relation.put("contact_id", member);
        resolver.insert(ProviderSyncHelper.RelationshipColumns.CONTENT_URI, relation);

        // as the group's member list opens it (GroupMemberFragment's add members)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectGroupMembersActivity.class)
                .putExtra("SelectGroupMembers.cateId", groupId).putExtra("EXTRA_SORT_TYPE", 0).putExtra("EXTRA_SORT_SQU", 1);
        Activity picker = openPicker(intent);
        ListView rows = picker.findViewById(R.id.itemlistview);
        // Cards already in the group are left out, so only the outside card is listed, and its
        // adapter id is that card's id.
        assertEquals(1, rows.getCount());
        assertEquals(other, rows.getItemIdAtPosition(0));

        // the row holds its section header above the card panel that the picker sizes, so the header
        // takes none of the panel's height
        View row = rows.getChildAt(0);
        // The row's tag text must show the listed card's company.
        assertEquals("Stone & Co", ((TextView) row.findViewById(R.id.tagContentTextView)).getText().toString());
        View header = row.findViewById(R.id.header_layout);
        View panel = row.findViewById(R.id.cardlistview);
        assertTrue(header.isShown() && header.getHeight() > 0);
        // The panel's expected height is 76 dp converted to pixels and rounded. For example, 76 at
        // density 1.0 gives 76 px, and at 1.5 it gives 114 px.
        assertEquals(Math.round(76 * picker.getResources().getDisplayMetrics().density), panel.getHeight());
        // The row must be at least as tall as header plus panel, which holds only if the header
        // sits outside the sized panel.
        assertTrue(row.getHeight() >= header.getHeight() + panel.getHeight());

        // Tapping the row checks the card. Save then finishes with RESULT_OK and a long array
        // holding only that card's id.
        rows.performItemClick(row, 0, rows.getItemIdAtPosition(0));
        picker.findViewById(R.id.saveItemButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertArrayEquals(new long[] {other}, shadowOf(picker).getResultIntent().getLongArrayExtra("SelectGroupMembers.selectIds"));
    }

    /**
     * Chat -> + -> Card in a group chat opens the picker in single-choice mode with the own card on top:
     * a tapped card comes back to the chat at once, and so does the own card's row.
     */
    @Test
    public void aTappedCardAndTheOwnCardAreHandedBackToTheChat() throws Exception {
        long card = CardHolderJobsTest.insertCard(RuntimeEnvironment.getApplication(), "Cy", "Moor", "+44 20 7946 0004", "Moor plc");
        // This second card becomes the user's own card through def_mycard below.
        long mine = CardHolderJobsTest.insertCard(RuntimeEnvironment.getApplication(), "Me", "Self", "+44 20 7946 0005", "Self Ltd");
        ContentValues account = new ContentValues();
        account.put("def_mycard", mine);
        // The null selection asks the provider to update every account row with def_mycard.
        RuntimeEnvironment.getApplication().getContentResolver().update(ProviderSyncHelper.AccountsColumns.CONTENT_URI, account, null, null);

        // as ImIntents.openSelectCard(fragment, 203, false, true) opens it
        Intent intent = new Intent("com.pelrofen.im.action_select_card").setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("SelectGroupMembers.cateId", -1).putExtra("EXTRA_CHOICE_MODE", false).putExtra("EXTRA_SHOW_MYCARD", true);
        Activity picker = openPicker(intent);
        ListView rows = picker.findViewById(R.id.itemlistview);
        // The search starts at 1 because position 0 holds the own card. It walks down until a
        // row's adapter id equals the other card's id.
        int row = 1;
        while (rows.getItemIdAtPosition(row) != card) {
            row++;
        }
        // In single-choice mode one tap finishes the picker at once and returns the card's id as a
        // single long.
        rows.performItemClick(rows.getChildAt(row), row, card);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(card, shadowOf(picker).getResultIntent().getLongExtra("EXTRA_ONSELECTCARD_IDS", -1));

        // The own-card row is clicked as a view rather than as a list item, and the result then
        // holds the own card's id instead.
        rows.getChildAt(0).performClick();
        assertEquals(mine, shadowOf(picker).getResultIntent().getLongExtra("EXTRA_ONSELECTCARD_IDS", -1));
    }

    /** The picker's search key stands in its bar and finds a card by name. */
    @Test
    public void theBarsSearchFindsACard() throws Exception {
        CardHolderJobsTest.insertCard(RuntimeEnvironment.getApplication(), "Dee", "Hart", "+44 20 7946 0006", "Hart Ltd");
        // Two cards exist, so a count of one after the query shows the list was filtered by name.
        CardHolderJobsTest.insertCard(RuntimeEnvironment.getApplication(), "Eve", "Lamb", "+44 20 7946 0007", "Lamb plc");
        ContentValues group = new ContentValues();
        group.put("group_name", "Clients");
        long groupId = ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(ProviderSyncHelper.GroupsColumns.CONTENT_URI, group));
        // Only the group id is passed here, with no sort or choice extras.
        Activity picker = openPicker(new Intent(RuntimeEnvironment.getApplication(), SelectGroupMembersActivity.class)
                .putExtra("SelectGroupMembers.cateId", groupId));
        SearchView search = (SearchView) ((Toolbar) picker.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.menu_add_item_search_cards).getActionView();
        assertTrue(search.isShown());
        // The search button expands the field before the query is set. Passing false to setQuery
        // changes the text without submitting, so the list must filter on the text change alone.
        search.findViewById(androidx.appcompat.R.id.search_button).performClick();
        search.setQuery("Eve", false);
        // settle lets the filtered reload finish before the count is read.
        CardHolderJobsTest.settle();
        ListView rows = picker.findViewById(R.id.itemlistview);
        assertEquals(1, rows.getCount());
    }
}
