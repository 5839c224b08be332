package com.pelrofen.camcard.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;


import app.cloud.AppConfig;
import app.media.AudioPlayer;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.chooseimage.data.Image;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.view.RoundedDrawable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelrofen.BCRLite.CCApplication.class)
public class ChatsDetailFragmentTest {

    private long sessionId;
    private long myCard;

    /** The card database outlives a test (the app keeps one helper): the own card goes again. */
    @After
    public void removeMyCard() {
        Context app = RuntimeEnvironment.getApplication();
        app.getContentResolver().delete(ProviderSyncHelper.CardsColumns.CONTENT_URI, "_id=?", new String[] {String.valueOf(myCard)});
        ContentValues account = new ContentValues();
        account.put("def_mycard", -1);
        app.getContentResolver().update(ProviderSyncHelper.AccountsColumns.CONTENT_URI, account, null, null);
    }

    /** Sets up the user's own card and a session with Ann Lee (1001), and sends a text there. */
    private ChatsDetailFragment.Activity sendToAnn(Context app, String text) {
        ContentValues card = new ContentValues();
        card.put("cardtype", 1);
        card.put("ecardid", "1000");
        myCard = ContentUris.parseId(app.getContentResolver().insert(ProviderSyncHelper.CardsColumns.CONTENT_URI, card));
        ContentValues account = new ContentValues();
        account.put("def_mycard", myCard);
        app.getContentResolver().update(ProviderSyncHelper.AccountsColumns.CONTENT_URI, account, null, null);
        sessionId = ChatHelper.createSession(app, "Ann Lee", null, 0, "1001", null);
        ContactInfo peer = new ContactInfo();
        peer.setUserId("1001");
        peer.setName("Ann Lee");
        peer.setAvatarLoaclPath(new File(app.getFilesDir(), "ann.jpg").getPath());
        Intent intent = new Intent(app, ChatsDetailFragment.Activity.class)
                .putExtra("EXTRA_SESSION_ID", sessionId)
                .putExtra("EXTRA_SESSION_TYPE", 0)
                .putExtra("EXTRA_CARD_INFO", peer);
        ChatsDetailFragment.Activity activity = Robolectric.buildActivity(ChatsDetailFragment.Activity.class, intent)
                .setup().get();
        ((EditText) activity.findViewById(R.id.edt_input_text)).setText(text);
        activity.findViewById(R.id.btn_send).performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** A text typed in a person's chat and sent is stored as the session's outgoing message and handed to the IM send. */
    @Test
    public void sendingTextStoresTheOutgoingMessageAndSendsIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        sendToAnn(app, "see you at ten");

        String[] columns = {"content", "is_send", "state", "type"};
        String[] session = {String.valueOf(sessionId)};
        Cursor c = app.getContentResolver().query(CardContract.ChatMessage.CONTENT_URI, columns, "session_id=? AND type=0", session, null);
        assertTrue(c.moveToFirst());
        JSONObject message = new JSONObject(c.getString(0));
        assertTrue(message.toString().contains("see you at ten"));
        assertEquals(1001, message.getInt("to_uid"));
        assertEquals(1, c.getInt(1));
        assertEquals(0, c.getInt(3));
        // The send task hands the message to the IM channel; with no IM server here it ends failed (3).
        for (int i = 0; i < 200 && c.getInt(2) == 1; i++) {
            c.close();
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            c = app.getContentResolver().query(CardContract.ChatMessage.CONTENT_URI, columns, "session_id=? AND type=0", session, null);
            c.moveToFirst();
        }
        assertEquals(3, c.getInt(2));
        c.close();
    }

