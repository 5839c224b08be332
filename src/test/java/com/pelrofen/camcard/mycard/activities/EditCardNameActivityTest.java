package com.pelrofen.camcard.mycard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.provider.ProviderSyncHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Editing my card's name: the card changes only once the card server has taken the edit. */
@RunWith(RobolectricTestRunner.class)
public class EditCardNameActivityTest {

    @Test
    public void anEditTheServerDidNotTakeLeavesMyCardAsItWas() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("created_date", 1000L);
        long cardId = ContentUris.parseId(resolver.insert(ProviderSyncHelper.CardsColumns.CONTENT_URI, values));
        values = new ContentValues();
        values.put("contact_id", cardId);
        values.put("content_mimetype", 1);
        values.put("data1", "Ann Lee");
        values.put("data2", "Ann");
        values.put("data3", "Lee");
        resolver.insert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, values);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditCardNameActivity.class).putExtra("contact_id", cardId);
        EditCardNameActivity activity = Robolectric.buildActivity(EditCardNameActivity.class, intent).setup().get();
        assertEquals("Ann", ((TextView) activity.findViewById(R.id.box_first_name)).getText().toString());
        ((TextView) activity.findViewById(R.id.box_first_name)).setText("Anna");
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        String failed = activity.getString(R.string.cc_632_submit_failed);
        // the card channel is given three seconds to come up before the edit is sent
        for (int i = 0; i < 400 && !ShadowToast.showedToast(failed); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(ShadowToast.showedToast(failed));
        try (Cursor c = resolver.query(ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, cardId),
                new String[] {"data1"}, "content_mimetype=1", null, null)) {
            c.moveToFirst();
            assertEquals("Ann Lee", c.getString(0));
        }
    }
}
