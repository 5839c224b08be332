/*
 * Opens the QR card preview with a vCard or MECARD string passed as EXTRA_VCARD, runs the main
 * looper, and checks what the screen shows and what Save writes to the contact data table.
 * AsyncTasks are made to run synchronously so that background work finishes within setup and
 * looper idling. saveAndRead taps Save and then polls the provider until the row appears.
 */
package com.pelrofen.camcard.qrexchange;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** A card read from a vCard QR code keeps the title that its TITLE line gives, on the preview and in the saved card. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelrofen.BCRLite.CCApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardPreviewActivityTest {
    @Test
    public void vCardTitleIsShownAndSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With Runnable::run as the executor, any AsyncTask the screen starts runs its background
        // work at once on the executing thread rather than on a pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        String vcard = "BEGIN:VCARD\nVERSION:3.0\nFN:Ada Lovelace\nORG:Analytical Engines Ltd\nTITLE:Chief Engineer\nEND:VCARD";
        CardPreviewActivity preview = Robolectric.buildActivity(CardPreviewActivity.class,
                new Intent(app, CardPreviewActivity.class).putExtra("EXTRA_VCARD", vcard)).setup().get();
        // Runs the work posted to the main thread before the title view is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Chief Engineer", ((TextView) preview.findViewById(R.id.tv_card_info_title)).getText().toString());

        // Picks the row with content_mimetype 4 whose data6 holds the ORG value, and expects its
        // data4 to hold the TITLE value.
        assertEquals("Chief Engineer", saveAndRead(app, preview, "content_mimetype=4 AND data6='Analytical Engines Ltd'"));
    }

    /** A MECARD's address of one field, as most codes write it, is saved as the card's street. */
    @Test
    public void meCardAddressIsSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        CardPreviewActivity preview = Robolectric.buildActivity(CardPreviewActivity.class, new Intent(app, CardPreviewActivity.class)
                .putExtra("EXTRA_VCARD", "MECARD:N:Lovelace,Ada;ADR:12 Baker St;;")).setup().get();
        // The MECARD's ADR value is expected as data4 of the row with content_mimetype 3.
        assertEquals("12 Baker St", saveAndRead(app, preview, "content_mimetype=3"));
    }

    /** Taps Save and waits for the saved card's data4 of the row that the selection names. */
    private static String saveAndRead(Application app, CardPreviewActivity preview, String selection) throws Exception {
        preview.findViewById(R.id.btn_save).performClick();
        String value = null;
        // Polls up to 250 times at 20 ms, about five seconds, and idles the looper on each pass so
        // that posted save work can run. If no row appears, null is returned and the caller's
        // assertEquals fails.
        for (int i = 0; i < 250 && value == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            try (Cursor c = app.getContentResolver().query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                    new String[] {"data4"}, selection, null, null)) {
                // Only the first matching row is read.
                value = c.moveToFirst() ? c.getString(0) : null;
            }
        }
        return value;
    }
}
