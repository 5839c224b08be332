/*
 * Tests the card update list and the compare screen against the message and card providers.
 * insertUpdate writes card-update message rows, and the tests then poll the main looper until the
 * list fragment's adapter has rows. The first test deletes an update through the long-press dialog
 * and then runs update all for a signed-in user. The second taps an update and builds the compare
 * screen from the started intent. It accepts the update and checks the card's phone rows and that
 * the update folder is gone.
 */
package com.pelrofen.camcard.cardupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import java.io.File;
import java.io.FileWriter;
import com.pelrofen.camcard.cardholder.CardHolderJobsTest;
import com.pelrofen.camcard.provider.CardContract;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.ListFragment;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.main.message.MessageContract;
import com.pelrofen.camcard.mycard.fragment.MeProfileFragmentTest;
import com.pelrofen.camcard.provider.ProviderSyncHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The card update list shows the downloaded updates of cards that the holder still has; one can be deleted, and all applied. */
@RunWith(RobolectricTestRunner.class)
public class CardUpdateActivityTest {

    /**
     * Inserts one message row of type 2 with the vcf id in data1. Only data1 and data_is_download
     * vary between calls; the other columns are fixed.
     */
    private void insertUpdate(String vcfId, int downloaded) {
        ContentValues values = new ContentValues();
        values.put("type", 2);
        values.put("data1", vcfId);
        values.put("data_is_download", downloaded);
        values.put("robot_sub_type", 1);
        values.put("status_process", 0);
        values.put("status", 1);
        values.put("time", 1000L);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MessageContract.CONTENT_URI, values);
    }

    @Test
    public void listsDownloadedUpdatesOfCardsInTheHolderAndDeletesOne() throws InterruptedException {
        // A card row with just sync_cid c1. The test expects the update c1.vcf to be listed and
        // gone.vcf, which has no such card, to be left out.
        ContentValues card = new ContentValues();
        card.put("sync_cid", "c1");
        RuntimeEnvironment.getApplication().getContentResolver().insert(ProviderSyncHelper.CardsColumns.CONTENT_URI, card);
        insertUpdate("c1.vcf", 1);
        insertUpdate("c1.vcf", 2);
        insertUpdate("gone.vcf", 1);
        CardUpdateActivity activity = Robolectric.buildActivity(CardUpdateActivity.class).setup().get();
        assertEquals(activity.getString(R.string.pre_fun10), activity.getSupportActionBar().getTitle().toString());
        ListFragment list = (ListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("CardUpdateActivity_list");
        // Up to 500 rounds of 20 ms, about 10 s, idling the main looper so queued results reach
        // the adapter.
        for (int i = 0; i < 500 && list.getListView().getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Three rows were inserted, yet one is listed: the two c1.vcf rows show as one, and
        // gone.vcf is dropped.
        assertEquals(1, list.getListView().getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getListView().getVisibility());

        // A long press offers to delete the update; confirming removes the card's update messages.
        ListView listView = list.getListView();
        // The listener is called directly with a freshly inflated row, position 0 and id 0, rather
        // than through a touch.
        listView.getOnItemLongClickListener().onItemLongClick(listView, listView.getAdapter().getView(0, null, listView), 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work that confirming posted to the main thread before the query counts
        // the c1.vcf rows left.
        shadowOf(Looper.getMainLooper()).idle();
        try (Cursor left = activity.getContentResolver().query(MessageContract.CONTENT_URI, null,
                "type='2' AND data1='c1.vcf'", null, null)) {
            assertEquals(0, left.getCount());
        }

        // Update all cards, the bar's one item, applies the downloaded updates left for the signed-in
        // user: with none left (the other is of a card no longer held) it says so
        MeProfileFragmentTest.signIn((BcrApplication) activity.getApplication(), -1);
        // Update all is the toolbar menu's first item, and performIdentifierAction runs it as a
        // tap would.
        Menu bar = activity.getToolbar().getMenu();
        assertEquals(activity.getString(R.string.cardUpdate_update_all), bar.getItem(0).getTitle().toString());
        bar.performIdentifierAction(bar.getItem(0).getItemId(), 0);
        String none = activity.getString(R.string.tips_no_card_update);
        // Polls for up to about 10 s for the no-update toast, sleeping between idles so work on
        // other threads can post it.
        for (int i = 0; i < 500 && !ShadowToast.showedToast(none); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowToast.showedToast(none));
    }

    @Test
    public void aTappedUpdateIsComparedAndAcceptedIntoTheCard() throws Exception {
        BcrApplication app = (BcrApplication) RuntimeEnvironment.getApplication();
        MeProfileFragmentTest.signIn(app, -1);
        // insertCard returns the new card's id, which the final query uses to read that card's
        // phone rows.
        long card = CardHolderJobsTest.insertCard(app, "Ann", "Lee", "111", "Acme");
        insertUpdate("cid-Lee.vcf", 1);
        // The update as NewCardDownloadThread stores it: card.vcf in the vcf id's folder
        File dir = new File(CardUpdateHelper.CARD_UPDATE_DIR + "cid-Lee.vcf");
        dir.mkdirs();
        try (FileWriter out = new FileWriter(new File(dir, "card.vcf"))) {
            // The vcard sets the phone to 222 and adds a title. Its lines end in CRLF, as vCard
            // 3.0 requires.
            out.write("BEGIN:VCARD\r\nVERSION:3.0\r\nN:Lee;Ann;;;\r\nFN:Ann Lee\r\nTEL;TYPE=CELL:222\r\n"
                    + "ORG:Acme\r\nTITLE:Analyst\r\nEND:VCARD\r\n");
        }
        CardUpdateActivity activity = Robolectric.buildActivity(CardUpdateActivity.class).setup().get();
        ListFragment list = (ListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("CardUpdateActivity_list");
        for (int i = 0; i < 500 && list.getListView().getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListView listView = list.getListView();
        // Measuring and laying out the list creates the child views, since performItemClick needs
        // getChildAt(0).
        listView.measure(480, 800);
        listView.layout(0, 0, 480, 800);
        listView.performItemClick(listView.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The click starts the compare screen. Its intent is taken and built into that activity so
        // the test can drive it.
        Intent open = shadowOf(activity).getNextStartedActivity();
        CardUpdateCompareFragment2.Activity compare = Robolectric.buildActivity(
                CardUpdateCompareFragment2.Activity.class, open).setup().get();
        View update = compare.findViewById(R.id.update_btn);
        View items = compare.findViewById(R.id.update_item_layout);
        // The compare rows are filled after setup, so the test waits until the item layout has
        // children before tapping update.
        for (int i = 0; i < 500 && ((ViewGroup) items).getChildCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        update.performClick();
        for (int i = 0; i < 500 && !compare.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one mimetype 2 row, holding 222, is expected for the card after the update is
        // accepted.
        try (Cursor phones = app.getContentResolver().query(CardContract.DataUris.CONTENT_URI, new String[]{"data1"},
                "contact_id=" + card + " AND content_mimetype=2", null, null)) {
            assertEquals(1, phones.getCount());
            phones.moveToFirst();
            assertEquals("222", phones.getString(0));
        }
        // Accepting the update also deletes its folder under the update directory.
        assertEquals(false, dir.exists());
    }
}
