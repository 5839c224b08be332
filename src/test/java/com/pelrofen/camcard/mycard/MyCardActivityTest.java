package com.pelrofen.camcard.mycard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelrofen.camcard.CardUtils;
import com.pelrofen.camcard.ViewIds;
import com.pelrofen.camcard.provider.ProviderSyncHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My cards: the cards of the "MyCards" group, the oldest becoming the default one when none is set. */
@RunWith(RobolectricTestRunner.class)
public class MyCardActivityTest {

    static long card(ContentResolver resolver, long group, String name, long created) {
        ContentValues values = new ContentValues();
        values.put("created_date", created);
        long id = ContentUris.parseId(resolver.insert(ProviderSyncHelper.CardsColumns.CONTENT_URI, values));
        values = new ContentValues();
        values.put("contact_id", id);
        values.put("content_mimetype", 1);
        values.put("data1", name);
        resolver.insert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, values);
        values = new ContentValues();
        values.put("group_id", group);
        values.put("contact_id", id);
        resolver.insert(ProviderSyncHelper.RelationshipColumns.CONTENT_URI, values);
        return id;
    }

    @Test
    public void theOldestOfMyCardsBecomesTheDefaultAndShows() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("sync_gid", "MyCards");
        values.put("group_name", "MyCards");
        long group = ContentUris.parseId(resolver.insert(ProviderSyncHelper.GroupsColumns.CONTENT_URI, values));
        card(resolver, group, "Bo Chen", 2000L);
        long oldest = card(resolver, group, "Ann Lee", 1000L);

        MyCardActivity activity = Robolectric.buildActivity(MyCardActivity.class).setup().get();
        assertEquals(oldest, CardUtils.getMyCardId(activity));
        assertEquals("Ann Lee", ((TextView) activity.findViewById(ViewIds.nameText)).getText().toString());
        CheckBox isDefault = activity.findViewById(ViewIds.defaultCheckBox);
        assertTrue(isDefault.isChecked());
    }
}
