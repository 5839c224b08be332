package com.pelrofen.camcard.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.AddToDoActivity;
import com.pelrofen.camcard.cardinfo.AlarmBroadCastReceiver;
import com.pelrofen.camcard.cardholder.CardHolderJobsTest;
import com.pelrofen.camcard.note.activities.NoteEditActivity;
import com.pelrofen.camcard.note.list.NoteListFragment;
import com.pelrofen.camcard.cardinfo.data.NotesContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** Notes of a card: a text note and a reminder are kept for the card; the reminder's alarm notifies. */
@RunWith(RobolectricTestRunner.class)
public class NoteJobsTest {

    private Context app;
    private long cardId;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CardHolderJobsTest.clearCards(app);
        cardId = CardHolderJobsTest.insertCard(app, "Ada", "Lovelace", "+44 20 7946 0000", "Analytical Engines");
    }

    @After
    public void tearDown() {
        CardHolderJobsTest.clearCards(app);
    }

    @Test
    public void textNoteIsSavedForTheCard() throws Exception {
        Intent intent = new Intent(app, NoteListFragment.Activity.class).putExtra("CONTACT_ID", cardId);
        Activity notes = Robolectric.buildActivity(NoteListFragment.Activity.class, intent).setup().get();
        CardHolderJobsTest.settle();
        notes.findViewById(R.id.btn_add_note).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.getWindow().findViewById(R.id.add_normal_note_item).performClick();
        Intent edit = shadowOf(notes).getNextStartedActivity();
        assertEquals(NoteEditActivity.class.getName(), edit.getComponent().getClassName());
        NoteEditActivity editor = Robolectric.buildActivity(NoteEditActivity.class, edit).setup().get();
        CardHolderJobsTest.findEditText(editor.findViewById(R.id.note_edit_content)).setText("Met at the Royal Society");
        editor.findViewById(R.id.note_edit_save).performClick();
        CardHolderJobsTest.settle();
        try (Cursor c = app.getContentResolver().query(NotesContract.notesUri, null,
                "contact_id=" + cardId, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("NormalNotes", c.getString(c.getColumnIndex("note_type")));
            assertTrue(c.getString(c.getColumnIndex("data8")).contains("Met at the Royal Society"));
        }
    }

    @Test
    public void reminderIsSavedAndItsAlarmNotifies() throws Exception {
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
            assertTrue(alarmTime > System.currentTimeMillis());
        }
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Intent fired = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent operation = shadowOf(alarm.operation).getSavedIntent();
            if (operation.getComponent() != null
                    && AlarmBroadCastReceiver.class.getName().equals(operation.getComponent().getClassName())) {
                assertEquals(alarmTime, alarm.getTriggerAtMs());
                fired = operation;
            }
        }

        new AlarmBroadCastReceiver().onReceive(app, fired);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Send the notes on the engine", shadowOf(shown).getContentText().toString());
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(cardId, open.getLongExtra("contact_id", -1));
    }
}
