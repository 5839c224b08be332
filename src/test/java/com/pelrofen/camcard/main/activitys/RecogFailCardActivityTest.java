/*
 * Drives one card from an unreadable photo all the way to the failed-card screen. It inserts a
 * card row and a linked photo row into the provider, starts BCRService on them, and polls the
 * provider's failed-card query until the card appears there. It then opens RecogningListActivity,
 * taps its only row and passes the intent that tap produces into RecogFailCardActivity. That
 * screen is laid out at 480 by 800 pixels, drawn and saved as a PNG. The test ends by checking
 * that the manual-input button starts EditContactActivity2 for the same card id. Each stage uses
 * the intent made by the stage before it, so the steps must run in this order.
 */
package com.pelrofen.camcard.main.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BCRService;
import com.pelrofen.camcard.CardImages;
import com.pelrofen.camcard.EditContactActivity2;
import com.pelrofen.camcard.provider.ProviderSyncHelper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A photo the engine cannot read leaves a failed card, which the failed list holds and opens, and its screen shows the photo and offers to type it in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelrofen.BCRLite.CCApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecogFailCardActivityTest {
    /**
     * Gives each run a fresh folder for the photo file and removes it afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void unreadablePhotoBecomesAFailedCardToTypeIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The returned File's path is used both in the data row and in the service intent, so both
        // refer to the same file.
        File photo = CardImages.write(tmp.newFile("blank.jpg"));
        ContentValues card = new ContentValues();
        card.put("card_source", 8);
        card.put("recognize_state", 1);
        card.put("sync_state", -1);
        // The provider's insert returns the new row's URI, and parseId takes its trailing number.
        // That number becomes the card id used by every later lookup and intent check.
        long cardId = ContentUris.parseId(app.getContentResolver().insert(ProviderSyncHelper.CardsColumns.CONTENT_URI, card));
        ContentValues image = new ContentValues();
        // contact_id ties this data row to the card inserted just above.
        image.put("contact_id", cardId);
        image.put("content_mimetype", 12);
        image.put("data1", photo.getPath());
        app.getContentResolver().insert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, image);

        // The service learns which card and photo to work on only through these two extras.
        Intent recognise = new Intent(app, BCRService.class).putExtra("BCRService.cardId", cardId)
                .putExtra("BCRService.fileName", photo.getPath());
        // startCommand(0, 1) delivers the intent with no flags and start id 1. The outcome is
        // awaited by polling below rather than checked at once.
        Robolectric.buildService(BCRService.class, recognise).create().startCommand(0, 1);
        // Polls every 200 ms for at most 1500 rounds, about five minutes, and stops as soon as
        // failed() finds the card. A timeout shows up as the assert below failing.
        for (int i = 0; i < 1500 && !failed(app, cardId); i++) {
            Thread.sleep(200);
        }
        assertTrue(failed(app, cardId));

        // the card holder's failed-cards row opens the list of failed cards; a tap opens the card
        RecogningListActivity list = Robolectric.buildActivity(RecogningListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.list);
        // The list fills after setup, so the main looper is idled in 20 ms steps, up to 250 times
        // (about 5 seconds), until a row shows.
        for (int i = 0; i < 250 && rows.getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // This test creates only one failed card, so the list must hold exactly one row.
        assertEquals(1, rows.getCount());
        // performItemClick needs a row view, so one is taken from the adapter itself. The id
        // passed is the adapter's id for position 0.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, rows.getItemIdAtPosition(0));
        // The shadow records the intent the list starts, and its contact_id must be the card id.
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(cardId, open.getLongExtra("contact_id", -1));

        // Building the screen from the list's own intent checks that its extras are enough to open
        // the card.
        RecogFailCardActivity screen = Robolectric.buildActivity(RecogFailCardActivity.class, open).setup().get();
        View root = screen.getWindow().getDecorView();
        // An exact 480 by 800 measure and layout give every view a real size, which the button
        // height checks below rely on.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        // In native graphics mode the draw produces real pixels. The PNG is only written under
        // target/screens and is never compared.
        Bitmap png = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(png));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/recog-fail-card.png")) {
            png.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A drawable in the image view shows that the photo was loaded for this card.
        assertNotNull(((ImageView) screen.findViewById(R.id.image_fail_card)).getDrawable());
        // Each of the three buttons must be shown, have a height above zero after the layout, and
        // carry some text.
        for (int id : new int[] {R.id.manual_input_btn, R.id.retake_btn, R.id.delete_btn}) {
            Button button = screen.findViewById(id);
            assertTrue(button.isShown() && button.getHeight() > 0 && button.getText().length() > 0);
        }
        // Tapping manual input must start the edit screen for this same card.
        screen.findViewById(R.id.manual_input_btn).performClick();

        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditContactActivity2.class.getName(), edit.getComponent().getClassName());
        assertEquals(cardId, edit.getLongExtra("contact_id", -1));
    }

    /**
     * Scans every _id returned by the failed-card query and reports whether cardId is among them.
     * An empty result gives false, and try-with-resources closes the cursor on both returns.
     */
    private static boolean failed(Application app, long cardId) {
        try (Cursor c = app.getContentResolver().query(ProviderSyncHelper.CardDataAllColumns.FAIL_URI,
                new String[] {"_id"}, null, null, null)) {
            while (c.moveToNext()) {
                if (c.getLong(0) == cardId) {
                    return true;
                }
            }
            return false;
        }
    }
}
