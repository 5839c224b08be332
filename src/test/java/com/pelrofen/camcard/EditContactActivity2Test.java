package com.pelrofen.camcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.cardholder.CardHolderJobsTest;
import com.pelrofen.camcard.provider.CardContract;
import com.pelrofen.view.ScrollableImageViewTouch;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The card editor's jobs, from the card's Edit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditContactActivity2Test {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Editor -> other side -> Choose from the gallery -> the processing screen -> Save -> Save: the card opened
     * again shows the other side, for a picture the screen does not trim (the card fills the frame) and for a
     * card on a desk, which it trims (the untrimmed picture is kept with it).
     */
    @Test
    public void otherSideChosenFromTheGalleryShowsWhenTheCardIsOpenedAgain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File frame = CardImages.write(tmp.newFile("back.jpg"), CardImages.ADA);
        BufferedImage desk = new BufferedImage(1400, 1050, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = desk.createGraphics();
        g.setColor(new Color(70, 50, 40));
        g.fillRect(0, 0, 1400, 1050);
        g.drawImage(ImageIO.read(frame), 250, 300, null);
        File onDesk = tmp.newFile("desk.jpg");
        ImageIO.write(desk, "jpg", onDesk);
        for (File picture : new File[] {frame, onDesk}) {
            CardHolderJobsTest.clearCards(app);
            long cardId = CardHolderJobsTest.insertCard(app, "Ada", "Lovelace", "+44 20 7946 0000", "Analytical Engines");
            Activity editor = openEditor(app, cardId);
            editor.findViewById(R.id.btn_load_back_img).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
            ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
            // the gallery answers with the picture
            shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
            ShadowActivity.IntentForResult process = shadowOf(editor).getNextStartedActivityForResult();
            assertEquals(ImageProcessFragment.Activity.class.getName(), process.intent.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(ImageProcessFragment.Activity.class, process.intent).setup().get();
            for (int i = 0; i < 400 && screen.findViewById(R.id.dealRelativeLayout).getVisibility() != View.VISIBLE; i++) {
                CardHolderJobsTest.settle();
            }
            screen.findViewById(R.id.deal_image_saveButton).performClick();
            assertEquals(picture == onDesk, shadowOf(screen).getResultIntent().hasExtra("trimed_image_path"));
            shadowOf(editor).receiveResult(process.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            ((ActionBarActivity) editor).getToolbar().getMenu().performIdentifierAction(R.id.menu_save, 0);
            CardHolderJobsTest.settle();

            ImageView back = openEditor(app, cardId).findViewById(R.id.image_back_side);
            assertEquals(View.VISIBLE, back.getVisibility());
            assertNotNull(((BitmapDrawable) back.getDrawable()).getBitmap());
            try (Cursor c = app.getContentResolver().query(CardContract.DataUris.CONTENT_URI, new String[] {"data2"},
                    "contact_id=" + cardId + " AND content_mimetype=13", null, null)) {
                assertTrue(c.moveToFirst());
                assertEquals(picture == onDesk ? 1400 : 900, BitmapFactory.decodeFile(c.getString(0)).getWidth());
            }
        }
    }

    /**
     * A card's Edit, then a tap on a recognised address, company or title: the card's picture goes to where that
     * field stands on the card, as the card keeps it (four numbers a part: the address's street, then its postcode;
     * the organization's company, department and title).
     */
    @Test
    public void aTappedFieldShowsWhereItStandsOnTheCard() throws Exception {
        EditContactActivity2 editor = openCardWithPlaces();
        tap(editor, "12 Baker Street");
        assertEquals("[40, 325, 420, 40]", java.util.Arrays.toString(editor.lastEditPosition));
        tap(editor, "Analytical Engines");
        assertEquals("[40, 380, 380, 40]", java.util.Arrays.toString(editor.lastEditPosition));
        tap(editor, "Analyst");
        assertEquals("[40, 215, 250, 40]", java.util.Arrays.toString(editor.lastEditPosition));
    }

    /** A tap on the street, and the keyboard opens: the card's picture zooms in on the street and keeps it in view. */
    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void aTappedFieldIsZoomedIntoViewOnTheCardPicture() throws Exception {
        EditContactActivity2 editor = openCardWithPlaces();
        tap(editor, "12 Baker Street");
        // the keyboard opens: the window gives the editor a third less height
        View root = editor.findViewById(R.id.edit_root_layout);
        root.getLayoutParams().height = root.getHeight() * 2 / 3;
        root.requestLayout();
        CardHolderJobsTest.settle();
        ScrollableImageViewTouch card = editor.cardImageView;
        assertTrue("scale " + card.getCurrentScale(), card.getCurrentScale() > 1.5f);
        RectF street = new RectF(40, 325, 460, 365);
        if (editor.imageMatrix != null) {
            editor.imageMatrix.mapRect(street);
        }
        card.getImageViewMatrix().mapRect(street);
        assertTrue(street.toString(), new RectF(0, 0, card.getWidth(), card.getHeight()).contains(street));
        // and the picture still covers the view from side to side
        android.graphics.Bitmap shown = ((BitmapDrawable) card.getDrawable()).getBitmap();
        RectF picture = new RectF(0, 0, shown.getWidth(), shown.getHeight());
        card.getImageViewMatrix().mapRect(picture);
        assertTrue(picture.toString(), picture.left <= 0 && picture.right >= card.getWidth());
        // a tap then on the department, which has no place on the card, leaves the picture as it is
        tap(editor, "Analytical Engines");
        CardHolderJobsTest.settle();
        android.graphics.Matrix before = new android.graphics.Matrix(card.getImageViewMatrix());
        editor.findViewById(R.id.box_department).requestFocus();
        CardHolderJobsTest.settle();
        assertEquals(before, card.getImageViewMatrix());
    }

    /** Another app's new contact, with its data rows and one more extra: its phone stands once in the editor. */
    @Test
    public void anInsertedContactsPhoneStandsOnce() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ContentValues phone = new ContentValues();
        phone.put("mimetype", "vnd.android.cursor.item/phone_v2");
        phone.put("data1", "+1 202 555 0142");
        android.os.Bundle extras = new android.os.Bundle();
        extras.putParcelableArrayList("data", new java.util.ArrayList<>(java.util.List.of(phone)));
        extras.putBoolean("finishActivityOnSaveCompleted", true);
        Intent edit = new Intent(app, EditContactActivity2.class).putExtra("edit_contact_from", 5)
                .putExtra("group_id", -1L).putExtra("insert_contact_data", extras);
        Activity editor = Robolectric.buildActivity(EditContactActivity2.class, edit).setup().get();
        CardHolderJobsTest.settle();
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        editor.findViewById(R.id.phone_field).findViewsWithText(found, "+1 202 555 0142", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }

    /** A card whose email is locked (data13 "1") opens in the editor, the email shown and not editable. */
    @Test
    public void aLockedEmailShowsAndCannotBeEdited() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        long cardId = CardHolderJobsTest.insertCard(app, "Ada", "Lovelace", "+44 20 7946 0000", "Analytical Engines");
        CardHolderJobsTest.insertData(app, cardId, 5, "data1", "ada@example.com", "data2", "2", "data13", "1");
        Activity editor = openEditor(app, cardId);
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        editor.getWindow().getDecorView().findViewsWithText(found, "ada@example.com", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        assertFalse(found.get(0).isEnabled());
    }

    /** A card with its picture, whose address and organization keep where their parts stand on it, in the editor. */
    private EditContactActivity2 openCardWithPlaces() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File picture = CardImages.write(tmp.newFile(), CardImages.ADA);
        long cardId = CardHolderJobsTest.insertCard(app, "Ada", "Lovelace", "+44 20 7946 0000", "Analytical Engines");
        CardHolderJobsTest.insertData(app, cardId, 12, "data1", picture.getPath(), "data2", picture.getPath());
        CardHolderJobsTest.insertData(app, cardId, 3, "data4", "12 Baker Street", "data7", "London", "data9", "NW1 6XE",
                "data10", "40,325,420,40,460,325,160,40");
        ContentValues places = new ContentValues();
        places.put("data10", "40,380,380,40,-1,-1,-1,-1,40,215,250,40");
        app.getContentResolver().update(CardContract.DataUris.CONTENT_URI, places,
                "contact_id=" + cardId + " AND content_mimetype=4", null);
        return (EditContactActivity2) openEditor(app, cardId);
    }

    private static void tap(Activity editor, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        editor.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).requestFocus();
    }

    /** The contacts are granted and the shared storage is mounted, as on a device. */
    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        CardHolderJobsTest.clearCards(RuntimeEnvironment.getApplication());
    }

    /** The phone turned while the other side chosen from the gallery is processed: one processing job goes on to the save. */
    @Test
    public void turningThePhoneWhileTheOtherSideIsProcessedKeepsOneJob() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File picture = CardImages.write(tmp.newFile("back.jpg"), CardImages.ADA);
        CardHolderJobsTest.clearCards(app);
        Activity editor = openEditor(app, CardHolderJobsTest.insertCard(app, "Ada", "Lovelace", "+44 20 7946 0000", "Analytical Engines"));
        editor.findViewById(R.id.btn_load_back_img).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        org.robolectric.android.controller.ActivityController<ImageProcessFragment.Activity> process = Robolectric.buildActivity(
                ImageProcessFragment.Activity.class, shadowOf(editor).getNextStartedActivityForResult().intent).setup();
        CardHolderJobsTest.settle();
        process.recreate();
        ImageProcessFragment.Activity screen = process.get();
        for (int i = 0; i < 400 && screen.findViewById(R.id.dealRelativeLayout).getVisibility() != View.VISIBLE; i++) {
            CardHolderJobsTest.settle();
        }
        CardHolderJobsTest.settle();
        assertEquals(1, screen.getSupportFragmentManager().getFragments().size());
        screen.findViewById(R.id.deal_image_saveButton).performClick();
        assertTrue(shadowOf(screen).getResultIntent().hasExtra("image_path"));
    }

    private static Activity openEditor(Context app, long cardId) throws Exception {
        Intent edit = new Intent(app, EditContactActivity2.class).putExtra("edit_contact_from", 6)
                .putExtra("contact_id", cardId);
        Activity editor = Robolectric.buildActivity(EditContactActivity2.class, edit).setup().get();
        // the system answers the editor's request for the contacts at once: it is granted
        ShadowActivity.PermissionsRequest ask = shadowOf(editor).getLastRequestedPermission();
        editor.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        CardHolderJobsTest.settle();
        return editor;
    }
}
