/*
 * Tests the business-card capture flow under Robolectric: openCapture opens the capture screen
 * with its permissions granted, and shoot feeds a photo's bytes to its CaptureFragment as a
 * preview frame, then runs the main looper and advances the clock until the screen starts another
 * activity. Most tests take that intent into EditContactActivity2, edit and save, and query the
 * contacts provider, or check the recognised picture's size and framing. Other tests cover the
 * settings popup, the mode switch's cancelled touch, the result returned to a NEW_CONTACT request,
 * and the hand-off between the trim and the result turn over the fragment's trimLock.
 */
package com.pelrofen.camcard.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelrofen.camcard.BcrCaptureActivity;
import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.CardImages;
import com.pelrofen.camcard.EditContactActivity2;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.nativelib.BCREngine;

import java.nio.file.Files;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;

/** A card photographed on the capture screen is recognised, handed to the card editor and saved as a card. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelrofen.BCRLite.CCApplication.class)
public class CaptureFragmentTest {
    /**
     * Each test writes its photos into a fresh temporary folder, which JUnit deletes after the
     * test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void photographedCardIsRecognisedIntoTheEditorAndSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BcrCaptureActivity capture = openCapture(app);
        Intent next = shoot(capture, CardImages.write(tmp.newFile("card.jpg"), CardImages.ADA));
        assertEquals(EditContactActivity2.class.getName(), next.getComponent().getClassName());
        // The recognised card arrives in the editor's intent as a serialized extra, and its first
        // item is the name.
        BCREngine.ResultCard card = (BCREngine.ResultCard) next.getSerializableExtra("result_card_object");
        assertEquals("Ada Lovelace", card.getItems()[0].getContent());

        // The flag is stored before the editor is built, so the editor already finds it set when
        // it starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("KEY_EDIT_TIPS_SAVE_ACCOUNTS", true).commit();
        EditContactActivity2 editor = Robolectric.buildActivity(EditContactActivity2.class, next).setup().get();
        assertEquals("Ada Lovelace", ((TextView) editor.findViewById(R.id.et_display_name)).getText().toString());
        // the fields show under the card picture
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.findViewById(R.id.scrollview).getHeight() > 0);
        // the recognised web address is removed, and its emptied group hides
        ViewGroup web = editor.findViewById(R.id.web_field);
        web.getChildAt(0).findViewById(R.id.delete).performClick();
        assertEquals(View.GONE, web.getVisibility());
        // the recognised phone is labelled Home from its label list
        Spinner phoneLabel = ((ViewGroup) editor.findViewById(R.id.phone_field)).getChildAt(0).findViewById(R.id.label);
        for (int i = 0; i < phoneLabel.getCount(); i++) {
            if ("Home".equals(phoneLabel.getItemAtPosition(i))) {
                phoneLabel.setSelection(i);
            }
        }
        // Running AsyncTasks inline on the calling thread means the save has finished when
        // onOptionsItemSelected returns, so the queries below see its rows.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        // The saved contact is found by its recognised e-mail value, and its id then selects its
        // other rows.
        try (Cursor c = app.getContentResolver().query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                new String[] {"contact_id"}, "data1='ada@engines.example.com'", null, null)) {
            assertTrue(c.moveToFirst());
            try (Cursor webRows = app.getContentResolver().query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                    new String[] {"data1"}, "content_mimetype=7 AND contact_id=" + c.getLong(0), null, null)) {
                // Removing the web field leaves no rows of content_mimetype 7 on the contact.
                assertEquals(0, webRows.getCount());
            }
            try (Cursor phone = app.getContentResolver().query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                    new String[] {"data2"}, "content_mimetype=2 AND contact_id=" + c.getLong(0), null, null)) {
                assertTrue(phone.moveToFirst());
                assertEquals(1, phone.getInt(0)); // Home
            }
        }
    }

    /** A card with a title and no company, photographed and saved: the title keeps its place on the card in the title's slot. */
    @Test
    public void aTitleWithoutACompanyKeepsItsPlaceInTheTitlesSlot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Three lines are drawn on the card: a name, an e-mail and a job title, with no company.
        Intent next = shoot(openCapture(app), CardImages.write(tmp.newFile("card.jpg"),
                "Ada Lovelace", "ada@engines.example.com", "Chief Engineer"));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("KEY_EDIT_TIPS_SAVE_ACCOUNTS", true).commit();
        EditContactActivity2 editor = Robolectric.buildActivity(EditContactActivity2.class, next).setup().get();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        try (Cursor c = app.getContentResolver().query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                new String[] {"data10"}, "content_mimetype=4", null, null)) {
            assertTrue(c.moveToFirst());
            int[][] places = com.pelrofen.camcard.Util.parsePoints(c.getString(0));
            // company, department, title: the first two have no place, the title has its own
            assertEquals(3, places.length);
            assertEquals(-1, places[0][0]);
            assertTrue(places[2][2] > 0);
        }
    }

    @Test
    public void theSettingsPopupClosesWhenItOpensRecognitionLanguagesOrPhotoTips() {
        Application app = RuntimeEnvironment.getApplication();
        BcrCaptureActivity capture = openCapture(app);
        for (int row : new int[] {R.id.tv_view_recognise_language, R.id.tv_view_photo_tips}) {
            // Each round opens the popup again from the decor view, because the click below must
            // have closed it.
            capture.onClickSetting(capture.getWindow().getDecorView());
            android.widget.PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            popup.getContentView().findViewById(row).performClick();
            assertFalse(popup.isShowing());
            // getNextStartedActivity consumes the started intent, so the second round checks only
            // its own row's start.
            assertNotNull(shadowOf(capture).getNextStartedActivity());
        }
    }

    /** A touch on the batch side of the mode switch that is taken back (cancelled) leaves the mode as it was. */
    @Test
    public void aCancelledTouchOnTheModeSwitchKeepsTheMode() {
        BcrCaptureActivity capture = openCapture(RuntimeEnvironment.getApplication());
        com.pelrofen.camera.ModeSwitch modes = capture.findViewById(R.id.btn_switch);
        View left = capture.findViewById(R.id.aci_left);
        // The touch lands at the centre of aci_left, computed from its left, top, width and
        // height.
        float x = left.getLeft() + left.getWidth() / 2f, y = left.getTop() + left.getHeight() / 2f;
        // ACTION_DOWN at time 0 and then ACTION_CANCEL 50 ms later at the same point, with no
        // ACTION_UP in between.
        modes.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        modes.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_CANCEL, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The switch is still checked, as the capture screen opened it.
        assertTrue(modes.isChecked());
    }

    @Test
    public void aLargePhotoReachesTheEditorScaledToAtMost1536Pixels() throws Exception {
        // The card is drawn at three times its size in each direction, so the photo is far wider
        // than 1536 pixels and must be scaled down on its way to the editor.
        java.awt.image.BufferedImage card = javax.imageio.ImageIO.read(CardImages.write(tmp.newFile("card.jpg"), CardImages.ADA));
        java.awt.image.BufferedImage big = new java.awt.image.BufferedImage(card.getWidth() * 3, card.getHeight() * 3,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        big.createGraphics().drawImage(card, 0, 0, big.getWidth(), big.getHeight(), null);
        java.io.File photo = tmp.newFile("big.jpg");
        javax.imageio.ImageIO.write(big, "jpg", photo);
        Intent next = shoot(openCapture(RuntimeEnvironment.getApplication()), photo);
        assertEquals(1536, javax.imageio.ImageIO.read(new java.io.File(next.getStringExtra("image_path"))).getWidth());
        // no card edge in a photo that the card fills: a tap on the street brings its words into view
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("KEY_EDIT_TIPS_SAVE_ACCOUNTS", true).commit();
        EditContactActivity2 editor = Robolectric.buildActivity(EditContactActivity2.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        java.util.ArrayList<View> street = new java.util.ArrayList<>();
        editor.getWindow().getDecorView().findViewsWithText(street, "Baker Street", View.FIND_VIEWS_WITH_TEXT);
        street.get(0).requestFocus();
        // the keyboard opens: the window gives the editor a third less height
        View root = editor.findViewById(R.id.edit_root_layout);
        // Cutting the root to two thirds of its height, for example 1200 px down to 800 px, has
        // the same effect on the layout as an open keyboard.
        root.getLayoutParams().height = root.getHeight() * 2 / 3;
        root.requestLayout();
        com.pelrofen.camcard.cardholder.CardHolderJobsTest.settle();
        com.pelrofen.view.ScrollableImageViewTouch picture = editor.findViewById(R.id.image_card);
        // Inverting the image matrix maps the view's rectangle back into picture coordinates, so
        // shown is the part of the picture that is visible.
        android.graphics.Matrix viewToPicture = new android.graphics.Matrix();
        picture.getImageViewMatrix().invert(viewToPicture);
        android.graphics.RectF shown = new android.graphics.RectF(0, 0, picture.getWidth(), picture.getHeight());
        viewToPicture.mapRect(shown);
        // the street's line (CardImages' y 334 to 361 on 900, the picture being 1536 wide) stands mid-view
        float k = 1536f / 900;
        assertEquals(347 * k, shown.centerY(), 14 * k);
        // The point at x 40 * k (about 68) on the street's line must lie inside the visible part.
        assertTrue(shown.toString(), shown.contains(40 * k, 347 * k));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the engine reads the photo's pixels to find the card's edges
    public void aPhotoOfACardOnADeskIsTrimmedIntoTheEditor() throws Exception {
        // A 1400 x 1050 photo with an 800 x 460 card rectangle, from 300 to 1100 across and 300 to
        // 760 down, filled in a different colour from the desk.
        android.graphics.Bitmap desk = android.graphics.Bitmap.createBitmap(1400, 1050, android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(desk);
        canvas.drawColor(0xff302820);
        android.graphics.Paint card = new android.graphics.Paint();
        card.setColor(0xfff4f4f0);
        canvas.drawRect(300, 300, 1100, 760, card);
        java.io.File photo = tmp.newFile("desk.jpg");
        try (java.io.OutputStream out = new java.io.FileOutputStream(photo)) {
            desk.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent next = shoot(openCapture(RuntimeEnvironment.getApplication()), photo);
        assertNotNull("the capture never reached the editor", next);
        assertEquals(EditContactActivity2.class.getName(), next.getComponent().getClassName());
        // the card is cut from the desk: the trimmed picture has the card's shape (800 x 460), not the photo's
        android.graphics.Bitmap trimmed = android.graphics.BitmapFactory.decodeFile(next.getStringExtra("trimed_image_path"));
        // 800 / 460 is about 1.74, so a ratio from 1.64 to 1.84 passes, while the whole photo's
        // 1400 / 1050 ratio (about 1.33) fails.
        assertEquals(800f / 460f, trimmed.getWidth() / (float) trimmed.getHeight(), 0.1f);
    }

    @Test
    public void aNewContactRequestGetsEachFieldUnderTheKeyOfItsType() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("GUIDE_SECRETARY", true).commit();
        // Opened with the NEW_CONTACT action, the screen finishes with a result instead of opening
        // the editor.
        BcrCaptureActivity capture = Robolectric.buildActivity(BcrCaptureActivity.class,
                new Intent("com.pelrofen.bcr.NEW_CONTACT").setClass(app, BcrCaptureActivity.class)).setup().get();
        fragment(capture, CaptureFragment.class).onPreviewFrame(
                Files.readAllBytes(CardImages.write(tmp.newFile("card.jpg"), CardImages.ADA).toPath()), 900, 505);
        // Polls up to 300 rounds of 200 ms, about 60 s, for the screen to finish.
        for (int n = 0; n < 300 && !capture.isFinishing(); n++) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent result = shadowOf(capture).getResultIntent();
        // Fields come back as string arrays under keys from CardUtils.getFieldKey. The company
        // array's first entry is the recognised company.
        assertEquals("Analytical Engines Ltd",
                result.getStringArrayExtra(com.pelrofen.camcard.CardUtils.getFieldKey((byte) BCREngine.BCR_COMPANY))[0]);
    }

    /** The recognised photo's turn waits for the trim, and goes on when the trim ends just as it comes to wait. */
    @Test
    public void theResultTurnGoesOnWhenTheTrimEndsJustBeforeItsWait() throws Exception {
        CaptureFragment fragment = fragment(openCapture(RuntimeEnvironment.getApplication()), CaptureFragment.class);
        Thread turn = new Thread(new WaitForPreviewRunnable(fragment, 0));
        // Holding trimLock while the thread starts keeps it from passing the lock until trimDone
        // has been set below.
        synchronized (fragment.trimLock) {
            turn.start();
            // the turn has found the trim unfinished and stands at the lock
            for (int n = 0; n < 500 && turn.getState() != Thread.State.BLOCKED; n++) {
                Thread.sleep(10);
            }
            // The notifyAll happens before the thread reaches its wait. It only goes on if it
            // checks trimDone again after taking the lock; otherwise it is still alive after the
            // join.
            fragment.trimDone = true;
            fragment.trimLock.notifyAll();
        }
        // The join is bounded at 5 s. The interrupt ends a thread that is still waiting, so a
        // failing run does not leave it behind.
        turn.join(5000);
        boolean stillWaiting = turn.isAlive();
        turn.interrupt();
        assertFalse(stillWaiting);
    }

    /**
     * The capture screen, opened with no extras as the assistant's capture button opens it, with the
     * camera and storage allowed and the secretary tip seen before (its layer relays itself out on
     * every layout pass).
     */
    static BcrCaptureActivity openCapture(Application app) {
        // Camera and storage permissions are granted before setup, so the screen starts without a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("GUIDE_SECRETARY", true).commit();
        return Robolectric.buildActivity(BcrCaptureActivity.class,
                new Intent(app, BcrCaptureActivity.class)).setup().get();
    }

    /** The photo handed to the capture screen as PhotoModule hands on the shutter's picture, and the screen then started. */
    public static Intent shoot(BcrCaptureActivity capture, java.io.File photo) throws Exception {
        // The photo's JPEG bytes go in as a 900 x 505 frame.
        fragment(capture, CaptureFragment.class).onPreviewFrame(Files.readAllBytes(photo.toPath()), 900, 505);
        Intent next = null;
        // Each round sleeps 200 ms for background work, runs up to 250 due main-looper tasks one
        // at a time, then moves the clock 200 ms so delayed tasks come due. After 300 rounds with
        // nothing started it returns null.
        for (int n = 0; n < 300 && next == null; n++) {
            Thread.sleep(200);
            for (int i = 0; i < 250 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(200));
            next = shadowOf(capture).getNextStartedActivity();
        }
        return next;
    }

    /** The capture screen's fragment of that type, which its mode shows. */
    static <T> T fragment(BcrCaptureActivity capture, Class<T> type) {
        T found = null;
        // Every fragment is checked and the last one of the type is kept. The assertion fails the
        // test when the current mode shows none.
        for (androidx.fragment.app.Fragment f : capture.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                found = type.cast(f);
            }
        }
        assertNotNull(found);
        return found;
    }
}
