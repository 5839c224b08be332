/*
 * Runs the merge flow from end to end against a local SignedInImServer that answers each request
 * by its api_type. A card with only a name is inserted into the provider, then the test polls with
 * short sleeps until notification 3002 is posted. It opens the merge activity from that
 * notification's saved intent, waits until the merge button shows, and clicks it. Finally it polls
 * the provider until a phone row for the card appears, then removes the notify rows and the card
 * and closes the server.
 */
package com.pelrofen.camcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.SignedInImServer;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.camcard.provider.ProviderSyncHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

/** The cloud's manual check (DPS) of a card is merged into the local card from its notification. */
@RunWith(RobolectricTestRunner.class)
public class CardDpsMergeActivityTest {

    @Test
    public void theCheckedPhoneIsMergedIntoTheCard() throws Exception {
        // the card server tells of the checked card; its notification opens the merge
        String update = new JSONObject().put("Type", 48).put("Vcf_id", "dps1.vcf").put("Vcf_data",
                "{\"name\":[{\"VALUE\":[\"Lee\",\"Ann\",\"\",\"\",\"\"]}],\"telephone\":[{\"VALUE\":\"13800001111\",\"LABEL\":\"CELL\"}]}").toString();
        // The update travels as the string content of the single message in the list, with its own
        // msgid, sequence number and time.
        String messages = new JSONObject().put("ret", 0).put("data", new JSONArray().put(new JSONObject()
                .put("msgid", "u-1").put("seq_num", 1).put("time", 5).put("content", update))).toString();
        // (handed once: the channel's check and its sync may both ask at the start)
        AtomicBoolean handed = new AtomicBoolean();
        // Requests with api_type "3001" get a count of one message, and the first "3002" gets the
        // message list. getAndSet turns any later "3002" into an empty list, as it does every
        // other request.
        SignedInImServer server = new SignedInImServer(m -> "3001".equals(m.optString("api_type"))
                ? "{\"msg_num\":1,\"msg_num_by_time\":0}"
                : "3002".equals(m.optString("api_type")) && !handed.getAndSet(true) ? messages
                : "{\"ret\":0,\"data\":[]}", "CamCardTS");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("sync_cid", "dps1");
        // parseId takes the new row's id from the URI the insert returns; that id is the card used
        // by every later query and delete.
        long card = ContentUris.parseId(resolver.insert(ProviderSyncHelper.CardsColumns.CONTENT_URI, values));
        // The card starts with only a name row (full, given and family names) and no mimetype 2
        // row, which is where the merged phone is looked for.
        values = new ContentValues();
        values.put("contact_id", card);
        values.put("content_mimetype", 1);
        values.put("data1", "Ann Lee");
        values.put("data2", "Ann");
        values.put("data3", "Lee");
        resolver.insert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, values);

        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The notification is posted by background work, so the test sleeps in 20 ms steps, up to
        // 500 times (about ten seconds), until id 3002 appears.
        for (int i = 0; i < 500 && shadowOf(notifications).getNotification(3002) == null; i++) {
            Thread.sleep(20);
        }
        // The PendingIntent shadow keeps the intent it wraps, so the activity is built exactly as
        // a tap on the notification would start it.
        Intent intent = shadowOf(shadowOf(notifications).getNotification(3002).contentIntent).getSavedIntent();
        Activity activity = Robolectric.buildActivity(CardDpsMergeActivity.class, intent).setup().get();
        View merge = activity.findViewById(R.id.tv_dps_merge);
        // Each round sleeps 20 ms and runs posted main-looper work, for up to 250 rounds (about
        // five seconds), until the merge button is on screen.
        for (int i = 0; i < 250 && !merge.isShown(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // both buttons say what they do, and the rows stand one under another
        assertEquals(activity.getString(R.string.cc_base_10_merge), ((TextView) merge).getText().toString());
        assertEquals(activity.getString(R.string.sys_contacts_recommend_ignore),
                ((TextView) activity.findViewById(R.id.tv_dps_ignore)).getText().toString());
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) activity.findViewById(R.id.ll_dps_content)).getOrientation());
        merge.performClick();

        String phone = null;
        // Polls the same way for the card's mimetype 2 row; try-with-resources closes the cursor
        // every round.
        for (int i = 0; i < 250 && phone == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            try (Cursor c = resolver.query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, new String[] {"data1"},
                    "contact_id=" + card + " AND content_mimetype=2", null, null)) {
                phone = c.moveToFirst() ? c.getString(0) : null;
            }
        }
        assertEquals("13800001111", phone);
        assertTrue(activity.isFinishing());
        // After the checks pass, the notify rows of type 48 and the card are deleted and the
        // server is closed.
        resolver.delete(CardContract.Notify.CONTENT_URI, "type=48", null);
        resolver.delete(ProviderSyncHelper.CardsColumns.CONTENT_URI, "_id=" + card, null);
        server.close();
    }
}
