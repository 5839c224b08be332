/*
 * Opens a card's picture from the card view into CardSlideShowActivity, presses Rotate and follows
 * the turn through the slide show, the card view and the card's data row. A 3264 by 2448 JPEG is
 * saved as the card's mimetype 12 row. After the turn, both views must show it 2448 wide and 3264
 * tall, data4 must hold 90, and data5 must name a 1224 by 1632 picture, half of each turned side.
 * A default handler collects uncaught exceptions from any thread, and that list must be empty at
 * the end.
 */
package com.pelrofen.camcard.cardinfo.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.cardholder.CardHolderJobsTest;
import com.pelrofen.camcard.cardinfo.fragments.CardViewFragment;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.view.CustomImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The card's picture, opened from the card view, turns a quarter with Rotate and shows turned; the card view
 * behind it, in its window, shows the turned photo too, the card holder's list picture (data5, half size) is
 * turned once as well, and nothing is thrown on any thread.
 */
@RunWith(RobolectricTestRunner.class)
public class CardSlideShowActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The handler in place when the test object is made; tearDown puts it back so that the
     * collecting handler does not outlast this test.
     */
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        // Removes the cards this test inserted so that they do not stay for later tests.
        CardHolderJobsTest.clearCards(app);
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Test
    public void rotateTurnsTheShownPicture() throws Exception {
        List<Throwable> stopped = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> stopped.add(e));
        long card = CardHolderJobsTest.insertCard(app, "Ada", "Lovelace", "+44 20 7946 0000", "Analytical Engines");
        File picture = new File(app.getFilesDir(), "ada_turned.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(3264, 2448, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        CardHolderJobsTest.insertData(app, card, 12, "data1", picture.getPath());
        Intent open = new Intent(app, CardViewFragment.Activity.class).putExtra("contact_id", card);
        Activity cardView = Robolectric.buildActivity(CardViewFragment.Activity.class, open).setup().get();
        CardHolderJobsTest.settle();
        cardView.findViewById(R.id.cv_card_image_panel).performClick();
        // Clicking the image panel only records the intent; the slide show is built from it by
        // hand.
        Intent slides = shadowOf(cardView).getNextStartedActivity();
        Activity show = Robolectric.buildActivity(CardSlideShowActivity.class, slides).setup().visible().get();
        CardHolderJobsTest.settle();
        show.findViewById(R.id.btn_rotate).performClick();
        Drawable shown = null;
        // Settles up to 20 times until the shown picture is no longer wider than it is tall; the
        // picture begins 3264 wide and 2448 tall.
        for (int i = 0; i < 20 && (shown == null || shown.getIntrinsicWidth() > shown.getIntrinsicHeight()); i++) {
            CardHolderJobsTest.settle();
            shown = ((CustomImageView) show.findViewById(R.id.imageview)).getDrawable();
        }
        assertEquals(2448, shown.getIntrinsicWidth());
        assertEquals(3264, shown.getIntrinsicHeight());
        ImageView page = cardView.findViewById(R.id.cv_card_image);
        for (int i = 0; i < 20 && page.getDrawable().getIntrinsicWidth() > page.getDrawable().getIntrinsicHeight(); i++) {
            CardHolderJobsTest.settle();
        }
        assertEquals(2448, page.getDrawable().getIntrinsicWidth());
        try (Cursor c = app.getContentResolver().query(CardContract.DataUris.CONTENT_URI, new String[]{"data4", "data5"},
                "contact_id=" + card + " AND content_mimetype=12", null, null)) {
            c.moveToFirst();
            assertEquals(90, c.getInt(0));
            Bitmap listPicture = BitmapFactory.decodeFile(c.getString(1));
            // The list picture is half the turned picture: 2448 / 2 = 1224 wide and 3264 / 2 =
            // 1632 tall.
            assertEquals(1224, listPicture.getWidth());
            assertEquals(1632, listPicture.getHeight());
        }
        assertEquals(new ArrayList<>(), stopped);
    }
}
