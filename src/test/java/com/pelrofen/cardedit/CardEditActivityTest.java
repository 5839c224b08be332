package com.pelrofen.cardedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.LocalChannelServer;
import com.pelrofen.camcard.connections.NewCardsActivityTest;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.cardedit.view.InfoFieldsInputView;
import com.pelrofen.camcard.data.cardstyle.CardStyleCurrentData;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.UserInfo;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The own card opens in the editor: its card page sizes the picture slots, and the bar offers the style switch. */
@RunWith(RobolectricTestRunner.class)
public class CardEditActivityTest {

    /**
     * CurrentStyleHolder.currentData is static, so a style set by one test would otherwise leak
     * into the next one.
     */
    @After
    public void forgetStyle() {
        CardEditShareState.CurrentStyleHolder.currentData = null;
    }

    @Test
    public void ownCardOpensInTheEditor() throws Exception {
        // Sets the current style before the activity starts, so the editor finds template type 2
        // when it builds its pages.
        CardEditShareState.CurrentStyleHolder.currentData = new CardStyleCurrentData(new JSONObject("{\"ecard_template_type\":2}"));
        // contact_id -1 opens the user's own card.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardEditActivity.class).putExtra("contact_id", -1L);

        CardEditActivity activity = Robolectric.buildActivity(CardEditActivity.class, intent).setup().get();
        // Runs work posted to the main looper during setup, such as layout steps, before the views
        // are measured.
        shadowOf(Looper.getMainLooper()).idle();

        View slot = activity.findViewById(R.id.rl_add_front);
        View picture = activity.findViewById(R.id.iv_front_card);
        // The slot takes the exact width and height of its picture, so the two layout params must
        // match in both dimensions.
        assertEquals(picture.getLayoutParams().width, slot.getLayoutParams().width);
        assertEquals(picture.getLayoutParams().height, slot.getLayoutParams().height);
        assertNotNull(activity.findViewById(R.id.switch_card_style));
    }

