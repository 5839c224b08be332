/*
 * Robolectric tests for a card's notes and to-dos. Each test starts from a cleared card holder
 * with one fresh card, drives the note list, note editor, picture viewer, slide show and to-do
 * screens through their intents, and checks the rows left in the notes provider. Robolectric
 * records started activities without launching them, so each intent is taken from the shadow and
 * the next activity built, or a result delivered, by hand. The helpers at the end write JPEG files
 * and check that a picture shows and zooms on a double tap.
 */
package com.pelrofen.camcard.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.AddToDoActivity;
import com.pelrofen.camcard.CardholderPWDActivity;
import com.pelrofen.camcard.ToDoActivity;
import com.pelrofen.camcard.cardinfo.AlarmBroadCastReceiver;
import com.pelrofen.camcard.cardinfo.activities.NoteSlideShowActivity;
import com.pelrofen.camcard.cardinfo.fragments.CardViewFragment;
import com.pelrofen.camcard.cardholder.CardHolderJobsTest;
import com.pelrofen.camcard.note.activities.NoteEditActivity;
import com.pelrofen.camcard.note.list.NoteListFragment;
import com.pelrofen.camcard.infoflow.ShowMediaInfoActivity;
import com.pelrofen.camcard.note.list.datamodal.ImageItem;
import com.pelrofen.camcard.note.list.datamodal.NormalNoteItem;
import com.pelrofen.view.CustomImageView;
import com.pelrofen.util.NoteUtil;
import com.pelrofen.camcard.cardinfo.data.NotesContract;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/** Notes of a card: a text note, a picture note and a reminder are kept for the card; the reminder's alarm notifies; its editor deletes it. */
@RunWith(RobolectricTestRunner.class)
public class NoteJobsTest {

