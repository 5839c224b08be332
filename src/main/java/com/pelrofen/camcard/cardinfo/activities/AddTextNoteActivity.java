/*
 * Adds or edits a contact's text note with an optional reminder, and deletes an existing note when
 * its text is emptied. The intent's type sets the mode: -1 is a new note, 6 edits a value stored
 * in the contact's data rows with no alarm, and any other type loads an existing NoteRecord by
 * noteId. originalText and originalAlarmTime record the loaded state so that save and exit can
 * tell whether anything changed. saveNote then updates the note, writes the data row or inserts a
 * new note, and adjusts reminders.
 */
package com.pelrofen.camcard.cardinfo.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.cardholder.AlarmPicker;
import com.pelrofen.camcard.cardholder.AlarmTimeListener;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.util.CardDataCleaner;
import com.pelrofen.util.NoteRecord;
import com.pelrofen.widget.LimitEditText;

import java.util.GregorianCalendar;

public class AddTextNoteActivity extends ActionBarActivity implements View.OnClickListener, AlarmTimeListener{
	long contactId;
	/**
	 * Stays -1 unless an existing note is loaded.
	 */
	long noteId = -1;
	private LimitEditText editText;
    private SwitchCompat alarmSwitch;
	TextView alarmLabel;
	AlarmPicker alarmPicker;
	long alarmTime = 0L;

	int noteType = -1;
	private String originalText = null;
	/**
	 * Stays 0 unless the loaded note had a future alarm; compared with alarmTime to detect an
	 * alarm change.
	 */
	private long originalAlarmTime = 0l;

	/**
	 * Held as one instance so onCreate can detach it and reattach the same listener.
	 */
	private CompoundButton.OnCheckedChangeListener alarmCheckedListener = new AlarmCheckedListener(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addtextnote);
		editText = (LimitEditText) findViewById(R.id.note_addText_editText);
		// Limits the note to 1000 characters.
		editText.setMaxLength(1000);
        alarmSwitch = (SwitchCompat) findViewById(R.id.note_addText_alarmClock);
		alarmSwitch.setOnCheckedChangeListener(alarmCheckedListener);
        alarmSwitch.setOnClickListener(this);
		alarmLabel = (TextView) findViewById(R.id.note_addText_label_alarm);
		alarmLabel.setOnClickListener(this);
		alarmPicker = new AlarmPicker(this, true, this);

		Intent it = getIntent();

		noteType = it.getIntExtra("type", -1);
		contactId = it.getLongExtra("contact_id", -1);

