/*
 * Sends NotificationClickReceiver the broadcast that a deep-search notification tap carries. It
 * then checks both effects: the activity that gets started, and the status of the message row. The
 * message row is inserted first with status 0, so the receiver has a row to update. The msgid
 * inside the MsgChannelMsg JSON matches that row's msg_id.
 */
package com.pelrofen.camcard.message.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.pelrofen.camcard.discoverymodule.activitys.SearchCompanyActivity;
import com.pelrofen.camcard.main.message.MessageContract;
import com.pelrofen.tianshu.message.MsgChannelMsg;
import com.pelrofen.tianshu.message.data.DeepSearchMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A tap on the deep-search notification opens the company search and marks its message read. */
@RunWith(RobolectricTestRunner.class)
public class NotificationClickReceiverTest {
    @Test
    public void aTapOpensTheSearchAndMarksTheMessageRead() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentValues row = new ContentValues();
        row.put("msg_id", "m42");
        row.put("status", 0);
        app.getContentResolver().insert(MessageContract.CONTENT_URI, row);

        Intent tap = new Intent(app, NotificationClickReceiver.class);
        // The Keyword in this JSON is what the search screen must receive under
        // EXTRA_KEYWORD_SEARCH.
        tap.putExtra("EXTRA_DEEP_SEARCH_MESSAGE", new DeepSearchMessage(new JSONObject("{\"Keyword\":\"Acme\",\"Num\":3}")));
        tap.putExtra("EXTRA_MSG_CHANNEL_MSG", new MsgChannelMsg(new JSONObject("{\"msgid\":\"m42\"}")));
        tap.putExtra("KEY_ACTIVITY_FROM_NOTIFICATION", true);
        app.sendBroadcast(tap);
        // The broadcast is delivered on the main looper, so idling it runs the receiver before the
        // checks.
        shadowOf(getMainLooper()).idle();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchCompanyActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Acme", opened.getStringExtra("EXTRA_KEYWORD_SEARCH"));
        // The status of the message named in the tap must have changed from 0 to 1.
        try (Cursor c = app.getContentResolver().query(MessageContract.CONTENT_URI, new String[]{"status"}, "msg_id=?", new String[]{"m42"}, null)) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
        }
    }
}
