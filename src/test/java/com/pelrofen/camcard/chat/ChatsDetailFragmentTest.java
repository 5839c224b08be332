package com.pelrofen.camcard.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;

import java.io.File;


import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.tianshu.infoflow.ContactInfo;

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
        ContactInfo peer = new ContactInfo();
        peer.setUserId("1002");
        peer.setName("Bo Chen");
        peer.setAvatarLoaclPath(new File(app.getFilesDir(), "bo.jpg").getPath());
        Intent intent = new Intent(app, ChatsDetailFragment.Activity.class)
                .putExtra("EXTRA_SESSION_ID", ChatHelper.createSession(app, "Bo Chen", null, 0, "1002", null))
                .putExtra("EXTRA_SESSION_TYPE", 0)
                .putExtra("EXTRA_CARD_INFO", peer);
        ChatsDetailFragment.Activity activity = Robolectric.buildActivity(ChatsDetailFragment.Activity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** A user who has no own card yet opens a person's chat, titled with the person's name. */
    @Test
    public void aUserWithoutOwnCardOpensAChat() {
        ChatsDetailFragment.Activity activity = openChatWithBo(RuntimeEnvironment.getApplication());
        assertEquals("Bo Chen", ((android.widget.TextView) activity.findViewById(R.id.toolbar_tv)).getText().toString());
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
}
