package com.pelrofen.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.os.Looper;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.provider.ProviderSyncHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sharing a card from the card holder needs the cloud's share link. */
@RunWith(RobolectricTestRunner.class)
public class ShareCardPreparerTest {

    @Test
    public void withoutAShareLinkTheShareReportsItsFailure() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContentValues values = new ContentValues();
        values.put("sync_cid", "cid-1");
        long cardId = ContentUris.parseId(activity.getContentResolver().insert(ProviderSyncHelper.CardsColumns.CONTENT_URI, values));

        String fail = activity.getString(R.string.web_a_msg_share_fail);
        ShareCardPreparer.shareCard(activity, cardId, 1002);
        for (int i = 0; i < 2500 && !fail.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(fail, ShadowToast.getTextOfLatestToast());
        // the card database outlives a test
        activity.getContentResolver().delete(ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.CONTENT_URI, cardId), null, null);
    }
}