    /**
     * With the IM server answering, a text and then a picture chosen from the + panel's Photo are sent
     * (the picture uploaded to the IM file server first, under the name that it gives) and the picture
     * is listed with its image, from the app's own copy (the server gives it no download here).
     */
    @Test
    public void aTextAndAPictureAreSentAndThePictureIsListed() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        try (SignedInImServer server = new SignedInImServer(message -> null)) {
            ChatsDetailFragment.Activity activity = sendToAnn(app, "see you at ten");
            assertTrue(server.next("5000").toString().contains("see you at ten"));
            activity.findViewById(R.id.img_add_extra).performClick();
            ShadowLooper.idleMainLooper();
            ((androidx.gridlayout.widget.GridLayout) activity.findViewById(R.id.grid_extra)).getChildAt(0).performClick();
            Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.RED);
            File file = new File(app.getFilesDir(), "red.jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ArrayList<Image> chosen = new ArrayList<>();
            chosen.add(new Image(-1L, 64, 48, file.length(), null, file.getPath()));
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), android.app.Activity.RESULT_OK,
                    new Intent().putExtra("result_selected_image", chosen));

            JSONObject sent = server.next("5000");
            assertEquals(server.uploads.keySet().iterator().next(), sent.getJSONObject("msg").getJSONObject("content").getString("url"));
            ListView list = activity.findViewById(R.id.listview_chats_detail);
            ImageView shown = null;
            for (int i = 0; i < 250 && !isRed(shown); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
                for (int row = 0; row < list.getChildCount(); row++) {
                    View image = list.getChildAt(row).findViewById(R.id.image_message);
                    shown = image != null && image.isShown() ? image.findViewById(R.id.img_view) : shown;
                }
            }
            assertTrue(isRed(shown));
        }
    }

    /** A file sent in a chat goes up to the IM file server as it is, also when its size is no whole number of kilobytes. */
    @Test
    public void aSentFileIsUploadedAsItIs() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        byte[] bytes = new byte[1500];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        File file = new File(app.getFilesDir(), "sent.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        try (SignedInImServer server = new SignedInImServer(message -> null)) {
            com.pelrofen.camcard.chat.service.BlockedIMApi.uploadMessageFile(file.getPath(), null);
            assertArrayEquals(bytes, server.uploads.values().iterator().next());
        }
    }

    /** A file gone before it is sent fails its upload, and nothing goes up to the IM file server. */
    @Test
    public void aFileGoneBeforeItIsSentFailsItsUpload() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gone.bin");
        try (SignedInImServer server = new SignedInImServer(message -> null)) {
            try {
                com.pelrofen.camcard.chat.service.BlockedIMApi.uploadMessageFile(file.getPath(), null);
                org.junit.Assert.fail("the missing file was uploaded");
            } catch (com.pelrofen.tianshu.base.BaseException expected) {
            }
            assertTrue(server.uploads.isEmpty());
        }
    }

    /**
     * + -> Card, and a kept scanned card chosen in the picker (one that no exchanged friend links to): the card
     * server gives its share link, the chat offers the card, and OK sends it as a card message (type 12).
     */
    @Test
    public void aChosenKeptCardIsOfferedAndSent() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        try (SignedInImServer server = new SignedInImServer(m -> "4005".equals(m.optString("api_type"))
                ? "{\"ret\":0,\"share_url\":\"https://cards.example.com/s/moor\"}" : null, "CamCardTS")) {
            ChatsDetailFragment.Activity chat = openChatWithBo(app);
            androidx.appcompat.app.AlertDialog offer = offerCard(chat, server);
            assertTrue(((android.widget.TextView) offer.findViewById(android.R.id.message)).getText().toString().startsWith("Send the card of Cy Moor to "));
            offer.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
            JSONObject sent = server.next("5000", "Cy Moor").getJSONObject("msg");
            assertEquals(12, sent.getInt("type"));
            assertEquals("Cy Moor", sent.getJSONObject("content").getString("ccim2_name"));
            assertEquals("https://cards.example.com/s/moor", sent.getJSONObject("content").getString("ccim5_url"));
            // the chat lists it with the number of cards shared
            ListView list = chat.findViewById(R.id.listview_chats_detail);
            String title = null;
            for (int i = 0; i < 250 && title == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
                for (int row = 0; row < list.getChildCount(); row++) {
                    android.widget.TextView shown = list.getChildAt(row).findViewById(R.id.card_msg_title);
                    title = shown != null && shown.isShown() ? shown.getText().toString() : title;
                }
            }
            assertEquals("Cards shared: 1", title);
        }
    }

    /**
     * Chat -> info -> add for a group chat: the member picker opens (the app's own action), a kept card is
     * chosen and OK creates the group (5100) with the user, the chat's friend and the chosen card, and the
     * new group's chat opens.
     */
    @Test
    public void aGroupChatIsCreatedWithTheFriendAndAChosenCard() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        try (SignedInImServer server = new SignedInImServer(m -> "5100".equals(m.optString("api_type"))
                ? "{\"ret\":0,\"gid\":\"g-new\"}" : null)) {
            long card = com.pelrofen.camcard.cardholder.CardHolderJobsTest.insertCard(app, "Cy", "Moor", "+44 20 7946 0004", "Moor plc");
            ChatsDetailFragment.Activity chat = sendToAnn(app, "a group?");
            // the edition that offers group chats (this build's config is the international one, which hides them)
            AppConfig.getInstance().load(new java.io.ByteArrayInputStream("is_international_version=false\n".getBytes()));
            shadowOf(chat).clickMenuItem(R.id.menu_chat_detail_info);
            FriendInfoFragment.Activity info = Robolectric.buildActivity(FriendInfoFragment.Activity.class,
                    shadowOf(chat).getNextStartedActivity()).setup().get();
            View add = info.findViewById(R.id.item_chat_info_add_for_group);
            assertTrue(add.isShown() && add.getHeight() > 0);
            add.performClick();
            Intent pick = shadowOf(info).getNextStartedActivity();
            shadowOf(info).receiveResult(pick, android.app.Activity.RESULT_OK, pickCard(pick, card));

            org.json.JSONArray members = server.next("5100").getJSONArray("gmember");
            assertEquals(3, members.length());
            assertEquals("Ann Lee", members.getJSONObject(1).getString("name"));
            assertEquals("Cy Moor", members.getJSONObject(2).getString("name"));
            assertEquals("[\"+442079460004\"]", members.getJSONObject(2).getJSONArray("mobiles").toString());
            assertEquals("Moor plc", members.getJSONObject(2).getString("company"));
            assertEquals("Analyst", members.getJSONObject(2).getString("position"));
            Intent group = null;
            for (int i = 0; i < 250 && group == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
                group = shadowOf(info).getNextStartedActivity();
            }
            assertEquals("g-new", group.getStringExtra("EXTRA_GROUP_ID"));
        }
    }

    /**
     * + -> Card in the chat, and a kept scanned card (Cy Moor's, one that no exchanged friend links to) chosen
     * in the picker: the card server is asked for its share link, and the offer to send it is shown.
     */
    private static androidx.appcompat.app.AlertDialog offerCard(ChatsDetailFragment.Activity activity, SignedInImServer server) throws Exception {
        long card = com.pelrofen.camcard.cardholder.CardHolderJobsTest.insertCard(activity, "Cy", "Moor", "+44 20 7946 0004", "Moor plc");
        activity.findViewById(R.id.img_add_extra).performClick();
        ShadowLooper.idleMainLooper();
        ((androidx.gridlayout.widget.GridLayout) activity.findViewById(R.id.grid_extra)).getChildAt(2).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.pelrofen.im.action_select_card", picker.getAction());
        shadowOf(activity).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().putExtra("EXTRA_ONSELECTCARD_IDS", card));

        assertEquals("[\"cid-Moor.vcf\"]", server.next("4005").getJSONArray("vcfids").toString());
        android.app.Dialog offer = null;
        for (int i = 0; i < 250 && !(offer instanceof androidx.appcompat.app.AlertDialog); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            offer = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        }
        return (androidx.appcompat.app.AlertDialog) offer;
    }

    /** Opens the chat of the group "Shenzhen makers", which the user is in, as a group's link opens it. */
    private static ChatsDetailFragment.Activity openGroupChat(Context app, String gid) {
        ContentValues group = new ContentValues();
        group.put("gid", gid);
        group.put("gname", "Shenzhen makers");
        app.getContentResolver().insert(CardContract.Groups.CONTENT_URI, group);
        ChatHelper.createSession(app, "Shenzhen makers", null, 1, gid, null);
        android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ChatHelper.openChatPageWithFlags(from, gid, 2, false, true);
        ChatsDetailFragment.Activity activity = Robolectric.buildActivity(ChatsDetailFragment.Activity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** In a group chat, + -> Card and a chosen card: the offer names the card and the group, not a receiver. */
    @Test
    public void aCardOfferedInAGroupChatNamesTheCardAndTheGroup() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        try (SignedInImServer server = new SignedInImServer(m -> "4005".equals(m.optString("api_type"))
                ? "{\"ret\":0,\"share_url\":\"https://cards.example.com/s/moor\"}" : null, "CamCardTS")) {
            androidx.appcompat.app.AlertDialog offer = offerCard(openGroupChat(app, "g-card"), server);
            assertEquals("Send the card of Cy Moor to this group?",
                    ((android.widget.TextView) offer.findViewById(android.R.id.message)).getText().toString());
        }
    }

    /**
     * The chat's menu: a person's chat offers the call and the person's details; a group chat only the group's
     * details (no call, which needs a person), and they open the group's page.
     */
    @Test
    public void theMenuOffersAPersonsItemsInAPersonsChatAndTheGroupsInAGroupChat() {
        Context app = RuntimeEnvironment.getApplication();
        android.view.Menu menu = openChatWithBo(app).contentFragment.menu;
        assertTrue(menu.findItem(R.id.menu_chat_detail_phone).isVisible());
        assertTrue(menu.findItem(R.id.menu_chat_detail_info).isVisible());
        assertFalse(menu.findItem(R.id.menu_group_info).isVisible());

        ChatsDetailFragment.Activity group = openGroupChat(app, "g-menu");
        menu = group.contentFragment.menu;
        assertFalse(menu.findItem(R.id.menu_chat_detail_phone).isVisible());
        assertFalse(menu.findItem(R.id.menu_chat_detail_info).isVisible());
        assertTrue(menu.findItem(R.id.menu_group_info).isVisible());
        shadowOf(group).clickMenuItem(R.id.menu_group_info);
        Intent opened = shadowOf(group).getNextStartedActivity();
        assertEquals(com.pelrofen.camcard.chat.group.LocalGroupInfoFragment.Activity.class.getName(), opened.getComponent().getClassName());
        assertEquals("g-menu", opened.getStringExtra("EXTRA_GROUP_ID"));
    }

    /** The member picker's search (its toolbar's search key, as a chat's add members opens it) finds a card by name. */
    @Test
    public void theMemberPickersSearchFindsACard() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        com.pelrofen.camcard.cardholder.CardHolderJobsTest.clearCards(app);
        com.pelrofen.camcard.cardholder.CardHolderJobsTest.insertCard(app, "Cy", "Moor", "+44 20 7946 0004", "Moor plc");
        com.pelrofen.camcard.cardholder.CardHolderJobsTest.insertCard(app, "Ada", "Lovelace", "+44 20 7946 0000", "Analytical Engines");
        android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        com.pelrofen.camcard.ImIntents.openSelectMembers(from, null, new ArrayList<String>(), 1);
        SelectChatContactFragment.Activity picker = Robolectric.buildActivity(SelectChatContactFragment.Activity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        androidx.appcompat.widget.SearchView search = (androidx.appcompat.widget.SearchView)
                ((androidx.appcompat.widget.Toolbar) picker.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_item_search_cards).getActionView();
        search.findViewById(androidx.appcompat.R.id.search_button).performClick();
        search.setQuery("Moor", false);
        ListView rows = picker.findViewById(R.id.listview_select_chat_contact);
        for (int i = 0; i < 250 && rows.getCount() != 1; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, rows.getCount());
        com.pelrofen.camcard.cardholder.CardHolderJobsTest.clearCards(app);
    }

    /** Opens the member picker (the app's own) that this intent starts, picks the card and taps OK: the picker's result. */
    public static Intent pickCard(Intent pick, long card) throws Exception {
        assertEquals(SelectChatContactFragment.Activity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(pick, 0).activityInfo.name);
        SelectChatContactFragment.Activity picker = Robolectric.buildActivity(SelectChatContactFragment.Activity.class, new Intent(pick)).setup().get();
        ListView rows = picker.findViewById(R.id.listview_select_chat_contact);
        int row = -1;
        for (int i = 0; i < 250 && row < 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            for (int r = 0; r < rows.getCount(); r++) {
                row = rows.getItemIdAtPosition(r) == card ? r : row;
            }
        }
        rows.performItemClick(rows.getChildAt(row), row, card);
        ShadowLooper.idleMainLooper();
        picker.findViewById(R.id.btn_select_chat_contact_ok).performClick();
        return shadowOf(picker).getResultIntent();
    }

    /** Whether the view shows a picture (rounded or not) with a red middle (the placeholder is another colour). */
    static boolean isRed(ImageView view) {
        if (view == null || !(view.getDrawable() instanceof BitmapDrawable || view.getDrawable() instanceof RoundedDrawable)) {
            return false;
        }
        Bitmap shown = view.getDrawable() instanceof RoundedDrawable ? ((RoundedDrawable) view.getDrawable()).getBitmap()
                : ((BitmapDrawable) view.getDrawable()).getBitmap();
        if (shown == null) {
            return false;
        }
        int middle = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        return Color.red(middle) > 200 && Color.green(middle) < 60;
    }

    /** A text to a blocked person is followed by a local notice (type -1) that it will not arrive. */
    @Test
    public void aTextToABlockedPersonAddsTheBlockedNotice() {
        Context app = RuntimeEnvironment.getApplication();
        ContentValues blocked = new ContentValues();
        blocked.put("user_id", "1001");
        blocked.put("name", "Ann Lee");
        app.getContentResolver().insert(CardContract.Blacklist.CONTENT_URI, blocked);
        sendToAnn(app, "are you there?");

        Cursor c = app.getContentResolver().query(CardContract.ChatMessage.CONTENT_URI, new String[] {"content", "state"},
                "session_id=? AND type=-1", new String[] {String.valueOf(sessionId)}, null);
        assertTrue(c.moveToFirst());
        assertEquals(app.getString(R.string.c_chatlist_info_blacklist), c.getString(0));
        assertEquals(2, c.getInt(1));
        c.close();
    }

    /** Opens the chat with Bo Chen (1002), a user with no own card yet. */
    private static ChatsDetailFragment.Activity openChatWithBo(Context app) {
        ChatsDetailFragment.Activity activity = Robolectric.buildActivity(ChatsDetailFragment.Activity.class, chatWithBo(app)).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static Intent chatWithBo(Context app) {
        ContactInfo peer = new ContactInfo();
        peer.setUserId("1002");
        peer.setName("Bo Chen");
        peer.setAvatarLoaclPath(new File(app.getFilesDir(), "bo.jpg").getPath());
        Intent intent = new Intent(app, ChatsDetailFragment.Activity.class)
                .putExtra("EXTRA_SESSION_ID", ChatHelper.createSession(app, "Bo Chen", null, 0, "1002", null))
                .putExtra("EXTRA_SESSION_TYPE", 0)
                .putExtra("EXTRA_CARD_INFO", peer);
        return intent;
    }

    /** A chat closed at once, before its keyboard is hidden 250 ms after opening, closes without a crash. */
    @Test
    public void aChatOpenedAndClosedAtOnceDoesNotCrash() {
        ChatsDetailFragment.Activity chat = Robolectric.buildActivity(ChatsDetailFragment.Activity.class,
                chatWithBo(RuntimeEnvironment.getApplication())).setup().pause().stop().destroy().get();
        // the keyboard is hidden 250 ms after opening, when the chat is gone already
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(chat.isDestroyed());
    }

    /** A user who has no own card yet opens a person's chat, titled with the person's name. */
    @Test
    public void aUserWithoutOwnCardOpensAChat() {
        ChatsDetailFragment.Activity activity = openChatWithBo(RuntimeEnvironment.getApplication());
        assertEquals("Bo Chen", ((android.widget.TextView) activity.findViewById(R.id.toolbar_tv)).getText().toString());
    }

    /** A chat opens for typing, and one tap on the input switch asks for the microphone, for hold to talk. */
    @Test
    public void oneTapOnTheInputSwitchAsksForTheMicrophone() {
        ChatsDetailFragment.Activity activity = openChatWithBo(RuntimeEnvironment.getApplication());
        assertTrue(activity.findViewById(R.id.edt_input_text).isShown());
        activity.findViewById(R.id.img_input_type).performClick();
        assertEquals(android.Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    /**
     * Hold to talk: a press of over two seconds records (the host's recorder writes nothing, so the test
     * writes the recording), and the release uploads it and sends it as a voice message (type 3) that the
     * chat lists with its length.
     */
    @Test
    public void aHeldTalkButtonSendsAVoiceMessageAndListsIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        try (SignedInImServer server = new SignedInImServer(message -> null)) {
            ChatsDetailFragment.Activity activity = openChatWithBo(app);
            activity.findViewById(R.id.img_input_type).performClick();
            View talk = activity.findViewById(R.id.btn_input_voice);
            talk.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
            ShadowLooper.idleMainLooper(3500, java.util.concurrent.TimeUnit.MILLISECONDS);
            try (FileOutputStream out = new FileOutputStream(Const.LOCAL_DIR + "tmp.mp4")) {
                out.write(new byte[2000]);
            }
            talk.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 3500, android.view.MotionEvent.ACTION_UP, 5, 5, 0));

            JSONObject sent = server.next("5000").getJSONObject("msg");
            assertEquals(3, sent.getInt("type"));
            assertEquals(server.uploads.keySet().iterator().next(), sent.getJSONObject("content").getString("url"));
            ListView list = activity.findViewById(R.id.listview_chats_detail);
            android.widget.TextView length = null;
            for (int i = 0; i < 250 && length == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
                for (int row = 0; row < list.getChildCount(); row++) {
                    length = length != null ? length : list.getChildAt(row).findViewById(R.id.tv_chats_item_voice_time);
                }
            }
            assertEquals(sent.getJSONObject("content").getInt("timelong") + "\u2033", length.getText().toString());
        }
    }

    /**
     * A text that Bo sends while his chat is open shows in it (the IM server tells of it and gives it); a long
     * press on it -> Delete picks it, a tap on the user's own text picks that too (its box ticked, the button
     * counts 2), and Delete removes both.
     */
    @Test
    public void aReceivedTextShowsAndTwoPickedMessagesAreDeleted() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        java.util.concurrent.atomic.AtomicBoolean told = new java.util.concurrent.atomic.AtomicBoolean();
        try (SignedInImServer server = givingOnce(told, "{\"time\":5000,\"msg\":{\"type\":0,\"from_uid\":1002,\"from_name\":\"Bo Chen\",\"to_uid\":1000,"
                + "\"msg_id\":\"r-1\",\"time\":5000,\"content\":{\"text\":\"hello from bo\"}}}")) {
            ChatsDetailFragment.Activity chat = openChatWithBo(app);
            ((EditText) chat.findViewById(R.id.edt_input_text)).setText("see you at ten");
            chat.findViewById(R.id.btn_send).performClick();
            server.next("5000");
            told.set(true);
            server.push("{\"api_type\":5006,\"api_content\":{\"type\":0}}");
            ListView list = chat.findViewById(R.id.listview_chats_detail);
            View received = null;
            View sent = null;
            for (int i = 0; i < 250 && (received == null || sent == null); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
                for (int row = 0; row < list.getChildCount(); row++) {
                    android.widget.TextView text = list.getChildAt(row).findViewById(R.id.tv_chat_info);
                    String shown = text != null && text.isShown() ? text.getText().toString() : "";
                    received = shown.equals("hello from bo") ? text : received;
                    sent = shown.equals("see you at ten") ? list.getChildAt(row) : sent;
                }
            }
            received.performLongClick();
            androidx.appcompat.app.AlertDialog menu = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertEquals(app.getResources().getStringArray(R.array.message_more_operation_menu)[1], menu.getListView().getItemAtPosition(1).toString());
            menu.getListView().performItemClick(menu.getListView().getChildAt(1), 1, 1);
            ShadowLooper.idleMainLooper();
            // a tap in the middle of the user's own row
            float x = sent.getLeft() + sent.getWidth() / 2f;
            float y = sent.getTop() + sent.getHeight() / 2f;
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
            ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
            assertTrue(((android.widget.CheckBox) sent.findViewById(R.id.ck_mul_mark)).isChecked());
            android.widget.TextView delete = chat.findViewById(R.id.btn_chats_detal_delete);
            assertEquals(app.getString(R.string.c_im_chat_btn_deletes, 2), delete.getText().toString());
            delete.performClick();

            Cursor c = app.getContentResolver().query(CardContract.ChatMessage.CONTENT_URI, new String[] {"_id"},
                    "session_id=? AND type=0", new String[] {String.valueOf(chat.getIntent().getLongExtra("EXTRA_SESSION_ID", -1))}, null);
            assertEquals(0, c.getCount());
            c.close();
            assertTrue(chat.findViewById(R.id.edt_input_text).isShown());
        }
    }

    /**
     * Picking messages at 320x470 (long press -> Delete on a sent text that fills the width): every row's box
     * shows on the screen, beside the user's card, link, post and minute-long voice that are sent before it,
     * and so does the failed mark of the same card, link and post from Bo whose fetch failed.
     */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void everyRowsPickBoxShowsOnANarrowScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent bo = chatWithBo(app);
        long session = bo.getLongExtra("EXTRA_SESSION_ID", -1);
        String[] sent = {"2:{\"url\":\"park\",\"name\":\"Di Park\",\"position\":\"Sales lead\",\"company\":\"Park Ltd\"}",
                "-3:{\"url\":\"https://pages.example.com/a\",\"title\":\"Harbour agenda\",\"summery\":\"pages.example.com\"}",
                "11:{\"ccim1_title\":\"Harbour news\",\"ccim3_summery\":\"Two new berths open in May\",\"info_type\":0}",
                "3:{\"url\":\"v\",\"timelong\":60}"};
        for (int i = 0; i < sent.length + 3; i++) {
            boolean mine = i < sent.length;
            String[] type = sent[i % sent.length].split(":", 2);
            ChatHelper.addChatMessage(app, mine ? "1000" : "1002", mine ? "Me" : "Bo Chen", session, "{\"type\":" + type[0] + ",\"from_uid\":"
                    + (mine ? 1000 : 1002) + ",\"to_uid\":" + (mine ? 1002 : 1000) + ",\"msg_id\":\"s-" + i + "\",\"time\":" + (4000 + i)
                    + ",\"content\":" + type[1] + "}", "s-" + i, mine ? 2 : 3, 4000 + i, Integer.parseInt(type[0]), mine, 1, -1);
        }
        try (SignedInImServer server = new SignedInImServer(m -> null)) {
            ChatsDetailFragment.Activity chat = Robolectric.buildActivity(ChatsDetailFragment.Activity.class, bo).setup().get();
            String text = "Agenda: http://127.0.0.1:8088/agenda.html and map: http://localhost:8088/map.html?floor=2";
            ((EditText) chat.findViewById(R.id.edt_input_text)).setText(text);
            chat.findViewById(R.id.btn_send).performClick();
            server.next("5000");
            ListView list = chat.findViewById(R.id.listview_chats_detail);
            android.widget.TextView own = null;
            for (int i = 0; i < 250 && own == null; i++) {
                Thread.sleep(20);
                list.setSelection(list.getCount() - 1);
                ShadowLooper.idleMainLooper();
                for (int row = 0; row < list.getChildCount(); row++) {
                    android.widget.TextView shown = list.getChildAt(row).findViewById(R.id.tv_chat_info);
                    own = shown != null && shown.isShown() && text.contentEquals(shown.getText()) ? shown : own;
                }
            }
            own.performLongClick();
            androidx.appcompat.app.AlertDialog menu = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            menu.getListView().performItemClick(menu.getListView().getChildAt(1), 1, 1);
            ShadowLooper.idleMainLooper();
            StringBuilder hidden = new StringBuilder();
            int boxes = 0;
            for (int position = 0; position < list.getCount(); position++) {
                list.setSelection(position);
                ShadowLooper.idleMainLooper();
                View row = list.getChildAt(position - list.getFirstVisiblePosition());
                View box = row.findViewById(R.id.ck_mul_mark);
                if (box == null) {
                    continue; // a notice line has no box
                }
                boxes++;
                int[] at = new int[2];
                for (View mark : new View[] {box, row.findViewById(R.id.img_failed)}) {
                    mark.getLocationOnScreen(at);
                    if ((mark == box || mark.getVisibility() == View.VISIBLE)
                            && (!mark.isShown() || at[0] < 0 || at[0] + mark.getWidth() > list.getWidth())) {
                        hidden.append(" row ").append(position).append(" at x=").append(at[0]);
                    }
                }
            }
            assertEquals(8, boxes);
            assertEquals("", hidden.toString());
        }
    }

    /** An IM server on which Bo sends the link as a text of content type 1 once told; the link's preview (5011) fails. */
    private static SignedInImServer linkServer(java.util.concurrent.atomic.AtomicBoolean told, String msgId, String link) throws Exception {
        return new SignedInImServer(m -> "5011".equals(m.optString("api_type")) ? "{\"ret\":1}"
                : "5002".equals(m.optString("api_type")) && told.getAndSet(false)
                ? "{\"ret\":0,\"data\":[{\"time\":5000,\"msg\":{\"type\":0,\"from_uid\":1002,\"from_name\":\"Bo Chen\",\"to_uid\":1000,"
                + "\"msg_id\":\"" + msgId + "\",\"time\":5000,\"content\":{\"text\":\"" + link + "\",\"type\":\"1\"}}}]}" : null);
    }

    /** Tells the chat that Bo's link has come and gives its link row once listed. */
    private static View listedLinkRow(ChatsDetailFragment.Activity chat, java.util.concurrent.atomic.AtomicBoolean told,
                                      SignedInImServer server) throws Exception {
        told.set(true);
        server.push("{\"api_type\":5006,\"api_content\":{\"type\":0}}");
        ListView list = chat.findViewById(R.id.listview_chats_detail);
        View link = null;
        for (int i = 0; i < 250 && link == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            for (int row = 0; row < list.getChildCount(); row++) {
                View shown = list.getChildAt(row).findViewById(R.id.container_link);
                link = shown != null && shown.isShown() ? shown : link;
            }
        }
        return link;
    }

    /** A link Bo sends (a text of content type 1) is listed as a link row with its address, its preview is asked for, and a tap opens it. */
    @Test
    public void aReceivedLinkIsListedAsALinkRowWithItsAddress() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        java.util.concurrent.atomic.AtomicBoolean told = new java.util.concurrent.atomic.AtomicBoolean();
        try (SignedInImServer server = linkServer(told, "r-link", "https://pages.example.com/bo")) {
            ChatsDetailFragment.Activity chat = openChatWithBo(app);
            View link = listedLinkRow(chat, told, server);
            assertEquals("https://pages.example.com/bo", link.getTag());
            assertEquals("pages.example.com", ((android.widget.TextView) link.findViewById(R.id.tv_link_summery)).getText().toString());
            // the preview's fetch (5011) ends with the row's state 2
            for (int i = 0; i < 250 && chatMessageState(app, "r-link") != 2; i++) {
                Thread.sleep(20);
            }
            // a tap on the row opens its address
            link.performClick();
            assertEquals("https://pages.example.com/bo", shadowOf(chat).getNextStartedActivity().getStringExtra("targeturl"));
        }
    }

    /** A text Bo sends with two addresses in it: a tap on each address opens that address. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void eachAddressInAReceivedTextOpensWhenTapped() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String menu = "http://127.0.0.1:8088/menu.html";
        String prices = "http://localhost:8088/prices.html?month=12";
        java.util.concurrent.atomic.AtomicBoolean told = new java.util.concurrent.atomic.AtomicBoolean();
        try (SignedInImServer server = givingOnce(told, "{\"time\":5000,\"msg\":{\"type\":0,\"from_uid\":1002,\"from_name\":\"Bo Chen\",\"to_uid\":1000,"
                + "\"msg_id\":\"r-urls\",\"time\":5000,\"content\":{\"text\":\"Menu: " + menu + " and prices: " + prices + "\"}}}")) {
            ChatsDetailFragment.Activity chat = openChatWithBo(app);
            told.set(true);
            server.push("{\"api_type\":5006,\"api_content\":{\"type\":0}}");
            ListView list = chat.findViewById(R.id.listview_chats_detail);
            android.widget.TextView received = null;
            for (int i = 0; i < 250 && received == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
                for (int row = 0; row < list.getChildCount(); row++) {
                    android.widget.TextView text = list.getChildAt(row).findViewById(R.id.tv_chat_info);
                    received = text != null && text.isShown() && text.getText().toString().startsWith("Menu:") ? text : received;
                }
            }
            for (String url : new String[] {menu, prices}) {
                Intent opened = tapWords(chat, received, url);
                assertEquals(url, opened == null ? null : opened.getStringExtra("targeturl"));
            }
            // while messages are picked (long press -> Delete picks this one), a tap on an address unpicks the row and opens nothing
            received.performLongClick();
            androidx.appcompat.app.AlertDialog menuDialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            menuDialog.getListView().performItemClick(menuDialog.getListView().getChildAt(1), 1, 1);
            ShadowLooper.idleMainLooper();
            assertEquals(1, list.getCheckedItemCount());
            for (int row = 0; row < list.getChildCount(); row++) {
                android.widget.TextView text = list.getChildAt(row).findViewById(R.id.tv_chat_info);
                received = text != null && text.getText().toString().startsWith("Menu:") ? text : received;
            }
            assertEquals(null, tapWords(chat, received, menu));
            assertEquals(0, list.getCheckedItemCount());
        }
    }

    /** Taps the given words of a text (their third letter, as drawn; the test draws natively) and gives the screen that opens. */
    public static Intent tapWords(android.app.Activity screen, android.widget.TextView text, String words) {
        int at = text.getText().toString().indexOf(words) + 2;
        android.text.Layout layout = text.getLayout();
        int line = layout.getLineForOffset(at);
        int[] place = new int[2];
        text.getLocationInWindow(place);
        float x = place[0] + text.getTotalPaddingLeft() + (layout.getPrimaryHorizontal(at) + layout.getPrimaryHorizontal(at + 1)) / 2;
        float y = place[1] + text.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        // through the window, as a finger's touch goes
        View window = screen.getWindow().getDecorView();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** A link that Bo's chat box sends without http:// is listed as a link row that names its host, and a tap opens the address. */
    @Test
    public void aLinkSentWithoutSchemeOpensItsAddress() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        java.util.concurrent.atomic.AtomicBoolean told = new java.util.concurrent.atomic.AtomicBoolean();
        try (SignedInImServer server = linkServer(told, "r-www", "www.lunch.example/menu.html")) {
            ChatsDetailFragment.Activity chat = openChatWithBo(app);
            View link = listedLinkRow(chat, told, server);
            assertEquals("www.lunch.example", ((android.widget.TextView) link.findViewById(R.id.tv_link_summery)).getText().toString());
            link.performClick();
            assertEquals("http://www.lunch.example/menu.html", shadowOf(chat).getNextStartedActivity().getStringExtra("targeturl"));
        }
    }

    /** A link row whose link is one of the app's own (a company search) opens the screen it names, as the link does from a web page. */
    @Test
    public void theAppsOwnLinkInAChatOpensTheScreenItNames() throws Exception {
        Intent opened = openedByLinkRow("r-app", "camcardweb://camcard/searchcompany?key=Acme&from=chat");
        assertEquals(com.pelrofen.camcard.discoverymodule.activitys.SearchCompanyActivity.class.getName(),
                opened == null ? null : opened.getComponent().getClassName());
        assertEquals("Acme", opened.getStringExtra("EXTRA_KEYWORD_SEARCH"));
    }

    /** The app's own link to a screen that asks for the sign-in (a post) opens it once the check is done. */
    @Test
    public void theAppsOwnLinkToAPostInAChatOpensThePost() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        long own = com.pelrofen.camcard.connections.NewCardsActivityTest.ownCard(app.getContentResolver());
        Intent opened = openedByLinkRow("r-post", "camcardweb://camcard/InfoFlowDetail?info_id=post-7");
        assertEquals(com.pelrofen.camcard.infoflow.InfoFlowDetailInfoActivity.class.getName(),
                opened == null ? null : opened.getComponent().getClassName());
        assertEquals("post-7", opened.getStringExtra("EXTRA_INFO_ID"));
        app.getContentResolver().delete(com.pelrofen.camcard.provider.ProviderSyncHelper.CardsColumns.CONTENT_URI, "_id=" + own, null);
    }

    /**
     * Bo's link row with this link, tapped by the signed-in user: the page it opens closes and hands the app's own
     * link on, and the screen that opens.
     */
    private static Intent openedByLinkRow(String msgId, String url) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        java.util.concurrent.atomic.AtomicBoolean told = new java.util.concurrent.atomic.AtomicBoolean();
        try (SignedInImServer server = linkServer(told, msgId, url)) {
            ((com.pelrofen.camcard.BcrApplication) app).loadCurrentAccount();
            ChatsDetailFragment.Activity chat = openChatWithBo(app);
            listedLinkRow(chat, told, server).performClick();
            android.app.Activity page = Robolectric.buildActivity(com.pelrofen.webview.WebViewActivity.class,
                    shadowOf(chat).getNextStartedActivity()).setup().get();
            ShadowLooper.idleMainLooper();
            assertTrue(page.isFinishing());
            android.app.Activity link = Robolectric.buildActivity(com.pelrofen.webview.WebUrlRedirectActivity.class,
                    shadowOf(page).getNextStartedActivity()).setup().get();
            ShadowLooper.idleMainLooper();
            assertTrue(link.isFinishing());
            return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
    }

    /**
     * Bo sends a card (Di Park, Sales lead at Park Ltd), texts, and a shared card with a name only; scrolled
     * up, the card's row, reused from the shared card's, shows the title and company.
     */
    @Test
    public void aCardInTheRowOfASharedCardShowsItsTitleAndCompany() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        StringBuilder data = new StringBuilder("{\"time\":5000,\"msg\":{\"type\":2,\"from_uid\":1002,\"from_name\":\"Bo Chen\",\"to_uid\":1000,"
                + "\"msg_id\":\"r-card\",\"time\":5000,\"content\":{\"url\":\"park\",\"name\":\"Di Park\",\"position\":\"Sales lead\",\"company\":\"Park Ltd\"}}}");
        for (int i = 1; i <= 12; i++) {
            data.append(",{\"time\":").append(5000 + i).append(",\"msg\":{\"type\":0,\"from_uid\":1002,\"from_name\":\"Bo Chen\",\"to_uid\":1000,"
                    + "\"msg_id\":\"r-").append(i).append("\",\"time\":").append(5000 + i).append(",\"content\":{\"text\":\"line ").append(i).append("\"}}}");
        }
        data.append(",{\"time\":5013,\"msg\":{\"type\":12,\"from_uid\":1002,\"from_name\":\"Bo Chen\",\"to_uid\":1000,"
                + "\"msg_id\":\"r-share\",\"time\":5013,\"content\":{\"count\":\"1\",\"ccim2_name\":\"Ed Fox\"}}}");
        java.util.concurrent.atomic.AtomicBoolean told = new java.util.concurrent.atomic.AtomicBoolean();
        try (SignedInImServer server = givingOnce(told, data)) {
            ChatsDetailFragment.Activity chat = openChatWithBo(app);
            told.set(true);
            server.push("{\"api_type\":5006,\"api_content\":{\"type\":0}}");
            ListView list = chat.findViewById(R.id.listview_chats_detail);
            for (int i = 0; i < 250 && list.getCount() < 14; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            list.setSelection(list.getCount() - 1);
            ShadowLooper.idleMainLooper();
            // scrolled up as a finger does, until the card's row shows
            View card = null;
            for (int i = 0; i < 100 && card == null; i++) {
                list.scrollListBy(-40);
                ShadowLooper.idleMainLooper();
                for (int row = 0; row < list.getChildCount(); row++) {
                    android.widget.TextView name = list.getChildAt(row).findViewById(R.id.tv_card_info_name);
                    card = name != null && "Di Park".contentEquals(name.getText()) ? list.getChildAt(row) : card;
                }
            }
            android.widget.TextView title = card.findViewById(R.id.tv_card_info_title);
            android.widget.TextView company = card.findViewById(R.id.tv_card_info_org);
            assertTrue(title.isShown());
            assertEquals("Sales lead", title.getText().toString());
            assertTrue(company.isShown());
            assertEquals("Park Ltd", company.getText().toString());
        }
    }

    /**
     * Bo sends a voice that cannot be fetched, texts, and a voice that is fetched; scrolled up, a tap on the
     * first voice, in the row reused from the second's, plays nothing and leaves the second unheard.
     */
    @Test
    public void aVoiceNotFetchedDoesNotPlayTheVoiceWhoseRowItReuses() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        StringBuilder data = new StringBuilder("{\"time\":5000,\"msg\":{\"type\":3,\"from_uid\":1002,\"from_name\":\"Bo Chen\",\"to_uid\":1000,"
                + "\"msg_id\":\"r-lost\",\"time\":5000,\"content\":{\"url\":\"lost.amr\",\"timelong\":7}}}");
        for (int i = 1; i <= 12; i++) {
            data.append(",{\"time\":").append(5000 + i).append(",\"msg\":{\"type\":0,\"from_uid\":1002,\"from_name\":\"Bo Chen\",\"to_uid\":1000,"
                    + "\"msg_id\":\"r-").append(i).append("\",\"time\":").append(5000 + i).append(",\"content\":{\"text\":\"line ").append(i).append("\"}}}");
        }
        data.append(",{\"time\":5013,\"msg\":{\"type\":3,\"from_uid\":1002,\"from_name\":\"Bo Chen\",\"to_uid\":1000,"
                + "\"msg_id\":\"r-voice\",\"time\":5013,\"content\":{\"url\":\"voice.amr\",\"timelong\":3}}}");
        java.util.concurrent.atomic.AtomicBoolean told = new java.util.concurrent.atomic.AtomicBoolean();
        try (SignedInImServer server = givingOnce(told, data)) {
            server.files.put("voice.amr", new byte[2000]);
            ChatsDetailFragment.Activity chat = openChatWithBo(app);
            told.set(true);
            server.push("{\"api_type\":5006,\"api_content\":{\"type\":0}}");
            for (int i = 0; i < 500 && (chatMessageState(app, "r-voice") != 2 || chatMessageState(app, "r-lost") != 3); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            ListView list = chat.findViewById(R.id.listview_chats_detail);
            list.setSelection(list.getCount() - 1);
            ShadowLooper.idleMainLooper();
            View lost = null;
            for (int i = 0; i < 100 && lost == null; i++) {
                list.scrollListBy(-40);
                ShadowLooper.idleMainLooper();
                for (int row = 0; row < list.getChildCount(); row++) {
                    android.widget.TextView length = list.getChildAt(row).findViewById(R.id.tv_chats_item_voice_time);
                    lost = length != null && "7\u2033".contentEquals(length.getText()) ? list.getChildAt(row) : lost;
                }
            }
            lost.findViewById(R.id.container_audio).performClick();
            assertEquals(null, ((ChatListAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).playingMessageId);
            try (Cursor c = app.getContentResolver().query(CardContract.ChatMessage.CONTENT_URI, new String[] {"extra_state"},
                    "message_id=?", new String[] {"r-voice"}, null)) {
                assertTrue(c.moveToFirst());
                assertEquals(0, c.getInt(0));
            }
        }
    }

    /**
     * A voice Bo sends is listed, not yet heard, with its whole play icon, is fetched, and a tap on its row plays it
     * (the player starts only on a file that is there).
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aReceivedVoiceIsFetchedAndPlaysWhenTapped() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        java.util.concurrent.atomic.AtomicBoolean told = new java.util.concurrent.atomic.AtomicBoolean();
        try (SignedInImServer server = givingOnce(told, "{\"time\":5000,\"msg\":{\"type\":3,\"from_uid\":1002,\"from_name\":\"Bo Chen\",\"to_uid\":1000,"
                + "\"msg_id\":\"r-hello\",\"time\":5000,\"content\":{\"url\":\"hello.amr\",\"timelong\":4}}}")) {
            server.files.put("hello.amr", new byte[2000]);
            ChatsDetailFragment.Activity chat = openChatWithBo(app);
            told.set(true);
            server.push("{\"api_type\":5006,\"api_content\":{\"type\":0}}");
            for (int i = 0; i < 500 && chatMessageState(app, "r-hello") != 2; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            ListView list = chat.findViewById(R.id.listview_chats_detail);
            View voice = null;
            // the row takes its tap once it is bound again as fetched
            for (int i = 0; i < 500 && voice == null; i++) {
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
                Thread.sleep(20);
                for (int row = 0; row < list.getChildCount(); row++) {
                    View shown = list.getChildAt(row).findViewById(R.id.container_audio);
                    voice = shown != null && shown.isShown() && shown.hasOnClickListeners() ? shown : voice;
                }
            }
            // the unheard mark beside it leaves the play icon whole in its box
            View icon = voice.findViewById(R.id.tv_chats_item_voice_content);
            assertTrue(icon.getBottom() + " > " + voice.getHeight(), icon.getBottom() <= voice.getHeight() - voice.getPaddingBottom());
            voice.performClick();
            android.media.AudioManager audio = (android.media.AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
            assertTrue(shadowOf(audio).getLastAudioFocusRequest() != null);
        }
    }

    /** Bo sends two voices (3" and 5"); a tap plays the first, and when it ends the second, not yet heard, plays on. */
    @Test
    public void theNextUnheardVoicePlaysOnWhenOneEnds() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        java.util.concurrent.atomic.AtomicBoolean told = new java.util.concurrent.atomic.AtomicBoolean();
        try (SignedInImServer server = givingOnce(told, "{\"time\":5000,\"msg\":{\"type\":3,\"from_uid\":1002,\"from_name\":\"Bo Chen\",\"to_uid\":1000,"
                + "\"msg_id\":\"r-first\",\"time\":5000,\"content\":{\"url\":\"first.amr\",\"timelong\":3}}},"
                + "{\"time\":5001,\"msg\":{\"type\":3,\"from_uid\":1002,\"from_name\":\"Bo Chen\",\"to_uid\":1000,"
                + "\"msg_id\":\"r-second\",\"time\":5001,\"content\":{\"url\":\"second.amr\",\"timelong\":5}}}")) {
            server.files.put("first.amr", new byte[2000]);
            server.files.put("second.amr", new byte[2000]);
            ChatsDetailFragment.Activity chat = openChatWithBo(app);
            told.set(true);
            server.push("{\"api_type\":5006,\"api_content\":{\"type\":0}}");
            for (int i = 0; i < 500 && (chatMessageState(app, "r-first") != 2 || chatMessageState(app, "r-second") != 2); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            ListView list = chat.findViewById(R.id.listview_chats_detail);
            View first = null;
            for (int i = 0; i < 500 && first == null; i++) {
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
                Thread.sleep(20);
                for (int row = 0; row < list.getChildCount(); row++) {
                    android.widget.TextView length = list.getChildAt(row).findViewById(R.id.tv_chats_item_voice_time);
                    View voice = list.getChildAt(row).findViewById(R.id.container_audio);
                    first = length != null && "3\u2033".contentEquals(length.getText()) && voice.hasOnClickListeners() ? voice : first;
                }
            }
            // the fetched voices are kept encrypted, and the player plays a decrypted copy beside each
            org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(Const.imOriginalDir + "first.amr.tmp"),
                    new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
            org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(Const.imOriginalDir + "second.amr.tmp"),
                    new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(5000, 0));
            first.performClick();
            for (int i = 0; i < 8; i++) {
                ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
            }
            assertEquals("r-second", ((ChatListAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).playingMessageId);
            assertTrue(AudioPlayer.getInstance().isPlaying());
        }
    }

    /** With no chat open, Dan texts twice and Eve once: each chat's notification names who wrote, and Dan's the count. */
    @Test
    public void textsFromTwoPeopleAreNotifiedUnderTheirNamesAndCount() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        StringBuilder data = new StringBuilder();
        String[][] texts = {{"1004", "Dan Wu", "lunch?"}, {"1005", "Eve Lin", "see you"}, {"1004", "Dan Wu", "at noon"}};
        for (int i = 0; i < texts.length; i++) {
            data.append(i == 0 ? "" : ",").append("{\"time\":").append(6000 + i).append(",\"msg\":{\"type\":0,\"from_uid\":")
                    .append(texts[i][0]).append(",\"from_name\":\"").append(texts[i][1]).append("\",\"to_uid\":1000,\"msg_id\":\"n-")
                    .append(i).append("\",\"time\":").append(6000 + i).append(",\"content\":{\"text\":\"").append(texts[i][2]).append("\"}}}");
        }
        java.util.concurrent.atomic.AtomicBoolean told = new java.util.concurrent.atomic.AtomicBoolean(true);
        try (SignedInImServer server = givingOnce(told, data)) {
            server.push("{\"api_type\":5006,\"api_content\":{\"type\":0}}");
            android.app.NotificationManager manager = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            java.util.Set<String> shown = new java.util.TreeSet<>();
            for (int i = 0; i < 500 && shown.size() < 2; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
                shown.clear();
                for (android.app.Notification notification : shadowOf(manager).getAllNotifications()) {
                    shown.add(notification.extras.getString(android.app.Notification.EXTRA_TITLE) + ": "
                            + notification.extras.getString(android.app.Notification.EXTRA_TEXT));
                }
            }
            assertEquals("[Dan Wu (2 new messages): at noon, Eve Lin: see you]", shown.toString());
        }
    }

    /** A card Bo sends, whose picture the IM server does not have, ends failed (3) instead of staying in its fetch. */
    @Test
    public void aCardWhosePictureIsNotFetchedEndsFailed() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String data = "{\"time\":5000,\"msg\":{\"type\":2,\"from_uid\":1002,\"from_name\":\"Bo Chen\",\"to_uid\":1000,"
                + "\"msg_id\":\"r-card\",\"time\":5000,\"content\":{\"url\":\"lost.jpg\"}}}";
        try (SignedInImServer server = givingOnce(new java.util.concurrent.atomic.AtomicBoolean(true), data)) {
            server.push("{\"api_type\":5006,\"api_content\":{\"type\":0}}");
            for (int i = 0; i < 500 && chatMessageState(app, "r-card") != 3; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(3, chatMessageState(app, "r-card"));
        }
    }

    /** Dan's text comes in one batch with the user's own text to Eve, already in Eve's chat: Dan's text is still notified. */
    @Test
    public void aTextIsNotifiedWhenTheUsersOwnTextToAnotherChatFollowsIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String data = "{\"time\":6000,\"msg\":{\"type\":0,\"from_uid\":1004,\"from_name\":\"Dan Wu\",\"to_uid\":1000,"
                + "\"msg_id\":\"d-0\",\"time\":6000,\"content\":{\"text\":\"lunch?\"}}},{\"time\":6001,\"msg\":{\"type\":0,"
                + "\"from_uid\":1000,\"to_uid\":1005,\"to_name\":\"Eve Lin\",\"msg_id\":\"e-1\",\"time\":6001,\"content\":{\"text\":\"see you\"}}}";
        java.util.concurrent.atomic.AtomicBoolean told = new java.util.concurrent.atomic.AtomicBoolean(true);
        try (SignedInImServer server = givingOnce(told, data)) {
            long eve = ChatHelper.createSession(app, "Eve Lin", null, 0, "1005", null);
            ChatHelper.addChatMessage(app, "1000", "", eve, "{}", "e-1", 2, 6001, 0, true, 1, -1);
            server.push("{\"api_type\":5006,\"api_content\":{\"type\":0}}");
            android.app.NotificationManager manager = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            String shown = null;
            for (int i = 0; i < 500 && shown == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
                for (android.app.Notification notification : shadowOf(manager).getAllNotifications()) {
                    shown = notification.extras.getString(android.app.Notification.EXTRA_TITLE) + ": "
                            + notification.extras.getString(android.app.Notification.EXTRA_TEXT);
                }
            }
            assertEquals("Dan Wu: lunch?", shown);
        }
    }

    /** A text pasted over the whole of a full input replaces it: the limit counts what stays, not what is replaced. */
    @Test
    public void aTextPastedOverAFullInputReplacesIt() {
        EditText input = sendToAnn(RuntimeEnvironment.getApplication(), "hi").findViewById(R.id.edt_input_text);
        input.setText(new String(new char[4000]).replace('\0', 'a'));
        input.getText().replace(0, 4000, "see you at ten");
        assertEquals("see you at ten", input.getText().toString());
    }

    /** An IM server that gives these rows of its message list at the first ask after {@code told} is set. */
    private static SignedInImServer givingOnce(java.util.concurrent.atomic.AtomicBoolean told, CharSequence data) throws Exception {
        return new SignedInImServer(m -> "5002".equals(m.optString("api_type")) && told.getAndSet(false)
                ? "{\"ret\":0,\"data\":[" + data + "]}" : null);
    }

    private static int chatMessageState(Context app, String messageId) {
        try (Cursor c = app.getContentResolver().query(CardContract.ChatMessage.CONTENT_URI, new String[] {"state"},
                "message_id=?", new String[] {messageId}, null)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    /** The chat's + panel shows photo, camera and card as separate buttons, each with its word. */
    @Test
    public void thePlusPanelShowsItsItemsAsSeparateButtons() {
        ChatsDetailFragment.Activity activity = openChatWithBo(RuntimeEnvironment.getApplication());
        activity.findViewById(R.id.img_add_extra).performClick();
        ShadowLooper.idleMainLooper();
        androidx.gridlayout.widget.GridLayout grid = activity.findViewById(R.id.grid_extra);
        assertTrue(grid.isShown());
        String[] words = {activity.getString(R.string.c_im_extra_method_photo),
                activity.getString(R.string.c_im_extra_method_camera), activity.getString(R.string.c_im_extra_method_card)};
        int end = 0;
        for (int i = 0; i < words.length; i++) {
            View item = grid.getChildAt(i);
            android.widget.TextView label = item.findViewById(R.id.textView1);
            assertEquals(words[i], label.getText().toString());
            // each label stands apart from the one before it
            assertTrue(item.getLeft() + label.getLeft() > end);
            end = item.getLeft() + label.getRight();
        }
    }

    /**
     * The chat's person details (the menu's info) show the person's head, the avatar beside the name, and turning off
     * message notifications there asks the IM server (5008) and keeps the person's chat unreminded.
     */
    @Test
    public void thePersonsDetailsShowTheHeadAndTurnNotificationsOff() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        try (SignedInImServer server = new SignedInImServer(m -> null)) {
            ChatsDetailFragment.Activity chat = openChatWithBo(app);
            shadowOf(chat).clickMenuItem(R.id.menu_chat_detail_info);
            FriendInfoFragment.Activity info = Robolectric.buildActivity(FriendInfoFragment.Activity.class,
                    shadowOf(chat).getNextStartedActivity()).setup().get();
            ShadowLooper.idleMainLooper();
            View name = info.findViewById(R.id.tv_card_info_name);
            View head = info.findViewById(R.id.img_card_info_head);
            assertEquals("Bo Chen", ((android.widget.TextView) name).getText().toString());
            // the avatar shows beside the name
            int[] at = new int[2];
            name.getLocationOnScreen(at);
            assertTrue(head.getHeight() >= name.getHeight() && head.getWidth() > 0 && at[0] >= head.getRight());
            info.findViewById(R.id.item_chat_info_msg_notify).performClick();
            assertEquals("0", server.next("5008").getString("remind"));
            for (int i = 0; i < 250 && ChatHelper.isSessionRemind(app, "1002"); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertFalse(ChatHelper.isSessionRemind(app, "1002"));
            app.getContentResolver().delete(CardContract.Remind.CONTENT_URI, "user_id='1002'", null);
        }
    }

    /** A tap on the user's own avatar beside a sent text opens the user's own card. */
    @Test
    public void aTapOnTheOwnAvatarOpensTheOwnCard() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ChatsDetailFragment.Activity chat = sendToAnn(app, "see you at ten");
        ListView list = chat.findViewById(R.id.listview_chats_detail);
        View avatar = null;
        for (int i = 0; i < 250 && avatar == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            for (int row = 0; row < list.getChildCount(); row++) {
                View shown = list.getChildAt(row).findViewById(R.id.img_userhead);
                avatar = shown != null && shown.isShown() ? shown : avatar;
            }
        }
        avatar.performClick();
        Intent opened = shadowOf(chat).getNextStartedActivity();
        assertEquals(com.pelrofen.camcard.mycard.fragment.MyCardViewFragment.Activity.class.getName(),
                app.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
    }

    /**
     * Two sent pictures, one still uploading: its row reused for the other picture (as the list does when
     * scrolled) shows no upload progress when the upload reports it.
     */
    @Test
    public void anUploadsProgressStaysOffThePictureThatReusesItsRow() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent bo = chatWithBo(app);
        long[] ids = new long[3];
        for (int state = 1; state <= 2; state++) {
            ids[state] = ChatHelper.addChatMessage(app, "1000", "Me", bo.getLongExtra("EXTRA_SESSION_ID", -1), new com.pelrofen.tianshu.imhttp
                    .FileMsg("p" + state + ".jpg", 900, 64, 48).toJSONObject().toString(), "p-" + state, state, 5000 + state, 1, true, 1, -1);
        }
        ChatsDetailFragment.Activity chat = Robolectric.buildActivity(ChatsDetailFragment.Activity.class, bo).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = chat.findViewById(R.id.listview_chats_detail);
        ChatListAdapter adapter = (ChatListAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        View row = adapter.getView(0, null, list);
        assertEquals(ids[1], adapter.getItemId(0));
        row = adapter.getView(1, row, list);
        adapter.updateImageProgress(ids[1], 45);
        assertEquals("", ((android.widget.TextView) row.findViewById(R.id.tv_progress)).getText().toString());
    }

    /**
     * A link shared to Bo from a page (Share to contacts) whose icon's upload failed, resent from its failed
     * mark: the icon is uploaded, the link goes out with it, and its row still shows the icon.
     */
    @Test
    public void aResentLinkGoesOutWithItsIconAndShowsIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        try (SignedInImServer server = new SignedInImServer(m -> null)) {
            Bitmap icon = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            icon.eraseColor(Color.RED);
            new File(Const.FILE_DIR).mkdirs();
            try (FileOutputStream out = new FileOutputStream(Const.FILE_DIR + "LOCAL_9.jpg")) {
                icon.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            Intent bo = chatWithBo(app);
            com.pelrofen.tianshu.imhttp.SharedLinkMsg link = new com.pelrofen.tianshu.imhttp.SharedLinkMsg("Agenda", "LOCAL_9.jpg",
                    "Day one", "https://pages.example.com/agenda");
            link.setHeader(1000, "Me", 1002, "Bo Chen", 5000, "s-link");
            ChatHelper.addChatMessage(app, "1000", "Me", bo.getLongExtra("EXTRA_SESSION_ID", -1), link.toJSONObject().toString(),
                    "s-link", 3, 5000, 10, true, 1, -1);
            ChatsDetailFragment.Activity chat = Robolectric.buildActivity(ChatsDetailFragment.Activity.class, bo).setup().get();
            ShadowLooper.idleMainLooper();
            ListView list = chat.findViewById(R.id.listview_chats_detail);
            for (int row = 0; row < list.getChildCount(); row++) {
                View failed = list.getChildAt(row).findViewById(R.id.img_failed);
                if (failed != null && failed.isShown()) {
                    failed.performClick();
                }
            }
            ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                    .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            JSONObject sent = server.next("5000", "s-link");
            assertTrue(String.valueOf(sent), sent != null && sent.toString().contains("up0.jpg"));
            ImageView shown = null;
            for (int i = 0; i < 500 && !(isRed(shown) && chatMessageState(app, "s-link") == 2); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
                for (int row = 0; row < list.getChildCount(); row++) {
                    ImageView linkIcon = list.getChildAt(row).findViewById(R.id.img_link_icon);
                    shown = linkIcon != null && linkIcon.isShown() ? linkIcon : shown;
                }
            }
            assertEquals(2, chatMessageState(app, "s-link"));
            assertTrue(isRed(shown));
        }
    }
}
