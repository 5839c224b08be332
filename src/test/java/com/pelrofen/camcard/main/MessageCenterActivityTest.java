/*
 * Runs the message center screen under Robolectric against the app's own content providers. Each
 * test seeds the Session, ChatMessage, Notify and MessageContract tables or the IM policy, builds
 * MessageCenterActivity, and then polls the main looper until the list's rows appear. It then
 * checks the title, row texts, badges and the activities that taps and long presses start. The
 * databases outlive a single test, so each test first deletes the tables it reads. The static
 * CCIMPolicy.connectState and the shared user ID are set before use and reset in a finally block,
 * so a failing test does not leak the online state into the next one. The helpers titles and
 * contentUnder render every adapter position afresh, so they read rows whether or not they are on
 * screen.
 */
package com.pelrofen.camcard.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.ChatsDetailFragment;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.chat.service.CCIMPolicy;
import com.pelrofen.camcard.main.message.MessageContract;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.imhttp.FFMsg;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Uses the app's CCApplication as the Robolectric application, so its providers and startup run
 * for each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelrofen.BCRLite.CCApplication.class)
public class MessageCenterActivityTest {

    /**
     * Inserts a Notify row of the given type and status with a fixed time of 1.
     */
    private static void notify(Context context, int type, int status) {
        ContentValues v = new ContentValues();
        v.put("type", type);
        v.put("status", status);
        v.put("time", 1L);
        context.getContentResolver().insert(CardContract.Notify.CONTENT_URI, v);
    }

    /**
     * Inserts a MessageContract notice with a string type and the given status and no time, for
     * counting rather than ordering.
     */
    private static void notice(Context context, String type, int status) {
        ContentValues v = new ContentValues();
        v.put("type", type);
        v.put("status", status);
        context.getContentResolver().insert(MessageContract.CONTENT_URI, v);
    }

