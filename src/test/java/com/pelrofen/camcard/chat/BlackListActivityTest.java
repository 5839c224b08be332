/*
 * Robolectric tests for the blocked-people list and the screen for one blocked person, both backed
 * by the Blacklist content provider table. Each test first gets an empty table from
 * clearBlacklist, then inserts rows with block before it builds the activity, so the screen's
 * first query sees them. The list loader and the unblock request finish off the main thread. Each
 * test therefore polls: it sleeps, idles the main looper so posted results arrive, and checks
 * again up to a fixed number of rounds.
 */
package com.pelrofen.camcard.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.provider.CardContract;

import org.junit.Before;
import ui.progress.ProgressDialog2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BlackListActivityTest {

    /** The IM database stays open across tests (one helper per process). */
    @Before
    public void clearBlacklist() {
        // A null selection deletes every row, so each test starts with no blocked people;
        // otherwise rows left by another test would break the count of 2 and the empty view.
        RuntimeEnvironment.getApplication().getContentResolver().delete(CardContract.Blacklist.CONTENT_URI, null, null);
    }

    /**
     * Inserts one blocked person with a fixed company and position; the time column decides where
     * the person is listed.
     */
    private static void block(Context context, String userId, String name, long time) {
        ContentValues v = new ContentValues();
        v.put("user_id", userId);
        v.put("name", name);
        v.put("company", "Acme");
        v.put("position", "Buyer");
        v.put("time", time);
        context.getContentResolver().insert(CardContract.Blacklist.CONTENT_URI, v);
    }

    /** The blocked people are listed newest first; a tap opens that person's block screen. */
    @Test
    public void listsBlockedPeopleAndOpensOne() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        block(app, "2001", "Old Block", 100);
        block(app, "2002", "New Block", 200);

        // setup() runs create, start and resume, which starts the list's loader.
        BlackListActivity activity = Robolectric.buildActivity(BlackListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list_blacklist);
        // the screen's loader queries on a worker thread
        for (int i = 0; i < 500 && list.getAdapter().getCount() < 2; i++) {
            // Up to 500 rounds of 20 ms, about 10 s, ending as soon as both rows are in the
            // adapter; idling the main looper hands the worker's result to the list.
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(2, list.getAdapter().getCount());
        list.layout(0, 0, 480, 800);
        TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_black_list_item);
        // Newest first: "New Block" (time 200) is position 0, ahead of "Old Block" (time 100).
        assertEquals("New Block", first.getText().toString());

        // Position 0 is the newest row, so the screen started for it must carry user 2002.
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BlackInfoSettingFragment.Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("2002", next.getStringExtra("EXTRA_USER_ID"));
    }

    /** With nobody blocked, IM settings -> Blocked people shows its empty view with words, not a blank page. */
    @Test
    public void nobodyBlockedSaysSo() throws Exception {
        BlackListActivity activity = Robolectric.buildActivity(BlackListActivity.class).setup().get();
        // Waits up to about 10 s for the empty view to become visible once the loader returns no
        // rows.
        for (int i = 0; i < 500 && activity.emptyView.getVisibility() != android.view.View.VISIBLE; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(android.view.View.VISIBLE, activity.emptyView.getVisibility());
        // The empty view's first child holds the message text.
        assertEquals("No blocked people", ((TextView) activity.emptyView.getChildAt(0)).getText().toString());
    }

    /** The block screen offers to unblock; a refused request (no IM server here) keeps the person blocked. */
    @Test
    public void unblockStaysBlockedWhenTheServerDoesNotConfirm() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        block(app, "2001", "Ann Lee", 100);
        // The extra names the blacklist row that the screen loads, so the name shown comes from
        // the row inserted above.
        Intent intent = new Intent(app, BlackInfoSettingFragment.Activity.class).putExtra("EXTRA_USER_ID", "2001");
        BlackInfoSettingFragment.Activity activity = Robolectric.buildActivity(BlackInfoSettingFragment.Activity.class, intent)
                .setup().get();
        Button state = activity.findViewById(R.id.btn_black_info_state);
        assertEquals("Ann Lee", ((TextView) activity.findViewById(R.id.tv_black_info_name)).getText().toString());
        // While the person is blocked, the state button offers to cancel the block.
        assertEquals(app.getString(R.string.c_chat_detail_blacklist_cancel), state.getText().toString());

        state.performClick();
        // The tap asks for confirmation first; only the positive button sends the unblock request.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // After idling, the newest dialog is the progress shown while the request runs.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog2);
        // Waits up to 500 rounds of 50 ms for the progress to close, which marks the end of the
        // request.
        for (int i = 0; i < 500 && progress.isShowing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(progress.isShowing());
        // The button still offers to cancel the block, so the failed request left the person
        // blocked.
        assertEquals(app.getString(R.string.c_chat_detail_blacklist_cancel), state.getText().toString());
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof BlackInfoSettingFragment);
    }

    /** Card view -> Hide their posts (a contact's e-card) opens a page whose switch says what it does. */
    @Test
    public void aContactsPostsPageNamesItsSwitch() throws Exception {
        com.pelrofen.tianshu.infoflow.ContactInfo contact = new com.pelrofen.tianshu.infoflow.ContactInfo();
        // Both the setter and the public user_id field get 2003.
        contact.setUserId(contact.user_id = "2003");
        contact.setName("Ann Lee");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), BlackTAInfoFragment.Activity.class)
                .putExtra("BlackTAInfoFragment.EXTRAS_BLACK_TA_UINFO", contact);
        BlackTAInfoFragment.Activity page = Robolectric.buildActivity(BlackTAInfoFragment.Activity.class, open).setup().get();
        // getLatestDialog must return a dialog here or the loop throws; the loop waits up to 250
        // rounds of 20 ms for it to close.
        for (int i = 0; i < 250 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(page.getString(R.string.menu_ecard_scope_info),
                ((TextView) page.findViewById(R.id.sw_is_black_ta)).getText().toString());
    }
}
