/*
 * Drives the recent-chats picker the ways a share or a forward reaches it, and checks what the
 * server and the picked chat then receive. Each send test opens a SignedInImServer with an answer
 * function, creates chat sessions through ChatHelper, then uses sendToFirstChat to build the
 * picker, click its first chat row and confirm the dialog. Results are found by polling the chat
 * message table, the server's requests of api_type 5000, the latest toast, or the picture rows of
 * a ChatsDetailFragment screen, idling the main looper between short sleeps so background work can
 * post back. The picture tests write solid red JPEGs so that showsRedPicture can tell the real
 * picture from a placeholder.
 */
package com.pelrofen.camcard.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.provider.CardContract;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** Text or a picture shared from another app to a chat: the recent chats open, and the chat picked gets it. */
@RunWith(RobolectricTestRunner.class)
public class RecentChatListTest {

    /** Another app's Share of a text or a picture lists each of the app's entries under its own name, none as the app's. */
    @Test
    public void eachShareEntryNamesWhatItDoes() {
        Application app = RuntimeEnvironment.getApplication();
        for (String type : new String[] {"text/plain", "image/jpeg"}) {
            java.util.List<android.content.pm.ResolveInfo> entries = app.getPackageManager()
                    .queryIntentActivities(new Intent(Intent.ACTION_SEND).setType(type), 0);
            java.util.Set<String> names = new java.util.HashSet<>();
            for (android.content.pm.ResolveInfo entry : entries) {
                names.add(entry.loadLabel(app.getPackageManager()).toString());
            }
            // If two entries had the same label the set would be smaller than the list, so equal
            // sizes mean no two entries for this type are named alike.
            assertEquals(type + " " + names, entries.size(), names.size());
            // No entry may carry the app's own name, so each must have a label of its own.
            assertFalse(type + " " + names, names.contains(app.getString(R.string.app_name)));
        }
    }