    /**
     * The application context and the id of the card that every test attaches its notes to, both
     * set afresh in setUp.
     */
    private Context app;
    private long cardId;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clearing before inserting means each test starts with only its own card, whatever an
        // earlier test left.
        CardHolderJobsTest.clearCards(app);
        cardId = CardHolderJobsTest.insertCard(app, "Ada", "Lovelace", "+44 20 7946 0000", "Analytical Engines");
    }

    @After
    public void tearDown() {
        // Cleared again after each test so no notes or cards outlive it.
        CardHolderJobsTest.clearCards(app);
    }

    @Test
    public void textNoteIsSavedForTheCard() throws Exception {
        // The note list takes the card id in the CONTACT_ID extra.
        Intent intent = new Intent(app, NoteListFragment.Activity.class).putExtra("CONTACT_ID", cardId);
        Activity notes = Robolectric.buildActivity(NoteListFragment.Activity.class, intent).setup().get();
        CardHolderJobsTest.settle();
        notes.findViewById(R.id.btn_add_note).performClick();
        // The add button opens a dialog whose normal-note item starts the editor.
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.getWindow().findViewById(R.id.add_normal_note_item).performClick();
        Intent edit = shadowOf(notes).getNextStartedActivity();
        assertEquals(NoteEditActivity.class.getName(), edit.getComponent().getClassName());
        NoteEditActivity editor = Robolectric.buildActivity(NoteEditActivity.class, edit).setup().get();
        assertEquals(View.GONE, editor.findViewById(R.id.note_edit_btn_date).getVisibility());
        // findEditText looks up the EditText within the content view, and the note text is typed
        // there.
        CardHolderJobsTest.findEditText(editor.findViewById(R.id.note_edit_content)).setText("Met at the Royal Society");
        editor.findViewById(R.id.note_edit_save).performClick();
        CardHolderJobsTest.settle();
        // Exactly one row must exist for the card, typed NormalNotes, with the typed text inside
        // data8.
        try (Cursor c = app.getContentResolver().query(NotesContract.notesUri, null,
                "contact_id=" + cardId, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("NormalNotes", c.getString(c.getColumnIndex("note_type")));
            assertTrue(c.getString(c.getColumnIndex("data8")).contains("Met at the Royal Society"));
        }
    }

    /** A card's notes synced down from the cloud with company codes and no visit logs are kept. */
    @Test
    public void syncedCompanyCodesAreKeptForTheCard() throws Exception {
        // The JSON holds one TwCompanyCode entry and no visit log list; saveNotesFromJson must
        // report success.
        assertTrue(NoteUtil.saveNotesFromJson(app, "{\"Version\":1,\"TwCompanyCode\":"
                + "[{\"Id\":\"tw-1\",\"Time\":1700000000,\"Content\":\"12345675\"}]}", cardId));
        // The entry's Content must end up in data5 of a single row typed TwCompanyCode.
        try (Cursor c = app.getContentResolver().query(NotesContract.notesUri, new String[]{"note_type", "data5"},
                "contact_id=" + cardId, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("TwCompanyCode", c.getString(0));
            assertEquals("12345675", c.getString(1));
        }
    }

    /** A kept note is changed from its menu (Edit, Delete) in the note list. */
    @Test
    public void aNoteIsEditedAndDeletedFromItsMenu() throws Exception {
        // newNote gives an item already tied to the test card; saveNote stores it before the list
        // opens, so the list shows it.
        NormalNoteItem item = newNote();
        item.setContent("Met at the Royal Society");
        item.setCreateTime(System.currentTimeMillis());
        NoteUtil.saveNote(app, false, item);
        Intent intent = new Intent(app, NoteListFragment.Activity.class).putExtra("CONTACT_ID", cardId);
        Activity notes = Robolectric.buildActivity(NoteListFragment.Activity.class, intent).setup().visible().get();
        CardHolderJobsTest.settle();
        notes.findViewById(R.id.more_menu).performClick();
        // The more menu is an AlertDialog list; item 0 must read Edit, and its click starts the
        // editor.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Edit", menu.getListView().getAdapter().getItem(0));
        menu.getListView().performItemClick(null, 0, 0);
        Intent edit = shadowOf(notes).getNextStartedActivity();
        NoteEditActivity editor = Robolectric.buildActivity(NoteEditActivity.class, edit).setup().get();
        CardHolderJobsTest.findEditText(editor.findViewById(R.id.note_edit_content)).setText("Lent the engine plans");
        editor.findViewById(R.id.note_edit_save).performClick();
        // Queried right after save without settling, so the edit must already be written.
        try (Cursor c = app.getContentResolver().query(NotesContract.notesUri, new String[]{"data8"},
                "contact_id=" + cardId, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertTrue(c.getString(0).contains("Lent the engine plans"));
        }
        // Settling lets the list reload before its menu is used again; item 1 then asks for
        // deletion, and the positive button confirms it.
        CardHolderJobsTest.settle();
        notes.findViewById(R.id.more_menu).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CardHolderJobsTest.settle();
        try (Cursor c = app.getContentResolver().query(NotesContract.notesUri, null, "contact_id=" + cardId, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    /**
     * A picture note: the Photo button's gallery answer and the grid's add cell's camera answer, as Android gives
     * them (a content address; the picture written to the asked file), are both kept with the note.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h470dp")
    public void pictureNoteKeepsTheGalleryAndCameraPictures() throws Exception {
        // The w320dp-h470dp qualifiers give the small screen used by the add-cell check further
        // down; the editor opens on a new note for the test card.
        Intent edit = NoteEditActivity.newNormalNoteIntent(app, newNote());
        NoteEditActivity editor = Robolectric.buildActivity(NoteEditActivity.class, edit).setup().get();
        editor.findViewById(R.id.note_edit_btn_photo).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the photo choice is the gallery, which starts ACTION_GET_CONTENT.
        choice.getListView().performItemClick(null, 1, 1);
        Intent gallery = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/42");
        // The shadow resolver serves the JPEG bytes for the picked content URI, as a gallery app's
        // provider would.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg()));
        shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        CardHolderJobsTest.settle();
        // the grid's last cell, after the picture, adds one too
        editor.findViewById(R.id.nine_photos_2).performClick();
        // A new dialog must have opened for the add cell, different from the Photo button's
        // dialog.
        assertNotSame(choice, ShadowDialog.getLatestDialog());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent camera = shadowOf(editor).getNextStartedActivity();
        // The camera intent names an output file in EXTRA_OUTPUT. The JPEG is written there, and
        // the result comes back with null data because a camera's picture arrives through that
        // file.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            out.write(jpeg());
        }
        shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, null);
        CardHolderJobsTest.settle();
        // the add cell, third in its row, shows whole on a small screen
        View add = editor.findViewById(R.id.nine_photos_3);
        android.graphics.Rect shown = new android.graphics.Rect();
        assertTrue(add.getGlobalVisibleRect(shown));
        // A visible rect as wide as the view means the add cell is not clipped sideways on this
        // small screen.
        assertEquals(add.getWidth(), shown.width());
        editor.findViewById(R.id.note_edit_save).performClick();
        try (Cursor c = app.getContentResolver().query(NotesContract.notesUri, new String[]{"data9"},
                "contact_id=" + cardId, null, null)) {
            assertTrue(c.moveToFirst());
            // data9 holds a JSON array with one entry per picture; the gallery picture and the
            // camera picture make 2.
            assertEquals(2, new JSONArray(c.getString(0)).length());
        }
    }

    /**
     * An older picture note (its picture's path in data1) shows in the slide show, opened with the note's row id; a
     * double tap zooms it.
     */
    @Test
    public void slideShowShowsTheNotesPicture() throws Exception {
        // An older-style note row written straight into the provider, with type 1 and the picture
        // path in data1.
        ContentValues v = new ContentValues();
        v.put("contact_id", cardId);
        v.put("type", 1);
        v.put("data1", writePicture("old_note.jpg").getPath());
        long noteId = ContentUris.parseId(app.getContentResolver().insert(NotesContract.notesUri, v));
        // The slide show is opened with the note's row id in the noteId extra.
        Intent intent = new Intent(app, NoteSlideShowActivity.class).putExtra("noteId", noteId);
        Activity show = Robolectric.buildActivity(NoteSlideShowActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        assertShownAndZooms(show.findViewById(R.id.noteslide_imageView));
    }

    /**
     * A picture of a note in the note list opens in the picture viewer, which zooms it on a double tap; the viewer's
     * toolbar offers Delete, and the picture deleted there leaves the note.
     */
    @Test
    public void aNotesPictureOpensFromTheNoteList() throws Exception {
        String path = writePicture("listed_note.jpg").getPath();
        NormalNoteItem item = newNote();
        item.setCreateTime(System.currentTimeMillis());
        // ImageItem takes the path twice and the picture's 400 by 300 size, matching what jpeg()
        // writes.
        item.addImageItem(new ImageItem(path, path, 400, 300));
        NoteUtil.saveNote(app, false, item);
        Intent intent = new Intent(app, NoteListFragment.Activity.class).putExtra("CONTACT_ID", cardId);
        Activity notes = Robolectric.buildActivity(NoteListFragment.Activity.class, intent).setup().visible().get();
        CardHolderJobsTest.settle();
        // nine_photos_1 is the first picture cell of the listed note; its tap starts the viewer.
        notes.findViewById(R.id.nine_photos_1).performClick();
        Intent viewer = shadowOf(notes).getNextStartedActivity();
        Activity show = Robolectric.buildActivity(ShowMediaInfoActivity.class, viewer).setup().visible().get();
        CardHolderJobsTest.settle();
        assertShownAndZooms(show.findViewById(R.id.iv_imageview));

        // The Delete item is an action view in the viewer's options menu and must be on screen.
        View delete = shadowOf(show).getOptionsMenu().findItem(R.id.menu_delete_info_media).getActionView();
        assertTrue(delete.isShown());
        delete.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // After the confirmation the viewer finishes; its result is then handed back to the note
        // list by hand, because Robolectric does not deliver it.
        assertTrue(show.isFinishing());
        shadowOf(notes).receiveResult(viewer, shadowOf(show).getResultCode(), shadowOf(show).getResultIntent());
        CardHolderJobsTest.settle();
        // The picture's file must be gone once the list has handled the result.
        assertFalse(new File(path).exists());
    }

    /**
     * Four events alternate DOWN and UP at the view's centre, 50 ms apart (0, 50, 100 and 150 ms
     * after t), making two taps close enough to count as a double tap; the scale must then be
     * above 1.
     */
    private static void assertShownAndZooms(CustomImageView image) {
        assertNotNull(image.getDrawable());
        assertTrue(image.getHeight() > 0);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++) {
            image.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, i % 2 == 0 ? MotionEvent.ACTION_DOWN
                    : MotionEvent.ACTION_UP, image.getWidth() / 2f, image.getHeight() / 2f, 0));
        }
        assertTrue(image.getCurrentScale() > 1);
    }

    /**
     * Writes a JPEG under NoteUtil.fileDir, creating the folder first, and returns the file.
     */
    private static File writePicture(String name) throws Exception {
        File picture = new File(NoteUtil.fileDir, name);
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(jpeg());
        }
        return picture;
    }

    /**
     * A new NormalNoteItem tied to this test's card.
     */
    private NormalNoteItem newNote() {
        NormalNoteItem item = new NormalNoteItem();
        item.setContactId(cardId);
        return item;
    }

    /**
     * A blank 400 by 300 ARGB bitmap compressed to JPEG at quality 90; each call makes new bytes.
     */
    private static byte[] jpeg() {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Native graphics mode gives the test real bitmap decoding, which the notification's large
     * icon check relies on.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void reminderIsSavedAndItsAlarmNotifies() throws Exception {
        // The to-do screen takes the card id as contact_id, in lowercase, unlike the note list's
        // extra.
        Intent intent = new Intent(app, AddToDoActivity.class).putExtra("contact_id", cardId);
        AddToDoActivity todo = Robolectric.buildActivity(AddToDoActivity.class, intent).setup().get();
        ((TextView) todo.findViewById(R.id.todo_addText_content)).setText("Send the notes on the engine");
        todo.findViewById(R.id.todo_save).performClick();
        long alarmTime;
        try (Cursor c = app.getContentResolver().query(NotesContract.notesUri, null,
                "contact_id=" + cardId, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            alarmTime = c.getLong(c.getColumnIndex("alarm_time"));
            // The saved alarm_time must lie in the future.
            assertTrue(alarmTime > System.currentTimeMillis());
        }
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Intent fired = null;
        // Each scheduled alarm's PendingIntent is opened to find the one aimed at
        // AlarmBroadCastReceiver; its trigger time must equal the stored alarm_time, and its
        // intent is kept to fire by hand.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent operation = shadowOf(alarm.operation).getSavedIntent();
            if (operation.getComponent() != null
                    && AlarmBroadCastReceiver.class.getName().equals(operation.getComponent().getClassName())) {
                assertEquals(alarmTime, alarm.getTriggerAtMs());
                fired = operation;
            }
        }

        // The receiver is called directly with that intent, as the alarm would call it.
        new AlarmBroadCastReceiver().onReceive(app, fired);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification must show the to-do's text.
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Send the notes on the engine", shadowOf(shown).getContentText().toString());
        // the app's icon beside it (the code decodes it, so it is an image file, not a shape)
        assertNotNull(shown.getLargeIcon());
        // Its tap intent carries the card id; the default of -1 makes a missing extra fail the
        // check.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(cardId, open.getLongExtra("contact_id", -1));
        // its tap opens the card with the card's to-dos on top
        CardholderPWDActivity gate = Robolectric.buildActivity(CardholderPWDActivity.class, open).setup().get();
        Intent card = shadowOf(gate).getNextStartedActivity();
        assertEquals(CardViewFragment.Activity.class.getName(), card.getComponent().getClassName());
        CardViewFragment.Activity view = Robolectric.buildActivity(CardViewFragment.Activity.class, card).setup().get();
        assertEquals(ToDoActivity.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());

        // the to-do, tapped in the card's to-do list, is deleted from its editor's menu
        Intent list = new Intent(app, ToDoActivity.class).putExtra("contact_id", cardId);
        // The controller is kept so the list can be paused and resumed after the delete.
        ActivityController<ToDoActivity> todos = Robolectric.buildActivity(ToDoActivity.class, list).setup().visible();
        CardHolderJobsTest.settle();
        ListView rows = todos.get().findViewById(R.id.lv_to_do);
        // The first row's click starts the to-do editor for that entry.
        rows.getChildAt(0).performClick();
        AddToDoActivity edit = Robolectric.buildActivity(AddToDoActivity.class,
                shadowOf(todos.get()).getNextStartedActivity()).setup().visible().get();
        // Idling lets the toolbar menu be built before its delete item is checked and run.
        ShadowLooper.idleMainLooper();
        assertTrue(edit.getToolbar().getMenu().findItem(R.id.delete).isVisible());
        edit.getToolbar().getMenu().performIdentifierAction(R.id.delete, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(edit.isFinishing());
        // Pausing and then resuming lets the list reload from the provider; after settling, its
        // adapter must be empty.
        todos.pause().resume();
        CardHolderJobsTest.settle();
        assertEquals(0, rows.getAdapter().getCount());
    }
}