		// Edit an existed note, but not add a new one
		if(noteType != -1){
			getSupportActionBar().setTitle(getString(R.string.c_note_title_edit_text));
			if(noteType == 6){
				alarmSwitch.setVisibility(View.GONE);
				alarmLabel.setVisibility(View.GONE);

				String oldNote = it.getStringExtra("oldNote");
				originalText = oldNote;
			}else{
				noteId = it.getLongExtra("noteId", -1);
				NoteRecord note = CardDataCleaner.getNote(this, noteId);
				originalText = note.content;
				// Only an alarm that is still pending is restored. The listener is removed around
				// setChecked, so loading the note does not trigger alarmCheckedListener.
				if(note.alarmTime > System.currentTimeMillis()){
					alarmSwitch.setOnCheckedChangeListener(null);
					alarmSwitch.setChecked(true);
					alarmSwitch.setOnCheckedChangeListener(alarmCheckedListener);
					alarmTime = note.alarmTime;
					originalAlarmTime = alarmTime;
					alarmLabel.setText(CardDataCleaner.formatDate(alarmTime));
					alarmLabel.setVisibility(View.VISIBLE);
				}
			}

			editText.setText(originalText);
			// Places the cursor after the loaded text.
			editText.setSelection(editText.getText().toString().length());
		}else{
			getSupportActionBar().setTitle(getString(R.string.c_note_title_add_text));
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.note_addText_alarmClock){
			alarmSwitch.isChecked();
		}
		// Opens the picker preset to the current alarm, which is 0 when none is set.
		if(id == R.id.note_addText_label_alarm){
			alarmPicker.show(alarmTime);
		}
	}
	
	@Override
    public final void onTimeSet(int year, int month, int day, int hour,
            int minute) {

        // The listener stays attached here, so unlike in onCreate, checking the switch triggers
        // alarmCheckedListener.
        alarmSwitch.setChecked(true);
        GregorianCalendar calendar = new GregorianCalendar(year, month, day, hour, minute, 0);
        alarmTime = calendar.getTimeInMillis();
        alarmLabel.setText(CardDataCleaner.formatDate(alarmTime));

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The tip is shown until the key_is_show_alarm_tip preference becomes false;
        // ReminderTipListener receives the preferences for its button.
        Boolean showReminderTip = sp.getBoolean("key_is_show_alarm_tip", true);
        if (showReminderTip) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.c_text_tips)
                    .setMessage(R.string.c_text_alarm_tip)
                    .setPositiveButton(R.string.mycard_first_time_iknow, null)
                    .setNegativeButton(R.string.c_text_not_show_again, new ReminderTipListener(this, sp))
                    .create();
            dialog.show();
        }
    }




	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_note_add, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String note = editText.getText().toString().trim();
		int i = item.getItemId();
		if (i == android.R.id.home) {
			exitWithSave(note);
		} else if(i == R.id.save){
			// For example, clearing the text of an existing note asks for delete confirmation and
			// keeps the screen open, while an unchanged note or an empty new note just closes.
			boolean isEmptyNote = TextUtils.isEmpty(note);
			if(!isEmptyNote && isTextChanged(note)){
				saveNote(note);
			}else if(isEmptyNote && noteType != -1){
				confirmDelete();
				return true;
			}
			finish();
		}

		return true;
	}

	private boolean isTextChanged(String note){
		// For a new note originalText is null, so any non-empty text counts as changed. An edited
		// note also counts as changed when only the alarm time differs.
		return !note.equals(originalText) || originalAlarmTime != alarmTime;
	}

	private void confirmDelete(){
		new AlertDialog.Builder(this).setTitle(R.string.confirm_delete_title)
		.setMessage(R.string.c_note_delete)
		.setPositiveButton(R.string.c_card_holder_menu_delete, new DeleteConfirmListener(this))
		.setNegativeButton(R.string.cancle_button, new DeleteCancelListener(this))
		.create().show();
	}

	@Override
	public void onBackPressed() {
		exitWithSave(editText.getText().toString().trim());
	}

	private void exitWithSave(String note){

		// Empty text deletes an existing note after confirmation but just closes for a new one.
		// Changed text opens a discard dialog whose listener holds the text to save.
		if(TextUtils.isEmpty(note)){
			if(noteType != -1){
				confirmDelete();
				return;
			}

		}else{
			if(isTextChanged(note)){
				CardDataCleaner.showDiscardDialog(this, new SaveDiscardListener(this, note));
				return;
			}
		}

		finish();
	}

	private void saveNote(String note){
		if(noteType == 0){
			CardDataCleaner.updateTextNote(this, contactId, noteId, note, alarmTime);
			// Reminders change only when the alarm time changed: the old reminder is cancelled if
			// it was still pending, and a new one is scheduled if the new time is in the future.
			// For example, originalAlarmTime 0 with a future alarmTime schedules a reminder
			// without cancelling anything.
			if(originalAlarmTime != alarmTime){
				if(originalAlarmTime > System.currentTimeMillis()){
					CardDataCleaner.cancelReminder(this, noteId);
				}
				if(alarmTime > System.currentTimeMillis()){
					CardDataCleaner.scheduleReminder(this, contactId, alarmTime, noteId, note);
				}
			}
		}else if(noteType == 6){

            ContentValues values = new ContentValues();
			values.put("data1", note);
			Uri uri = ProviderSyncHelper.ContactsDataColumns.CONTENT_URI;
			// Updates data1 on this contact's rows whose content_mimetype is 8, then marks the
			// sync state and returns RESULT_OK to the caller.
			String where = "contact_id=" + contactId + " AND content_mimetype=8";
            getContentResolver().update(uri, values, where, null);
			ProviderSyncHelper.updateSyncState(this, contactId, 3, true);
			setResult(RESULT_OK);

		}else{
			// Any other type, including -1, inserts a new note. With the switch on, the returned
			// note id links the scheduled reminder to it.
			ProviderSyncHelper.updateSyncState(this, contactId, 3, true);
			if(alarmSwitch.isChecked()){
				com.baidu.location.f.a.b.a(this, "AddTextNoteActivity", "add_note_with_alarm", "", 0l, 5512);
				long remindNoteId = CardDataCleaner.addTextNote(this, contactId, note, java.lang.System.currentTimeMillis(), alarmTime);
				CardDataCleaner.scheduleReminder(this, contactId, alarmTime, remindNoteId, note);
			}else{
				CardDataCleaner.addTextNote(this, contactId, note, java.lang.System.currentTimeMillis());
			}
		}
	}
}