    @Test
    public void textSharedFromAnotherAppIsSentToThePickedChat() throws Exception {
        // The answer function gives no answer of its own to any request.
        try (SignedInImServer server = new SignedInImServer(m -> null)) {
            Application app = RuntimeEnvironment.getApplication();
            // The returned session id is what the message query below filters on; "1001" is the
            // other person's user id.
            long session = ChatHelper.createSession(app, "Ann Lee", null, 0, "1001", null);
            Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "See you at nine");
            String screen = RecentChatList.Activity.class.getName();
            // Checks that the manifest really routes a text share to this picker before the intent
            // is aimed at it directly with setClassName.
            assertTrue(app.getPackageManager().queryIntentActivities(share, 0).stream()
                    .anyMatch(r -> screen.equals(r.activityInfo.name)));
            sendToFirstChat(share.setClassName(app, screen));
            String content = null;
            // Polls up to 100 times, about 5 s with 50 ms sleeps, for the first message row of
            // type 0 in this session, since the send is stored off the calling thread.
            for (int i = 0; i < 100 && content == null; i++) {
                ShadowLooper.idleMainLooper();
                try (Cursor c = app.getContentResolver().query(CardContract.ChatMessage.CONTENT_URI, new String[] {"content"},
                        "session_id=? AND type=0", new String[] {String.valueOf(session)}, null)) {
                    content = c.moveToFirst() ? c.getString(0) : null;
                }
                Thread.sleep(50);
            }
            // String.valueOf makes the failure message "null" when no row appeared in time.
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
            // The forwarded message is addressed to Bo Chen (1002), yet it must go to the chat
            // picked, Ann Lee's (1001), which the to_uid check below relies on.
            Intent forward = new Intent(app, RecentChatList.Activity.class).putExtra("EXTRA_MESSAGE_INFO",
                    "{\"content\":{\"text\":\"see you at ten\",\"type\":\"0\"},\"type\":0,\"to_name\":\"Bo Chen\",\"msg_id\":\"m-1\",\"from_uid\":1000,\"to_uid\":1002,\"time\":5000}");
            RecentChatList.Activity activity = sendToFirstChat(forward);
            // A null here, when no request of api_type 5000 arrives, fails as a
            // NullPointerException on getString rather than as an assertion.
            org.json.JSONObject sent = server.next("5000");
            assertEquals("1001", sent.getString("to_uid"));
            assertTrue(sent.toString().contains("see you at ten"));
            // The latest toast is read only once the picker begins finishing, or after about 10 s
            // (500 rounds of 20 ms).
            for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            String told = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
            // The second part checks the resource text itself, so rewording
            // cc_ecard_card_has_shared to mention a card fails too.
            assertTrue(told, told.equals(app.getString(R.string.cc_ecard_card_has_shared)) && !told.toLowerCase().contains("card"));
        }
    }

    /** A forward that the server refuses is told as not sent, not as shared. */
    @Test
    public void aForwardTheServerRefusesIsToldNotSent() throws Exception {
        // Only requests of api_type 5000 are answered {"ret":-1}; every other request gets no
        // answer of its own.
        try (SignedInImServer server = new SignedInImServer(m -> "5000".equals(m.optString("api_type")) ? "{\"ret\":-1}" : null)) {
            Application app = RuntimeEnvironment.getApplication();
            ChatHelper.createSession(app, "Ann Lee", null, 0, "1001", null);
            Intent forward = new Intent(app, RecentChatList.Activity.class).putExtra("EXTRA_MESSAGE_INFO",
                    "{\"content\":{\"text\":\"see you at ten\",\"type\":\"0\"},\"type\":0,\"to_name\":\"Bo Chen\",\"msg_id\":\"m-2\",\"from_uid\":1000,\"to_uid\":1002,\"time\":5000}");
            RecentChatList.Activity activity = sendToFirstChat(forward);
            for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            // The send-failed string is expected as the latest toast, in place of the shared one.
            assertEquals(app.getString(R.string.c_tips_msg_send_failed), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * A picture shared from another app (a content URI of its gallery) to a chat is uploaded, sent as a
     * picture message, and shows in the chat that opens, as one sent from the chat's + panel does.
     */
    @Test
    public void aPictureSharedFromAnotherAppShowsInThePickedChat() throws Exception {
        try (SignedInImServer server = new SignedInImServer(m -> null)) {
            Application app = RuntimeEnvironment.getApplication();
            ChatHelper.createSession(app, "Ann Lee", null, 0, "1001", null);
            // The picture is a real file under the public DCIM folder; the provider below answers
            // the shared content URI with this path in its DATA column.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "red.jpg");
            file.getParentFile().mkdirs();
            // A solid red 640x480 picture, so the chat's thumbnail can be recognised later by its
            // colour.
            Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.RED);
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // The provider serves the authority of the shared URI: query returns this one row
            // whatever is asked, getType reports image/jpeg, and insert, delete and update do
            // nothing.
            ShadowContentResolver.registerProviderInternal("gallery.example", new ContentProvider() {
                public boolean onCreate() { return true; }
                public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
                    MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
                    c.addRow(new Object[] {file.getPath()});
                    return c;
                }
                public String getType(Uri uri) { return "image/jpeg"; }
                public Uri insert(Uri uri, ContentValues values) { return null; }
                public int delete(Uri uri, String where, String[] args) { return 0; }
                public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
            });
            sendToFirstChat(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                    .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://gallery.example/images/7"))
                    .setClassName(app, RecentChatList.Activity.class.getName()));
            // The test expects the msg of the first send request to be of type 1, as for a picture
            // message.
            assertEquals(1, server.next("5000").getJSONObject("msg").getInt("type"));

            Intent chat = null;
            // After the send the picker is expected to start the chat screen; its intent is polled
            // for up to about 10 s and then opened by showsRedPicture.
            for (int i = 0; i < 500 && chat == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
                chat = shadowOf(app).getNextStartedActivity();
            }
            assertTrue(showsRedPicture(chat));
        }
    }

    /**
     * A picture whose send failed (still under its LOCAL_ name, where the chat's + panel keeps it), long
     * pressed in Bo's chat and forwarded to Ann's: it is uploaded, sent under the server's name, and shows there.
     */
    @Test
    public void aPictureNeverUploadedIsForwardedAndShowsInThePickedChat() throws Exception {
        try (SignedInImServer server = new SignedInImServer(m -> null)) {
            Application app = RuntimeEnvironment.getApplication();
            Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.RED);
            // The same LOCAL_7.jpg goes into both LOCAL_DIR and CACHE_DIR; the path is plain
            // concatenation, so each directory constant must end with a separator for the file to
            // land inside it.
            for (String dir : new String[] {Const.LOCAL_DIR, Const.CACHE_DIR}) {
                new File(dir).mkdirs();
                try (FileOutputStream out = new FileOutputStream(dir + "LOCAL_7.jpg")) {
                    picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
            }
            com.pelrofen.tianshu.infoflow.ContactInfo bo = new com.pelrofen.tianshu.infoflow.ContactInfo();
            bo.setUserId("1002");
            bo.setName("Bo Chen");
            long boChat = ChatHelper.createSession(app, "Bo Chen", null, 0, "1002", null);
            // Stores in Bo's chat one message from user 1000 whose content is a FileMsg naming
            // LOCAL_7.jpg, so the picture is known only by its LOCAL_ name.
            ChatHelper.addChatMessage(app, "1000", "Me", boChat, new com.pelrofen.tianshu.imhttp.FileMsg("LOCAL_7.jpg", 900, 64, 48)
                    .toJSONObject().toString(), "m-7", 3, 5000, 1, true, 1, -1);
            // Ann's session is given a time one minute ahead of now; sendToFirstChat picks the
            // first listed chat, and the test expects that to be Ann's.
            long annChat = ChatHelper.createSession(app, "Ann Lee", null, 0, "1001", null, System.currentTimeMillis() + 60000, null, 0, null);
            ChatsDetailFragment.Activity chat = Robolectric.buildActivity(ChatsDetailFragment.Activity.class, new Intent(app,
                    ChatsDetailFragment.Activity.class).putExtra("EXTRA_SESSION_ID", boChat).putExtra("EXTRA_CARD_INFO", bo)).setup().get();
            ShadowLooper.idleMainLooper();
            ListView list = chat.findViewById(R.id.listview_chats_detail);
            // Long-presses each visible picture row; Bo's chat holds one message, so this opens
            // one menu.
            for (int row = 0; row < list.getChildCount(); row++) {
                View image = list.getChildAt(row).findViewById(R.id.image_message);
                if (image != null && image.isShown()) {
                    image.performLongClick();
                }
            }
            ShadowLooper.idleMainLooper();
            ListView menu = ((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
            // Clicks position 1 of the menu, then checks that item is the forward entry, so a
            // reordered menu fails on its label.
            menu.performItemClick(null, 1, 1);
            assertEquals(app.getString(R.string.c_im_chat_more_relay), menu.getAdapter().getItem(1));
            // The forward starts the picker through startActivity; that recorded intent is what
            // sendToFirstChat builds the picker from.
            sendToFirstChat(shadowOf(chat).getNextStartedActivity());
            JSONObject sent = server.next("5000");
            // The sent request must name up0.jpg, the server's name for the uploaded picture,
            // rather than its LOCAL_ name.
            assertTrue(String.valueOf(sent), sent != null && sent.toString().contains("up0.jpg"));
            com.pelrofen.tianshu.infoflow.ContactInfo ann = new com.pelrofen.tianshu.infoflow.ContactInfo();
            ann.setUserId("1001");
            // A fresh chat screen for Ann's session must come to show the red picture.
            assertTrue(showsRedPicture(new Intent(app, ChatsDetailFragment.Activity.class)
                    .putExtra("EXTRA_SESSION_ID", annChat).putExtra("EXTRA_CARD_INFO", ann)));
        }
    }

    /**
     * A post shared to a chat (the post's share panel, InfoCCShare: its picture as InfoFlowUtil keeps it in the
     * chat's cache) is uploaded and sent, and the chat shows the post with its picture.
     */
    @Test
    public void aPostSharedToAChatShowsItsPicture() throws Exception {
        try (SignedInImServer server = new SignedInImServer(m -> null)) {
            Application app = RuntimeEnvironment.getApplication();
            long session = ChatHelper.createSession(app, "Ann Lee", null, 0, "1001", null);
            new File(Const.CACHE_DIR).mkdirs();
            Bitmap picture = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.RED);
            // The post's picture sits in CACHE_DIR as LOCAL_.jpg, the picture name the post below
            // carries.
            try (FileOutputStream out = new FileOutputStream(Const.CACHE_DIR + "LOCAL_.jpg")) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            com.pelrofen.tianshu.imhttp.InfoFlowMsg post = new com.pelrofen.tianshu.imhttp.InfoFlowMsg("Our new plant opens",
                    "LOCAL_.jpg", "Visit us in May", "https://example.com/info/1", 1, 3, "News");
            RecentChatList.Activity sending = sendToFirstChat(new Intent(app, RecentChatList.Activity.class).putExtra("EXTRA_IS_SEND", true)
                    .putExtra("EXTRA_MESSAGE_INFO", post.toJSONObject().toString()));
            // The test expects the msg of the send request to be of type 11 for a post.
            assertEquals(11, server.next("5000").getJSONObject("msg").getInt("type"));
            for (int i = 0; i < 500 && !sending.isFinishing(); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            com.pelrofen.tianshu.infoflow.ContactInfo ann = new com.pelrofen.tianshu.infoflow.ContactInfo();
            ann.setUserId("1001");
            ann.setName("Ann Lee");
            ChatsDetailFragment.Activity chat = Robolectric.buildActivity(ChatsDetailFragment.Activity.class, new Intent(app, ChatsDetailFragment.Activity.class)
                    .putExtra("EXTRA_SESSION_ID", session).putExtra("EXTRA_SESSION_TYPE", 0).putExtra("EXTRA_CARD_INFO", ann)).setup().get();
            ListView list = chat.findViewById(R.id.listview_chats_detail);
            Bitmap shown = null;
            // Polls up to about 10 s for a visible post icon whose drawable is a RoundedDrawable,
            // keeping the last such bitmap; any other drawable leaves shown unchanged.
            for (int i = 0; i < 500 && shown == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
                for (int row = 0; row < list.getChildCount(); row++) {
                    ImageView icon = list.getChildAt(row).findViewById(R.id.img_info_flow_icon_1);
                    shown = icon != null && icon.isShown() && icon.getDrawable() instanceof com.pelrofen.view.RoundedDrawable
                            ? ((com.pelrofen.view.RoundedDrawable) icon.getDrawable()).getBitmap() : shown;
                }
            }
            // the post's own picture, not the app's icon in its place
            assertTrue(shown != null && Color.red(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)) > 200
                    && Color.green(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)) < 60);
        }
    }

    /** Whether the chat that the intent opens comes to show a red picture in one of its picture rows. */
    private static boolean showsRedPicture(Intent chat) throws InterruptedException {
        // Builds the chat screen from the given intent, then polls up to 500 rounds of 20 ms,
        // keeping the img_view of the last shown picture row, until isRed accepts it.
        ChatsDetailFragment.Activity activity = Robolectric.buildActivity(ChatsDetailFragment.Activity.class, chat).setup().get();
        ListView list = activity.findViewById(R.id.listview_chats_detail);
        ImageView shown = null;
        for (int i = 0; i < 500 && !ChatsDetailFragmentTest.isRed(shown); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            for (int row = 0; row < list.getChildCount(); row++) {
                View image = list.getChildAt(row).findViewById(R.id.image_message);
                shown = image != null && image.isShown() ? image.findViewById(R.id.img_view) : shown;
            }
        }
        // Checked once more after the loop, so a timeout gives false instead of throwing.
        return ChatsDetailFragmentTest.isRed(shown);
    }

    /** The recent chats, opened by a share or a forward, send it to the first chat listed once its OK is given. */
    private static RecentChatList.Activity sendToFirstChat(Intent share) throws InterruptedException {
        RecentChatList.Activity activity = Robolectric.buildActivity(RecentChatList.Activity.class, share).setup().get();
        ShadowLooper.idleMainLooper();
        // The first chat row comes after any header views, so its position is the header count.
        ListView chats = activity.findViewById(R.id.lv_recent_chat_list);
        int row = chats.getHeaderViewsCount();
        // Waits while that row's item id is negative, up to about 10 s, so the click below gets a
        // real chat.
        for (int i = 0; i < 500 && chats.getAdapter().getItemId(row) < 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Clicks the row with a freshly made view and its item id, as a tap on the list would,
        // which opens the confirm dialog.
        chats.performItemClick(chats.getAdapter().getView(row, null, chats), row, chats.getAdapter().getItemId(row));
        // Idles so the click's dialog is shown before its positive button is pressed; the latest
        // dialog is taken to be that confirmation.
        ShadowLooper.idleMainLooper();
        ((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE)
                .performClick();
        // The picker is returned so callers can wait for it to finish before reading its toast.
        return activity;
    }
}
