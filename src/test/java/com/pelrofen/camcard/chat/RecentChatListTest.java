package com.pelrofen.camcard.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.provider.CardContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Text shared from another app to a chat: the recent chats open, and the chat picked gets the text. */
@RunWith(RobolectricTestRunner.class)
public class RecentChatListTest {

    @Test
    public void textSharedFromAnotherAppIsSentToThePickedChat() throws Exception {
        try (SignedInImServer server = new SignedInImServer(m -> null)) {
            Application app = RuntimeEnvironment.getApplication();
            long session = ChatHelper.createSession(app, "Ann Lee", null, 0, "1001", null);
            Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "See you at nine");
            String screen = RecentChatList.Activity.class.getName();
            assertTrue(app.getPackageManager().queryIntentActivities(share, 0).stream()
                    .anyMatch(r -> screen.equals(r.activityInfo.name)));
            RecentChatList.Activity activity = Robolectric.buildActivity(RecentChatList.Activity.class,
                    share.setClassName(app, screen)).setup().get();
            ShadowLooper.idleMainLooper();
            ListView chats = activity.findViewById(R.id.lv_recent_chat_list);
            int row = chats.getHeaderViewsCount();
            chats.performItemClick(chats.getAdapter().getView(row, null, chats), row, chats.getAdapter().getItemId(row));
            ShadowLooper.idleMainLooper();
            ((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE)
                    .performClick();
            String content = null;
            for (int i = 0; i < 100 && content == null; i++) {
                ShadowLooper.idleMainLooper();
                try (Cursor c = app.getContentResolver().query(CardContract.ChatMessage.CONTENT_URI, new String[] {"content"},
                        "session_id=? AND type=0", new String[] {String.valueOf(session)}, null)) {
                    content = c.moveToFirst() ? c.getString(0) : null;
                }
                Thread.sleep(50);
            }
            assertTrue(String.valueOf(content), content != null && content.contains("See you at nine"));
        }
    }

    /**
     * A chat message's Forward (ChatMenuClickListener hands the message on), a chat picked and confirmed: the
     * picked person gets the text, and the app says it was shared, without calling it a card.
     */
    @Test
    public void aForwardedTextGoesToThePickedChatAndIsToldShared() throws Exception {
        try (SignedInImServer server = new SignedInImServer(m -> null)) {
            Application app = RuntimeEnvironment.getApplication();
            ChatHelper.createSession(app, "Ann Lee", null, 0, "1001", null);
            Intent forward = new Intent(app, RecentChatList.Activity.class).putExtra("EXTRA_IS_SEND", true).putExtra("EXTRA_MESSAGE_INFO",
                    "{\"content\":{\"text\":\"see you at ten\",\"type\":\"0\"},\"type\":0,\"to_name\":\"Bo Chen\",\"msg_id\":\"m-1\",\"from_uid\":1000,\"to_uid\":1002,\"time\":5000}");
            RecentChatList.Activity activity = Robolectric.buildActivity(RecentChatList.Activity.class, forward).setup().get();
            ShadowLooper.idleMainLooper();
            ListView chats = activity.findViewById(R.id.lv_recent_chat_list);
            int row = chats.getHeaderViewsCount();
            chats.performItemClick(chats.getAdapter().getView(row, null, chats), row, chats.getAdapter().getItemId(row));
            ShadowLooper.idleMainLooper();
            ((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE)
                    .performClick();
            org.json.JSONObject sent = server.next("5000");
            assertEquals("1001", sent.getString("to_uid"));
            assertTrue(sent.toString().contains("see you at ten"));
            for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            String told = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
            assertTrue(told, told.equals(app.getString(R.string.cc_ecard_card_has_shared)) && !told.toLowerCase().contains("card"));
        }
    }
}
