package com.pelrofen.camcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.pelrofen.camcard.provider.ProviderSyncHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The cloud's manual check (DPS) of a card is merged into the local card from its notification. */
@RunWith(RobolectricTestRunner.class)
public class CardDpsMergeActivityTest {

    @Test
    public void theCheckedPhoneIsMergedIntoTheCard() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("sync_cid", "dps1");
        long card = ContentUris.parseId(resolver.insert(ProviderSyncHelper.CardsColumns.CONTENT_URI, values));
        values = new ContentValues();
        values.put("contact_id", card);
        values.put("content_mimetype", 1);
        values.put("data1", "Ann Lee");
        values.put("data2", "Ann");
        values.put("data3", "Lee");
        resolver.insert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, values);

        // the notification of the checked card
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardDpsMergeActivity.class)
                .putExtra("EXTRA_DPS_NOTIFY", true)
                .putExtra("EXTRA_DPS_VCF_ID_COUNT", 1)
                .putExtra("EXTRA_DPS_VCF_ID_LIST", new ArrayList<>(Arrays.asList("dps1.vcf")))
                .putExtra("EXTRA_DPS_VCF_INFO_STRING_LIST", new ArrayList<>(Arrays.asList(
                        "{\"name\":[{\"VALUE\":[\"Lee\",\"Ann\",\"\",\"\",\"\"]}],\"telephone\":[{\"VALUE\":\"13800001111\",\"LABEL\":\"CELL\"}]}")))
                .putExtra("KEY_ACTIVITY_FROM_NOTIFICATION", true);
        Activity activity = Robolectric.buildActivity(CardDpsMergeActivity.class, intent).setup().get();
        View merge = activity.findViewById(R.id.tv_dps_merge);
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
        resolver.delete(ProviderSyncHelper.CardsColumns.CONTENT_URI, "_id=" + card, null);
    }
}