    /**
     * Builds a "title;title;…" string of every adapter position, using getView with no recycled
     * view so off-screen rows are rendered too. A row without a title view adds an empty entry, so
     * the positions still line up with the entries. A check for "Name;" therefore matches any
     * title that ends in Name.
     */
    private static String titles(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // getView may return null, so the row is guarded before the lookup.
            TextView text = row == null ? null : row.findViewById(R.id.tv_chats_list_item_title);
            rows.append(text == null ? "" : text.getText()).append(';');
        }
        return rows.toString();
    }

    /**
     * The title counts unread chat messages, notices (card updates aside) and group/system
     * notifications; the list shows the notices (chats join it once the IM client is online).
     */
    @Test
    public void titleCountsTheUnreadAndTheListShowsTheNotices() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String title = app.getString(R.string.cc_660_msgcenter_msg_tab);
        // The databases stay open across tests (one helper per process): start them empty.
        app.getContentResolver().delete(CardContract.Session.CONTENT_URI, null, null);
        app.getContentResolver().delete(CardContract.ChatMessage.CONTENT_URI, null, null);
        app.getContentResolver().delete(CardContract.Notify.CONTENT_URI, null, null);
        app.getContentResolver().delete(MessageContract.CONTENT_URI, null, null);
        long session = ChatHelper.createSession(app, "Ann Lee", null, 0, "3001", null);
        ChatHelper.addChatMessage(app, "3001", "Ann Lee", session, "{}", "m1", 2, 1L, 0, false, 0, -1);
        ChatHelper.addChatMessage(app, "3001", "Ann Lee", session, "{}", "m2", 2, 2L, 0, false, 0, -1);
        ChatHelper.addChatMessage(app, "3001", "Ann Lee", session, "{}", "m3", 2, 3L, 0, false, 1, -1);
        notice(app, "1", 0);
        notice(app, "10", 0);
        notice(app, "1", 1);
        // A notice of type "3" that is already read (status 1) and carries data1; its row is
        // expected under the AR-card guide title with empty content.
        ContentValues arCard = new ContentValues();
        arCard.put("type", "3");
        arCard.put("status", 1);
        arCard.put("data1", 1);
        app.getContentResolver().insert(MessageContract.CONTENT_URI, arCard);
        notify(app, 12, 0);
        notify(app, 12, 1);
        notify(app, 18, 0);
        // setup() drives the activity through create, start and resume, which starts the loading
        // of its counts and rows.
        ActivityController<MessageCenterActivity> controller = Robolectric.buildActivity(MessageCenterActivity.class).setup();

        // The count of 4 is expected from this exact seed set; any row added or removed above
        // changes it.
        assertEquals(title + "(4)", controller.get().getTitle().toString());

        ListView list = controller.get().findViewById(R.id.listview_im_notification);
        String update = app.getString(R.string.c_notification_title_cardupdate) + ";";
        String rows = "";
        // Rows load off the main thread. Each pass sleeps 20 ms of real time, runs 200 ms of
        // looper time and re-reads the titles, for at most 500 passes, stopping once the
        // card-update title is listed.
        for (int i = 0; i < 500 && !rows.contains(update); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            rows = titles(list);
        }
        // Passing rows as the message prints every listed title when the assertion fails.
        assertTrue(rows, rows.contains(update));
        // The AR card row, read after the card updates, has no text of its own and shows none.
        String ready = app.getString(R.string.c_msg_arcard_success_guide_view);
        // Every row titled with the AR-card guide must show empty content; if no such row exists
        // this loop checks nothing, which the final assertion then catches.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView rowTitle = row == null ? null : row.findViewById(R.id.tv_chats_list_item_title);
            if (rowTitle != null && ready.equals(rowTitle.getText().toString())) {
                assertEquals("", ((TextView) row.findViewById(R.id.tv_chats_list_item_content)).getText().toString());
            }
        }
        assertTrue(rows, rows.contains(ready));
    }

    /** The content of the list's row under the given title, or fails when the list shows no such row. */
    private static String contentUnder(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView text = row == null ? null : row.findViewById(R.id.tv_chats_list_item_title);
            if (text != null && title.equals(text.getText().toString())) {
                return ((TextView) row.findViewById(R.id.tv_chats_list_item_content)).getText().toString();
            }
        }
        throw new AssertionError(titles(list));
    }

    /**
     * Two downloaded card updates and two card recommendations: each of their rows in the Messages tab names one
     * person and counts the other in words that read right.
     */
    @Test
    public void twoCardUpdatesAndTwoRecommendationsReadAsOneNameAndOneMore() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Only the notice table is cleared; the card rows inserted below are found by their
        // sync_cid.
        app.getContentResolver().delete(MessageContract.CONTENT_URI, null, null);
        // Each entry is sync cid, display name and message time: Ola at 2000, Lena at 1000.
        String[][] cards = {{"c1", "Ola Berg", "2000"}, {"c2", "Lena Holm", "1000"}};
        for (String[] card : cards) {
            ContentValues sync = new ContentValues();
            sync.put("sync_cid", card[0]);
            // parseId takes the new card's row id from the returned URI, so the name row can be
            // attached to that card.
            long id = android.content.ContentUris.parseId(app.getContentResolver().insert(
                    com.pelrofen.camcard.provider.ProviderSyncHelper.CardsColumns.CONTENT_URI, sync));
            ContentValues name = new ContentValues();
            // A contact data row of mimetype 1 carrying the card's name in data1.
            name.put("content_mimetype", 1);
            name.put("data1", card[1]);
            app.getContentResolver().insert(android.content.ContentUris.withAppendedId(
                    com.pelrofen.camcard.provider.ProviderSyncHelper.ContactsDataColumns.PERSON_URI, id), name);
            // Each card gets one notice of type "2" and one of type "7", both pointing at
            // "<cid>.vcf" and marked downloaded. This gives two notices of each kind.
            for (String type : new String[] {"2", "7"}) {
                ContentValues message = new ContentValues();
                message.put("type", type);
                message.put("data1", card[0] + ".vcf");
                message.put("data4", card[1]);
                message.put("data_is_download", 1);
                message.put("robot_sub_type", 1);
                message.put("status_process", 0);
                message.put("status", 0);
                message.put("time", Long.parseLong(card[2]));
                app.getContentResolver().insert(MessageContract.CONTENT_URI, message);
            }
        }
        MessageCenterActivity activity = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listview_im_notification);
        String updated = app.getString(R.string.cc_ecard10_old_card_update);
        // Polls up to 250 times until the old-card-update title is listed.
        for (int i = 0; i < 250 && !titles(list).contains(updated + ";"); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
        // Lena's update (time 1000) is the one named, while the recommendation row below names Ola
        // (time 2000); in both rows the other card is counted as "1 more".
        assertEquals("Lena Holm and 1 more updated their cards", contentUnder(list, updated));
        assertEquals("Ola Berg and 1 more may be people you know", contentUnder(list, app.getString(R.string.c_text_recommend_title)));
    }

    /**
     * A card recommended by the server and downloaded (its card file in its folder): the Messages tab's row opens
     * the recommended cards, whose row names the person as the tab does, whole beside its button on a small
     * screen, with the card's company and title.
     */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aRecommendedCardsRowNamesThePerson() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Removes notices left by earlier tests so only the single recommendation below is listed.
        app.getContentResolver().delete(MessageContract.CONTENT_URI, null, null);
        // The folder name "v9" must match the notice's data1 and data_download_file values for the
        // downloaded card to be found.
        java.io.File folder = new java.io.File(com.pelrofen.camcard.cardexchange.CardExchangeUtil.cardRecommendDir + "v9");
        folder.mkdirs();
        try (java.io.FileWriter vcf = new java.io.FileWriter(new java.io.File(folder, "card.vcf"))) {
            // The vCard supplies the full name and, through ORG and TITLE, the "Holm AB" and
            // "Buyer" texts asserted on the recommended-cards row.
            vcf.write("BEGIN:VCARD\r\nVERSION:3.0\r\nN:Fitzgerald;Alexander;;;\r\nFN:Alexander Fitzgerald\r\nORG:Holm AB\r\nTITLE:Buyer\r\nEND:VCARD\r\n");
        }
        ContentValues message = new ContentValues();
        message.put("type", "7");
        message.put("data1", "v9");
        message.put("data4", "Alexander Fitzgerald");
        message.put("data6", "1");
        message.put("data7", "3005");
        message.put("data_download_file", "v9");
        message.put("data_is_download", 1);
        message.put("robot_sub_type", 2);
        message.put("status", 0);
        message.put("status_process", 0);
        message.put("time", 1000L);
        app.getContentResolver().insert(MessageContract.CONTENT_URI, message);
        MessageCenterActivity activity = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listview_im_notification);
        String recommended = app.getString(R.string.c_text_recommend_title);
        for (int i = 0; i < 250 && !titles(list).contains(recommended + ";"); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
        // With a single recommended card, the row names the person alone and has no "and N more"
        // part.
        assertEquals("Alexander Fitzgerald may be someone you know", contentUnder(list, recommended));
        // Keeps the last position whose title is the recommendation title, and stays -1 if no row
        // matches.
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.tv_chats_list_item_title);
            row = title != null && recommended.equals(title.getText().toString()) ? i : row;
        }
        // The click only records the started intent; getNextStartedActivity hands it over so the
        // target activity can be built with it.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        com.pelrofen.camcard.message.fragment.CardRecommendListFragment.Activity cards = Robolectric.buildActivity(
                com.pelrofen.camcard.message.fragment.CardRecommendListFragment.Activity.class, opened).setup().visible().get();
        ListView rows = cards.findViewById(R.id.lv_card_recommend);
        // Waits until the first visible row shows the company "Holm AB", which means the card file
        // has been parsed and bound. idleMainLooper() with no duration runs only the tasks already
        // due.
        for (int i = 0; i < 250 && (rows.getChildCount() == 0
                || !"Holm AB".equals(((TextView) rows.getChildAt(0).findViewById(R.id.tv_recommend_title)).getText().toString())); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        View person = rows.getChildAt(0);
        TextView name = person.findViewById(R.id.tv_recommend_name);
        assertEquals("Alexander Fitzgerald", name.getText().toString());
        int[] at = new int[2];
        // getLocationInWindow fills at[0] with the view's x offset, so x plus width within the
        // root width means the name is not cut off at the right edge of the 320dp screen.
        name.getLocationInWindow(at);
        assertTrue(name.isShown() && name.getWidth() > 0 && at[0] + name.getWidth() <= name.getRootView().getWidth());
        // The text layout's height must fit inside the view's height minus its padding, so no line
        // is clipped vertically.
        assertTrue(name.getLayout().getHeight() <= name.getHeight() - name.getTotalPaddingTop() - name.getTotalPaddingBottom());
        // An ellipsis count of 0 on every line means no part of the name was replaced by an
        // ellipsis.
        for (int line = 0; line < name.getLineCount(); line++) {
            assertEquals(0, name.getLayout().getEllipsisCount(line));
        }
        assertEquals("Holm AB", ((TextView) person.findViewById(R.id.tv_recommend_title)).getText().toString());
        assertEquals("Buyer", ((TextView) person.findViewById(R.id.tv_recommend_subtitle)).getText().toString());
        // a card with no picture shows the placeholder avatar, which the row decodes as a picture
        android.graphics.drawable.Drawable avatar = ((android.widget.ImageView) person.findViewById(R.id.img_recommend_avatar)).getDrawable();
        assertTrue(avatar instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) avatar).getBitmap() != null);
    }

    /**
     * A tap on the system notice opens the assistant, which shows the message's title and its whole text
     * on a line beside the icon (the row had been as narrow as its time).
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aTapOnTheSystemNoticeShowsTheAssistantsMessage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Clears the notice table so that the system notice is the only row and sits at position
        // 0, where the click below lands.
        app.getContentResolver().delete(MessageContract.CONTENT_URI, null, null);
        ContentValues v = new ContentValues();
        // A system notice of type "0" carrying its title in data3 and its body text in data1,
        // which the assistant is expected to show.
        v.put("type", "0");
        v.put("status", 0);
        v.put("status_process", 0);
        v.put("time", 1700000000000L);
        v.put("msg_id", "r1");
        v.put("data3", "Welcome");
        v.put("data1", "Scan your first card to start");
        v.put("data8", 2);
        v.put("data9", "g1");
        app.getContentResolver().insert(MessageContract.CONTENT_URI, v);
        MessageCenterActivity activity = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listview_im_notification);
        String notice = app.getString(R.string.c_notification_title_system) + ";";
        for (int i = 0; i < 100 && !titles(list).contains(notice); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
        // Clicks position 0, the only notice, and expects the click to start the assistant
        // activity.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));

        // Builds the assistant from the intent that the click recorded, so whatever extras it
        // carries are those the message center put in.
        com.pelrofen.camcard.message.activity.AssistantActivity2 assistant = Robolectric.buildActivity(
                com.pelrofen.camcard.message.activity.AssistantActivity2.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(app.getString(R.string.c_notification_title_system), assistant.getTitle().toString());
        androidx.recyclerview.widget.RecyclerView messages = assistant.findViewById(R.id.recyclerview_assistant);
        // The assistant's RecyclerView fills asynchronously, so this polls until it has at least
        // one child.
        for (int i = 0; i < 100 && messages.getChildCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
        View row = messages.getChildAt(0);
        assertEquals("Welcome", ((TextView) row.findViewById(R.id.textview_assistant_title)).getText().toString());
        TextView text = row.findViewById(R.id.textview_assistant_content);
        assertEquals("Scan your first card to start", text.getText().toString());
        // A single layout line means the whole text fits beside the icon without wrapping.
        assertEquals(1, text.getLayout().getLineCount());
    }

    /** A group chat text that the IM client receives while online shows as the group's conversation row. */
    @Test
    public void aReceivedGroupChatShowsAsTheGroupsConversation() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Only sessions and chat messages are cleared; the group row inserted below gives the
        // conversation its name.
        app.getContentResolver().delete(CardContract.Session.CONTENT_URI, null, null);
        app.getContentResolver().delete(CardContract.ChatMessage.CONTENT_URI, null, null);
        ContentValues group = new ContentValues();
        // The gid "g-5" matches the message's to_gid, so the received chat belongs to the group
        // named "Trade Fair".
        group.put("gid", "g-5");
        group.put("gname", "Trade Fair");
        app.getContentResolver().insert(CardContract.Groups.CONTENT_URI, group);
        // Signs in as user 2001; the user info is shared process-wide and is cleared in the
        // finally block.
        TianShuAPI.getUserInfo().setUserID("2001");
        try {
            // The policy is given a handler on the main looper, so its posted work runs when the
            // looper is idled.
            CCIMPolicy policy = new CCIMPolicy(app, "2001", "token", null, new String[0], new Handler(Looper.getMainLooper()));
            // The IM channel has connected (channelDidConnect sets this).
            CCIMPolicy.connectState = 1;
            ArrayList<FFMsg> msgs = new ArrayList<>();
            // A text message (type 0) from user 3001 to group g-5; the outer and inner times are
            // both 1000.
            msgs.add(new FFMsg(new JSONObject("{\"time\":1000,\"msg\":{\"type\":0,\"from_uid\":3001,\"from_name\":\"Ann Lee\","
                    + "\"to_gid\":\"g-5\",\"msg_id\":\"m-1\",\"time\":1000,\"content\":{\"text\":\"see you at ten\"}}}")));
            // handleMessages stores the message, and the message center then lists the group's
            // conversation under the group's name.
            policy.handleMessages(msgs);

            MessageCenterActivity activity = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
            ListView list = activity.findViewById(R.id.listview_im_notification);
            String rows = "";
            for (int i = 0; i < 100 && !rows.contains("Trade Fair;"); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
                rows = titles(list);
            }
            assertTrue(rows, rows.contains("Trade Fair;"));
        } finally {
            CCIMPolicy.connectState = 0;
            TianShuAPI.getUserInfo().setUserID(null);
        }
    }

    /**
     * A tap on the conversation of a person whose card is not kept opens the chat with that person,
     * titled from that conversation's own row (another conversation is listed too, each counts its
     * unread messages); a long press deletes it.
     */
    @Test
    public void aTapOnAPersonsConversationOpensTheChatWithThatPerson() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getContentResolver().delete(CardContract.Session.CONTENT_URI, null, null);
        app.getContentResolver().delete(CardContract.ChatMessage.CONTENT_URI, null, null);
        // Two sessions, each with one message; only Bo's message has a text body.
        long ann = ChatHelper.createSession(app, "Ann Lee", null, 0, "3001", null);
        ChatHelper.addChatMessage(app, "3001", "Ann Lee", ann, "{}", "m1", 2, 1L, 0, false, 0, -1);
        long bo = ChatHelper.createSession(app, "Bo Chen", null, 0, "3002", null);
        ChatHelper.addChatMessage(app, "3002", "Bo Chen", bo, "{\"type\":0,\"content\":{\"text\":\"hello\"}}", "m2", 2, 2L, 0, false, 0, -1);
        // signed in, with the IM client online
        TianShuAPI.getUserInfo().setUserID("2001");
        CCIMPolicy.connectState = 1;
        try {
            MessageCenterActivity activity = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
            ListView list = activity.findViewById(R.id.listview_im_notification);
            for (int i = 0; i < 100 && !titles(list).contains("Bo Chen;"); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            }
            // The position of "Bo Chen" among the split titles is his adapter position; indexOf
            // gives -1 if he is not listed.
            int row = java.util.Arrays.asList(titles(list).split(";")).indexOf("Bo Chen");
            // Bo's row counts his unread message
            TextView badge = null;
            // getChildAt(row) uses the on-screen child index, which equals the adapter position
            // only while the list shows its first row at the top. The loop waits until the unread
            // badge is bound and shown.
            for (int i = 0; i < 100 && (badge == null || !badge.isShown()); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
                badge = list.getChildAt(row).findViewById(R.id.tv_chats_list_item_number);
            }
            // Bo has one unread message, so the badge reads "1".
            assertEquals("1", badge.getText().toString());
            assertTrue(badge.isShown());
            list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));

            Intent chat = shadowOf(activity).getNextStartedActivity();
            // The chat activity is built from the recorded intent, so its toolbar title can only
            // come from what the tapped row put in that intent.
            ChatsDetailFragment.Activity opened = Robolectric.buildActivity(ChatsDetailFragment.Activity.class, chat).setup().get();
            ShadowLooper.idleMainLooper();
            assertEquals("Bo Chen", ((TextView) opened.findViewById(R.id.toolbar_tv)).getText().toString());

            // a long press and OK on "Delete this chat?" removes the conversation with its messages
            list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list),
                    row + list.getHeaderViewsCount(), list.getAdapter().getItemId(row));
            // The latest dialog must be the delete confirmation, whose message is compared with
            // c_chat_session_delete.
            androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertEquals(app.getString(R.string.c_chat_session_delete), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
            // The positive button confirms the deletion; the loop below then waits until Bo's
            // title is gone.
            ask.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
            for (int i = 0; i < 100 && titles(list).contains("Bo Chen;"); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            }
            // Ann's conversation must survive, so the delete removes only the pressed session.
            assertTrue(titles(list), !titles(list).contains("Bo Chen;") && titles(list).contains("Ann Lee;"));
            // Bo's session id selects his messages, and none may remain after the session is
            // deleted.
            android.database.Cursor c = app.getContentResolver().query(CardContract.ChatMessage.CONTENT_URI, null, "session_id=" + bo, null, null);
            assertEquals(0, c.getCount());
            c.close();
        } finally {
            CCIMPolicy.connectState = 0;
            TianShuAPI.getUserInfo().setUserID(null);
        }
    }

    /**
     * A text that Bo sends while no chat is open is told in a notification; its tap opens the message
     * list, which opens the chat with Bo.
     */
    @Test
    public void aNotifiedTextOpensItsChatFromTheNotification() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getContentResolver().delete(CardContract.Session.CONTENT_URI, null, null);
        app.getContentResolver().delete(CardContract.ChatMessage.CONTENT_URI, null, null);
        TianShuAPI.getUserInfo().setUserID("2001");
        try {
            CCIMPolicy policy = new CCIMPolicy(app, "2001", "token", null, new String[0], new Handler(Looper.getMainLooper()));
            CCIMPolicy.connectState = 1;
            ArrayList<FFMsg> msgs = new ArrayList<>();
            // A direct text (to_uid 2001, the signed-in user) from Bo, uid 3002, with no chat
            // screen open.
            msgs.add(new FFMsg(new JSONObject("{\"time\":1000,\"msg\":{\"type\":0,\"from_uid\":3002,\"from_name\":\"Bo Chen\","
                    + "\"to_uid\":2001,\"msg_id\":\"m-9\",\"time\":1000,\"content\":{\"text\":\"lunch?\"}}}")));
            policy.handleMessages(msgs);

            // The first posted notification is read from the shadow manager, and its content
            // intent's saved Intent is the one the tap would send.
            android.app.NotificationManager manager = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            android.app.Notification told = shadowOf(manager).getAllNotifications().get(0);
            Intent tap = shadowOf(told.contentIntent).getSavedIntent();
            // resolveActivity finds the activity that the tap intent targets, so the test builds
            // exactly the screen the notification opens.
            android.content.pm.ResolveInfo opens = app.getPackageManager().resolveActivity(tap, 0);
            Intent start = new Intent(tap).setClassName(app, opens.activityInfo.name);
            android.app.Activity list = Robolectric.buildActivity(Class.forName(opens.activityInfo.name).asSubclass(android.app.Activity.class), start).setup().get();
            ShadowLooper.idleMainLooper();
            // Once its queued tasks have run, the opened screen starts the chat; the ContactInfo
            // extra carries Bo's user id 3002.
            Intent chat = shadowOf(list).getNextStartedActivity();
            assertEquals(ChatsDetailFragment.Activity.class.getName(), chat.getComponent().getClassName());
            assertEquals("3002", ((com.pelrofen.tianshu.infoflow.ContactInfo) chat.getSerializableExtra("EXTRA_CARD_INFO")).getUserId());
        } finally {
            CCIMPolicy.connectState = 0;
            TianShuAPI.getUserInfo().setUserID(null);
        }
    }

    /** The same notification tapped while the IM client is offline opens the sign-in to chat. */
    @Test
    public void aNotifiedTextTappedOfflineOpensTheSignIn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getContentResolver().delete(CardContract.Session.CONTENT_URI, null, null);
        app.getContentResolver().delete(CardContract.ChatMessage.CONTENT_URI, null, null);
        TianShuAPI.getUserInfo().setUserID("2001");
        try {
            CCIMPolicy policy = new CCIMPolicy(app, "2001", "token", null, new String[0], new Handler(Looper.getMainLooper()));
            CCIMPolicy.connectState = 1;
            ArrayList<FFMsg> msgs = new ArrayList<>();
            msgs.add(new FFMsg(new JSONObject("{\"time\":1000,\"msg\":{\"type\":0,\"from_uid\":3002,\"from_name\":\"Bo Chen\","
                    + "\"to_uid\":2001,\"msg_id\":\"m-10\",\"time\":1000,\"content\":{\"text\":\"lunch?\"}}}")));
            // Here the message arrives while connectState is still 1, so a notification is posted
            // exactly as in the previous test.
            policy.handleMessages(msgs);
            // the connection drops before the tap
            CCIMPolicy.connectState = 0;

            android.app.NotificationManager manager = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // Same steps as the previous test: take the tap intent and build the activity it
            // resolves to.
            Intent tap = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
            String opens = app.getPackageManager().resolveActivity(tap, 0).activityInfo.name;
            android.app.Activity list = Robolectric.buildActivity(Class.forName(opens).asSubclass(android.app.Activity.class),
                    new Intent(tap).setClassName(app, opens)).setup().get();
            ShadowLooper.idleMainLooper();
            // resolveActivity on the next started intent names the screen that opened; with
            // nothing started the comparison gets null and fails.
            android.content.pm.ResolveInfo signIn = app.getPackageManager().resolveActivity(shadowOf(list).getNextStartedActivity(), 0);
            assertEquals(com.pelrofen.tsapp.LoginAccountActivity.class.getName(), signIn == null ? null : signIn.activityInfo.name);
        } finally {
            CCIMPolicy.connectState = 0;
            TianShuAPI.getUserInfo().setUserID(null);
        }
    }

    /**
     * A received private message is listed as the private message notice with who wrote what; a tap opens
     * the received private messages, and a long press and Delete remove the notice.
     */
    @Test
    public void aPrivateMessageNoticeShowsItsWriterAndIsDeleted() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getContentResolver().delete(MessageContract.CONTENT_URI, null, null);
        ContentValues v = new ContentValues();
        // A private-message notice of type "11" whose data1 JSON lists one message with its
        // writer's from_name and its snd_content.
        v.put("type", "11");
        v.put("status", 0);
        v.put("status_process", 0);
        v.put("time", 1700000000L);
        v.put("msg_id", "pm-1");
        v.put("data1", "{\"data\":[{\"msg_id\":\"p-1\",\"from_uid\":\"1005\",\"from_name\":\"Kim Park\","
                + "\"snd_content\":\"Could we talk about your prices?\",\"upload_time\":4000}]}");
        app.getContentResolver().insert(MessageContract.CONTENT_URI, v);
        MessageCenterActivity activity = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listview_im_notification);
        for (int i = 0; i < 100 && !titles(list).contains(app.getString(R.string.cc_cm_16_private_msg)); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
        View row = list.getAdapter().getView(0, null, list);
        // The row's content joins the writer's name and the text with ": ".
        assertEquals("Kim Park: Could we talk about your prices?",
                ((TextView) row.findViewById(R.id.tv_chats_list_item_content)).getText().toString());
        // The click is given the header count as its position, with item id 0.
        list.performItemClick(row, list.getHeaderViewsCount(), list.getAdapter().getItemId(0));
        assertEquals(com.pelrofen.camcard.discoverymodule.activitys.ReceivedPrivateMsgListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A long press on the same row, then the dialog's positive button, deletes the notice; the
        // loop below polls up to 200 times for its title to disappear.
        list.getOnItemLongClickListener().onItemLongClick(list, row, list.getHeaderViewsCount(), 0);
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 200 && titles(list).contains(app.getString(R.string.cc_cm_16_private_msg)); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
        assertTrue(titles(list), !titles(list).contains(app.getString(R.string.cc_cm_16_private_msg)));
    }

    /** A downloaded notice of type 5 has nothing to open: a tap on its row opens nothing and the tab stays. */
    @Test
    public void aTapOnADownloadedNoticeOfType5OpensNothing() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getContentResolver().delete(MessageContract.CONTENT_URI, null, null);
        ContentValues v = new ContentValues();
        // A notice of type "5" that is already downloaded (data_is_download 1) and has no other
        // data.
        v.put("type", "5");
        v.put("status", 0);
        v.put("status_process", 0);
        v.put("data_is_download", 1);
        v.put("time", 1000L);
        app.getContentResolver().insert(MessageContract.CONTENT_URI, v);
        MessageCenterActivity activity = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listview_im_notification);
        // Waits until the adapter counts more than its header and footer views, meaning at least
        // one notice row has loaded.
        for (int i = 0; i < 100 && list.getAdapter().getCount() <= list.getHeaderViewsCount() + list.getFooterViewsCount(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
        // The first notice row follows the header views, so its position equals the header count.
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
        // No recorded intent means the tap started no activity and the message center stays in
        // front.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
