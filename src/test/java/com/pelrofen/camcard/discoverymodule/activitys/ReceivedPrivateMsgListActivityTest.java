/*
 * Drives the received private message list against a fake card server that answers api_type 6003
 * with fixed messages. The tests wait for the list to fill by sleeping and draining the main
 * looper, then act on rows. Fast reply opens a dialog fragment and starts a chat with the chosen
 * answer. Reply opens a chat activity whose message text is tapped to open a link. A confirmed
 * long press sends a 6002 delete request and removes the row. A pushed message posts notification
 * 3003, which opens a web page. The tests share no state beyond what each SignedInImServer sets up
 * for the duration of its try block.
 */
package com.pelrofen.camcard.discoverymodule.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.SignedInImServer;
import com.pelrofen.webview.WebViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The private messages the user received, as the card server lists them: each shows its sender, text and reply buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelrofen.BCRLite.CCApplication.class)
public class ReceivedPrivateMsgListActivityTest {

    @Test
    public void aReceivedMessageShowsWithItsSenderAndReplies() throws Exception {
        // the card server (CamCardTS) lists the message
        String message = "{\"msg_id\":\"m1\",\"msg_group_id\":\"g1\",\"from_uid\":\"3001\",\"from_name\":\"Bo Chen\",\"from_company\":\"Chen Steel\","
                + "\"from_position\":\"Buyer\",\"snd_content\":\"Can you quote 2 t of rebar?\",\"upload_time\":1000,\"status\":0}";
        // Only the list request, api_type 6003, gets a reply; it holds the single message built
        // above, with status 0.
        try (SignedInImServer server = new SignedInImServer(request -> "6003".equals(request.optString("api_type"))
                ? "{\"ret\":0,\"data\":[" + message + "]}" : null, "CamCardTS")) {
            ReceivedPrivateMsgListActivity activity = Robolectric.buildActivity(ReceivedPrivateMsgListActivity.class).setup().get();
            assertEquals(activity.getString(R.string.cc_cm_16_private_msg), activity.getSupportActionBar().getTitle().toString());
            ListView list = activity.findViewById(R.id.lv_received_private_msg);
            // Up to 500 passes of 20 ms each, stopping once the first row is bound.
            for (int i = 0; i < 500 && list.getChildCount() == 0; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            // Finds the first 6003 request among everything the server received and checks that
            // its api_content.uid is "1000".
            assertEquals("1000", server.requests.stream().filter(r -> "6003".equals(r.optString("api_type")))
                    .findFirst().get().getJSONObject("api_content").getString("uid"));
            View row = list.getChildAt(0);
            assertEquals("Bo Chen", ((TextView) row.findViewById(R.id.tv_from_name)).getText().toString());
            TextView text = row.findViewById(R.id.tv_snd_content);
            assertEquals("Can you quote 2 t of rebar?", text.getText().toString());
            // isShown together with a positive height means the text is both visible and given
            // room in the row.
            assertTrue(text.isShown() && text.getHeight() > 0);
            View reply = row.findViewById(R.id.tv_reply);
            assertTrue(reply.isShown() && reply.getHeight() > 0);
            // For this message, whose status is 0, the replied marker stays gone.
            assertEquals(View.GONE, row.findViewById(R.id.tv_status_replied).getVisibility());

            // Fast reply offers its three answers as rows to tap; "interested" opens the chat with its text
            com.pelrofen.camcard.connections.NewCardsActivityTest.ownCard(activity.getContentResolver());
            row.findViewById(R.id.tv_fast_reply).performClick();
            androidx.fragment.app.Fragment fastReply = null;
            // The dialog fragment is added asynchronously; the test polls the fragment manager by
            // its tag for up to 250 passes of 20 ms.
            for (int i = 0; i < 250 && fastReply == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
                fastReply = activity.getSupportFragmentManager().findFragmentByTag("ReceivedPrivateMsgListActivity_FastReplyDialogFragment");
            }
            View sheet = fastReply.getView();
            // Each of the three answer rows must be visible and laid out, or it could not be
            // tapped.
            for (int id : new int[] {R.id.rl_interested, R.id.rl_contact_in_future, R.id.rl_not_interested}) {
                assertTrue(sheet.findViewById(id).isShown() && sheet.findViewById(id).getHeight() > 0);
            }
            // The expected chat text is read from the sheet itself, so the check holds whatever
            // wording the resources give.
            String interested = ((TextView) sheet.findViewById(R.id.tv_feel_interested_msg)).getText().toString();
            sheet.findViewById(R.id.rl_interested).performClick();
            // The started activity's EXTRA_SESSION_CONTENT must equal the text of the interested
            // answer shown in the sheet.
            assertEquals(interested, shadowOf(activity).getNextStartedActivity().getStringExtra("EXTRA_SESSION_CONTENT"));
        }
    }

    /** Reply to a received message that carries an address opens the chat with the message, whose address opens when tapped. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void anAddressInAMessageRepliedToOpensFromTheChat() throws Exception {
        // The message text carries a web address, which is tapped later in the chat.
        String message = "{\"msg_id\":\"m2\",\"msg_group_id\":\"g2\",\"from_uid\":\"3001\",\"from_name\":\"Bo Chen\",\"from_company\":\"Chen Steel\","
                + "\"from_position\":\"Buyer\",\"snd_content\":\"Our prices: https://steel.example/prices.html\",\"upload_time\":1000,\"status\":0}";
        try (SignedInImServer server = new SignedInImServer(request -> "6003".equals(request.optString("api_type"))
                ? "{\"ret\":0,\"data\":[" + message + "]}" : null, "CamCardTS")) {
            ReceivedPrivateMsgListActivity activity = Robolectric.buildActivity(ReceivedPrivateMsgListActivity.class).setup().get();
            com.pelrofen.camcard.connections.NewCardsActivityTest.ownCard(activity.getContentResolver());
            ListView list = activity.findViewById(R.id.lv_received_private_msg);
            for (int i = 0; i < 500 && list.getChildCount() == 0; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            list.getChildAt(0).findViewById(R.id.tv_reply).performClick();
            Intent reply = null;
            // The reply click starts the chat intent asynchronously, so the test polls for the
            // next started activity.
            for (int i = 0; i < 250 && reply == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
                reply = shadowOf(activity).getNextStartedActivity();
            }
            // Builds the chat activity from the captured intent, so the chat sees exactly the
            // extras the reply put in.
            com.pelrofen.camcard.chat.ChatsDetailFragment.Activity chat = Robolectric.buildActivity(
                    com.pelrofen.camcard.chat.ChatsDetailFragment.Activity.class, reply).setup().get();
            ListView rows = chat.findViewById(R.id.listview_chats_detail);
            TextView text = null;
            // Each pass rescans every chat row and keeps the shown text view whose text starts
            // with "Our prices"; the loop ends once one is found or after 250 passes.
            for (int i = 0; i < 250 && text == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
                for (int row = 0; row < rows.getChildCount(); row++) {
                    TextView shown = rows.getChildAt(row).findViewById(R.id.tv_chat_info);
                    text = shown != null && shown.isShown() && shown.getText().toString().startsWith("Our prices") ? shown : text;
                }
            }
            // tapWords taps the given words inside the text view and returns the intent that was
            // started; a null result is mapped to null, so the assertion fails as a value mismatch
            // instead of a null dereference.
            Intent opened = com.pelrofen.camcard.chat.ChatsDetailFragmentTest.tapWords(chat, text, "https://steel.example/prices.html");
            assertEquals("https://steel.example/prices.html", opened == null ? null : opened.getStringExtra("targeturl"));
        }
    }

    /** A long press on a received message, confirmed, tells the card server it is deleted (6002, status 4) and drops its row. */
    @Test
    public void aLongPressDeletesAReceivedMessage() throws Exception {
        // Two messages from different senders; m1, with upload_time 2000, comes first in the reply
        // and is the one expected in the first row.
        String[] messages = {"{\"msg_id\":\"m1\",\"msg_group_id\":\"g1\",\"from_uid\":\"3001\",\"from_name\":\"Bo Chen\",\"snd_content\":\"Can you quote 2 t of rebar?\",\"upload_time\":2000,\"status\":0}",
                "{\"msg_id\":\"m2\",\"msg_group_id\":\"g2\",\"from_uid\":\"3002\",\"from_name\":\"Cy Park\",\"snd_content\":\"Do you ship to Oslo?\",\"upload_time\":1000,\"status\":0}"};
        try (SignedInImServer server = new SignedInImServer(request -> "6003".equals(request.optString("api_type"))
                ? "{\"ret\":0,\"data\":[" + messages[0] + "," + messages[1] + "]}" : null, "CamCardTS")) {
            ReceivedPrivateMsgListActivity activity = Robolectric.buildActivity(ReceivedPrivateMsgListActivity.class).setup().get();
            ListView list = activity.findViewById(R.id.lv_received_private_msg);
            for (int i = 0; i < 500 && list.getChildCount() < 2; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            View first = list.getChildAt(0);
            assertEquals("Bo Chen", ((TextView) first.findViewById(R.id.tv_from_name)).getText().toString());
            // performLongClick returns true only when a listener handled the press, which is what
            // opens the confirm dialog.
            assertTrue(first.performLongClick());
            ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                    .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            // server.next("6002") yields the delete request; its msg carries m1's id and status
            // "4" as a string.
            JSONObject deleted = server.next("6002");
            assertEquals("m1", deleted.getJSONObject("msg").getString("msg_id"));
            assertEquals("4", deleted.getJSONObject("msg").getString("status"));
            // The adapter drops the row only after the server's answer is handled, so the test
            // waits for the count to reach 1.
            for (int i = 0; i < 500 && list.getAdapter().getCount() != 1; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(1, list.getAdapter().getCount());
            // One more looper drain lets the list re-lay out its children before the remaining row
            // is read.
            ShadowLooper.idleMainLooper();
            assertEquals("Cy Park", ((TextView) list.getChildAt(0).findViewById(R.id.tv_from_name)).getText().toString());
        }
    }

    /** A private message received, as the card server tells it, shows in a notification whose tap opens the message's page. */
    @Test
    public void aReceivedMessageIsToldInANotificationThatOpensIt() throws Exception {
        // The pushed content: Type 52 with a group id, the message text and the page address the
        // notification must open.
        String received = new JSONObject().put("Type", 52).put("Msg_group_id", "g1").put("Snd_content", "Can you quote 2 t of rebar?")
                .put("Url", "https://www.example.com/private_msg?g=g1").toString();
        String messages = new JSONObject().put("ret", 0).put("data", new JSONArray().put(new JSONObject()
                .put("msgid", "r-1").put("seq_num", 1).put("time", 5).put("content", received))).toString();
        // 3001 reports one message waiting; 3002 returns it only for start 0, so any later page
        // request gets an empty list; every other request gets an empty list too.
        try (SignedInImServer server = new SignedInImServer(m -> "3001".equals(m.optString("api_type"))
                ? "{\"msg_num\":1,\"msg_num_by_time\":0}"
                : "3002".equals(m.optString("api_type")) && m.optJSONObject("api_content").optInt("start") == 0 ? messages
                : "{\"ret\":0,\"data\":[]}", "CamCardTS")) {
            NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
            // This loop only sleeps and never drains the main looper, unlike the others; it waits
            // up to 500 passes of 20 ms for notification id 3003.
            for (int i = 0; i < 500 && shadowOf(notifications).getNotification(3003) == null; i++) {
                Thread.sleep(20);
            }
            Notification notification = shadowOf(notifications).getNotification(3003);
            assertEquals("Can you quote 2 t of rebar?", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            // Sending the content intent starts the activity on the application, where the shadow
            // records it as the next started activity.
            notification.contentIntent.send();
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals("https://www.example.com/private_msg?g=g1", opened.getStringExtra("targeturl"));
        }
    }
}
