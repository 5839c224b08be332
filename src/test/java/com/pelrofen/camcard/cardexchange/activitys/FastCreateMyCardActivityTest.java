package com.pelrofen.camcard.cardexchange.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.chat.LocalChannelServer;
import com.pelrofen.camcard.mycard.fragment.MeProfileFragmentTest;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.tianshu.TianShuAPI;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Creating my card: the card server takes the name, and my card is made and set as the account's own. */
@RunWith(RobolectricTestRunner.class)
public class FastCreateMyCardActivityTest {
    @Test
    public void theNameIsSavedAsMyNewCard() throws Exception {
        // the card server of the CamCardTS channel: signs the client in and takes every request
        try (LocalChannelServer server = new LocalChannelServer((identity, message) -> null)) {
            // signed in, without a card yet: the session's card server (MAPI TCP) is this machine
            BcrApplication app = (BcrApplication) RuntimeEnvironment.getApplication();
            ContentResolver resolver = app.getContentResolver();
            MeProfileFragmentTest.signIn(app, -1);
            LocalChannelServer.session("7");
            TianShuAPI.getUserInfo().appendMAPITCP(server.address());

            FastCreateMyCardActivity activity = Robolectric.buildActivity(FastCreateMyCardActivity.class).setup().get();
            ((TextView) activity.findViewById(R.id.et_display_name)).setText("Ann Lee");
            ((TextView) activity.findViewById(R.id.box_first_name)).setText("Ann");
            ((TextView) activity.findViewById(R.id.box_last_name)).setText("Lee");
            activity.findViewById(R.id.btn_next_step).performClick();
            // the save asks for the card channel; the message service runs it here
            for (int i = 0; i < 2500 && (Util.getMyCardId(app) <= 0 || name(resolver, Util.getMyCardId(app)) == null); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                server.deliverChannelCommands();
            }

            long cardId = Util.getMyCardId(app);
            assertTrue(cardId > 0);
            JSONObject edit = server.next("4201");
            // the name goes as family, given, middle, prefix, suffix
            assertEquals("Lee", edit.getJSONArray("name").getJSONObject(0).getJSONArray("VALUE").getString(0));
            assertEquals("Ann", edit.getJSONArray("name").getJSONObject(0).getJSONArray("VALUE").getString(1));
            assertEquals("Ann", name(resolver, cardId));
        }
    }

    static String name(ContentResolver resolver, long cardId) {
        try (Cursor c = resolver.query(ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, cardId),
                new String[] {"data2"}, "content_mimetype=1", null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
