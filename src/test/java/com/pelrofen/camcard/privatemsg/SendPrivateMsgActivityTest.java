package com.pelrofen.camcard.privatemsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.jsjson.JumpSendPrivateMsg;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ui.progress.ProgressDialog2;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelrofen.BCRLite.CCApplication.class)
public class SendPrivateMsgActivityTest {

    private static SendPrivateMsgActivity open(Context app) throws Exception {
        JSONObject target = new JSONObject().put("company_id", "c-77").put("position", "Buyer").put("department", "Sales");
        Intent intent = new Intent(app, SendPrivateMsgActivity.class)
                .putExtra("EXTRA_JUMP_SEND_PRIVATE_MSG", new JumpSendPrivateMsg(target));
        return Robolectric.buildActivity(SendPrivateMsgActivity.class, intent).setup().get();
    }

    /** Fewer than 15 characters are not sent: the screen asks for more words. */
    @Test
    public void aShortMessageAsksForMoreWords() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SendPrivateMsgActivity activity = open(app);
        ((EditText) activity.findViewById(R.id.et_send_msg)).setText("Hello there");
        shadowOf(activity).clickMenuItem(R.id.menu_send);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && !(dialog instanceof ProgressDialog2));
        // the count of characters left reads right for one
        ((EditText) activity.findViewById(R.id.et_send_msg)).setText(new String(new char[249]).replace('\0', 'a'));
        assertEquals("Characters left: 1", ((TextView) activity.findViewById(R.id.tv_input_left)).getText().toString());
        // past the limit the counter tells how far over it the text is
        ((EditText) activity.findViewById(R.id.et_send_msg)).setText(new String(new char[260]).replace('\0', 'a'));
        assertEquals("10 characters over the limit", ((TextView) activity.findViewById(R.id.tv_input_left)).getText().toString());
        ((EditText) activity.findViewById(R.id.et_send_msg)).setText(new String(new char[251]).replace('\0', 'a'));
        assertEquals("1 character over the limit", ((TextView) activity.findViewById(R.id.tv_input_left)).getText().toString());
    }

    /**
     * A message to a company position goes to the card service; when the service does not answer
     * (none here) the screen says so and keeps no text as the last one sent.
     */
    @Test
    public void anUnansweredSendIsReportedAndNotKept() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SendPrivateMsgActivity activity = open(app);
        ((EditText) activity.findViewById(R.id.et_send_msg)).setText("Could we talk about your purchasing plans?");
        ShadowToast.reset();
        shadowOf(activity).clickMenuItem(R.id.menu_send);
        for (int i = 0; i < 1000 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(app.getString(R.string.cc_eme_1_1_service_unavailable), ShadowToast.getTextOfLatestToast());
        for (String key : PreferenceManager.getDefaultSharedPreferences(app).getAll().keySet()) {
            assertTrue(key, !key.startsWith("KEY_LAST_SEND_PRIVATE_MSG_CONTENT_KEY_"));
        }
    }

    /**
     * A message to a company position that the card service takes: it goes out with the sender's card (name, title,
     * company) and the text, the screen says it was sent and closes, and the text comes back the next time.
     */
    @Test
    public void aSentMessageGoesWithTheCardAndIsKeptForNextTime() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        try (com.pelrofen.camcard.chat.SignedInImServer server = new com.pelrofen.camcard.chat.SignedInImServer(m -> null, "CamCardTS")) {
            com.pelrofen.camcard.connections.NewCardsActivityTest.ownCard(app.getContentResolver());
            SendPrivateMsgActivity activity = open(app);
            ((EditText) activity.findViewById(R.id.et_send_msg)).setText("Could we talk about your purchasing plans?");
            shadowOf(activity).clickMenuItem(R.id.menu_send);
            JSONObject sent = server.next("6001");
            assertEquals("c-77", sent.getString("to_company_id"));
            assertEquals("Buyer", sent.getString("to_position"));
            JSONObject msg = sent.getJSONObject("msg");
            assertEquals("Ann Lee", msg.getString("from_name"));
            assertEquals("Acme", msg.getString("from_company"));
            assertEquals("Could we talk about your purchasing plans?", msg.getJSONObject("content").getString("text"));
            for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            }
            assertTrue(activity.isFinishing());
            SendPrivateMsgActivity next = open(app);
            assertEquals("Could we talk about your purchasing plans?",
                    ((EditText) next.findViewById(R.id.et_send_msg)).getText().toString());
        }
    }
}