    /** Me -> Edit before the card's style has been fetched: the editor opens and lays out its pages. */
    @Test
    public void ownCardOpensBeforeItsStyleIsKnown() {
        // currentData is left null here, which is the case where the style has not been fetched
        // yet.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardEditActivity.class).putExtra("contact_id", -1L);

        CardEditActivity activity = Robolectric.buildActivity(CardEditActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(activity.findViewById(R.id.switch_card_style));
    }

    /** Picks the list's item in the style list that the editor opened, and hands the choice back to the editor. */
    private static void choose(CardEditActivity activity, Intent open, int item) throws InterruptedException {
        // The list activity is built from the intent the editor started, so the list sees the
        // editor's extras.
        CardStyleListActivity list = Robolectric.buildActivity(CardStyleListActivity.class, open).setup().visible().get();
        ViewPager pager = list.findViewById(R.id.vp_styles);
        // The pager's adapter is set after the templates load. This waits up to 250 passes of 20
        // ms, about 5 s, and idles the main looper each pass so posted callbacks run.
        for (int i = 0; i < 250 && pager.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Jumps straight to the item without smooth scrolling, so no animation has to finish
        // before Next is tapped.
        pager.setCurrentItem(item, false);
        list.findViewById(R.id.tv_next).performClick();
        assertEquals(true, list.isFinishing());
        // Hands the list's result code and intent to the editor as the result for the open intent,
        // as the system would on return; idling then runs the editor's handling.
        shadowOf(activity).receiveResult(open, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Change style is seen whole in the window: it has height, and its bottom is inside the window. */
    private static void assertChangeStyleShows(CardEditActivity activity) {
        TextView more = activity.findViewById(R.id.tv_more_options);
        int[] at = new int[2];
        // getLocationInWindow fills at[1] with the view's top in window pixels. For example, a top
        // of 400 and a height of 40 must stay within a 470-pixel window height.
        more.getLocationInWindow(at);
        assertTrue(more.getHeight() > 0);
        assertTrue(at[1] + more.getHeight() <= activity.getWindow().getDecorView().getHeight());
    }

    /**
     * Editor -> Style tab with no style yet: the style list fetched from the card server; the second (a vertical)
     * style, Next, and the editor keeps it and shows its picture above Change style. Change style, the first (a
     * horizontal) style: its editor, and Change style below it, on the default 320x470 window.
     */
    @Test
    public void aStyleChosenFromTheListIsKeptInTheEditor() throws Exception {
        // Port 0 lets the system pick a free port; the chosen port is read back to build the web
        // API address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Two templates: t1 with ecard_style_type 1 (horizontal) and t2 with ecard_style_type
            // 2 (vertical). The test's choices of index 0 and 1 pick t1 and t2 in that order.
            byte[] body = ("{\"templates\":[{\"template_id\":\"t1\",\"bg_id\":\"b1\",\"ecard_style_type\":1},"
                    + "{\"template_id\":\"t2\",\"bg_id\":\"b2\",\"ecard_style_type\":2}]}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The web API address lives in shared user info, so the old value is saved and put back in
        // finally, even if an assertion fails.
        String defaultServer = TianShuAPI.getUserInfo().getAPI(UserInfo.API_WEBAPI);
        TianShuAPI.getUserInfo().appendWebAPI("http://127.0.0.1:" + server.getAddress().getPort());
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardEditActivity.class).putExtra("contact_id", -1L);
            CardEditActivity activity = Robolectric.buildActivity(CardEditActivity.class, intent).setup().visible().get();
            shadowOf(Looper.getMainLooper()).idle();
            activity.findViewById(R.id.tv_tab_style).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Index 1 picks t2, the vertical style.
            choose(activity, shadowOf(activity).getNextStartedActivityForResult().intent, 1);

            CardStyleEditFragment style = activity.cardStyleFragment;
            // The editor maps ecard_style_type 2 to page type 0. The horizontal choice below, type
            // 1, gives page type 1.
            assertEquals(0, style.getPageType());
            assertEquals("t2", style.getTemplateId());
            // After a choice, the editor's pager moves to page 2, the style page.
            assertEquals(2, ((ViewPager) activity.findViewById(R.id.vp_card_edit)).getCurrentItem());
            assertTrue(activity.findViewById(R.id.iv_style_edit).getHeight() > 0);
            assertChangeStyleShows(activity);
            // The style page offers another choice in words; a tap reopens the list to choose again
            TextView more = activity.findViewById(R.id.tv_more_options);
            assertEquals(activity.getString(R.string.cardedit_switch_style), more.getText().toString());
            more.performClick();
            Intent again = shadowOf(activity).getNextStartedActivityForResult().intent;
            // Reopening from Change style marks the intent with EXTRA_RE_CHOOSE, so the list knows
            // this is a second choice.
            assertEquals(true, again.getBooleanExtra("EXTRA_RE_CHOOSE", false));

            choose(activity, again, 0);
            assertEquals(1, style.getPageType());
            assertEquals("t1", style.getTemplateId());
            assertChangeStyleShows(activity);
            activity.findViewById(R.id.tv_more_options).performClick();
            assertEquals(true, shadowOf(activity).getNextStartedActivityForResult().intent.getBooleanExtra("EXTRA_RE_CHOOSE", false));
        } finally {
            TianShuAPI.getUserInfo().appendWebAPI(defaultServer);
            server.stop(0);
        }
    }

    /** A user with no card yet: the editor, a first name, Save: the card server takes it, and the new card keeps the name. */
    @Test
    public void aNewCardSavedFromTheEditorKeepsItsName() throws Exception {
        // The handler returns null for every message. The test only needs the channel to accept
        // the save, and deliverChannelCommands in the wait loop passes the queued commands along.
        LocalChannelServer server = new LocalChannelServer((identity, message) -> null);
        LocalChannelServer.session("7");
        // Points the TCP API at the local server for this test.
        TianShuAPI.getUserInfo().appendMAPITCP(server.address());
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardEditActivity.class).putExtra("contact_id", -1L);
            CardEditActivity activity = Robolectric.buildActivity(CardEditActivity.class, intent).setup().get();
            ((InfoFieldsInputView) activity.findViewById(R.id.if_first_name)).setValue("Ada");
            activity.findViewById(R.id.tv_save).performClick();
            // Saving is asynchronous, so this waits up to 2500 passes of 20 ms, about 50 s, for
            // the activity to finish. Each pass idles the main looper and delivers pending channel
            // commands, so the save can complete.
            for (int i = 0; i < 2500 && !activity.isFinishing(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                server.deliverChannelCommands();
            }
            assertTrue(activity.isFinishing());
            // Mimetype 1 rows hold the name, with data2 as the first name. activity.contactId is
            // the id the save assigned to the new card.
            try (Cursor c = activity.getContentResolver().query(CardContract.DataUris.CONTENT_URI, new String[] {"data2"},
                    "content_mimetype=1 AND contact_id=" + activity.contactId, null, null)) {
                assertTrue(c.moveToFirst());
                assertEquals("Ada", c.getString(0));
            }
        } finally {
            server.close();
        }
    }

    /** One's card with an address, opened in the editor and saved: the address keeps its street and its whole text. */
    @Test
    public void anAddressSavedFromTheEditorKeepsItsStreet() throws Exception {
        LocalChannelServer server = new LocalChannelServer((identity, message) -> null);
        LocalChannelServer.session("7");
        TianShuAPI.getUserInfo().appendMAPITCP(server.address());
        try {
            ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
            // Creates the user's own card through a helper shared with another test and returns
            // its contact id.
            long cardId = NewCardsActivityTest.ownCard(resolver);
            ContentValues values = new ContentValues();
            values.put("contact_id", cardId);
            // An address row uses mimetype 3: data4 holds the street, data6 the city, and data1
            // the whole address text.
            values.put("content_mimetype", 3);
            values.put("data2", 2);
            values.put("data4", "1 Main St");
            values.put("data6", "Springfield");
            values.put("data1", "1 Main St Springfield");
            resolver.insert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, values);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardEditActivity.class).putExtra("contact_id", cardId);
            CardEditActivity activity = Robolectric.buildActivity(CardEditActivity.class, intent).setup().get();
            // The field views are filled in after the card's data is loaded, so this waits until
            // they exist. A save before that could write an empty address.
            for (int i = 0; i < 250 && activity.cardFieldsFragment.getFieldViews().isEmpty(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            activity.findViewById(R.id.tv_save).performClick();
            for (int i = 0; i < 2500 && !activity.isFinishing(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                server.deliverChannelCommands();
            }
            assertTrue(activity.isFinishing());
            try (Cursor c = resolver.query(CardContract.DataUris.CONTENT_URI, new String[] {"data4", "data1"},
                    "content_mimetype=3 AND contact_id=" + cardId, null, null)) {
                assertTrue(c.moveToFirst());
                assertEquals("1 Main St", c.getString(0));
                // The whole text is passed as the message, so a failure shows what was saved. The
                // check needs only that it contains the city.
                assertTrue(c.getString(1), c.getString(1).contains("Springfield"));
            }
        } finally {
            server.close();
        }
    }

    /** The horizontal style editor of a user who has no card yet: "use my card image" asks for a card photo first. */
    @Test
    public void cardImageWithoutACardAsksForAPhoto() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // This endpoint's reply takes a different shape from the style list's: a style_type
            // string and templates with nested bg entries.
            byte[] body = "{\"style_type\":\"2\",\"template\":[{\"template_id\":\"t1\",\"bg\":[{\"bg_key\":\"b1\"}]}]}"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String defaultServer = TianShuAPI.getUserInfo().getAPI(UserInfo.API_WEBAPI);
        TianShuAPI.getUserInfo().appendWebAPI("http://127.0.0.1:" + server.getAddress().getPort());
        try {
            // Built with no intent extras: a user with no card, in the horizontal style editor.
            CardStyleEditActivity activity = Robolectric.buildActivity(CardStyleEditActivity.class).setup().visible().get();
            RecyclerView backgrounds = activity.findViewById(R.id.rv_style_edit_bg);
            // The background list fills after the style reply arrives. Tapping before that could
            // test a screen that is not ready, so this waits up to 250 passes of 20 ms.
            for (int i = 0; i < 250 && backgrounds.getAdapter().getItemCount() == 0; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            activity.findViewById(R.id.tv_card_style_card_image).performClick();
            // Without a card image, the tap opens a dialog asking for a photo, and the latest
            // dialog must be showing.
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        } finally {
            TianShuAPI.getUserInfo().appendWebAPI(defaultServer);
            server.stop(0);
        }
    }
}
