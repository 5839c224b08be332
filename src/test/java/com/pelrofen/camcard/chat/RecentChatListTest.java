package com.pelrofen.camcard.chat;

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
}
