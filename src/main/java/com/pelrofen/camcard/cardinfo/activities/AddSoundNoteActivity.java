/*
 * Records a voice note for a contact, optionally with a reminder, and saves it as a sound note.
 * Recording writes to a temp file whose name is chosen once per screen. A Timer created in
 * onResume runs a RecordTimerTask every second while recording, and duration decides whether there
 * is anything to save or discard. Every exit path first stops a running recording, then either
 * moves the temp file into the sound note directory and inserts the note, or closes.
 */
package com.pelrofen.camcard.cardinfo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardholder.AlarmPicker;
import com.pelrofen.camcard.cardholder.AlarmTimeListener;
import com.pelrofen.core.audio.RecordManager;
import com.pelrofen.tianshu.IdGenerator;
import com.pelrofen.util.CardDataCleaner;

import java.util.GregorianCalendar;
import java.util.Timer;

public class AddSoundNoteActivity extends ActionBarActivity implements View.OnClickListener, AlarmTimeListener {
	private ToggleButton recordToggle;
	TextView lengthText;
	String fileName;
	private long contactId;

	private RecordTimerTask recordTask;
	private Timer timer;
	/**
	 * Save and exit both treat 0 as nothing recorded.
	 */
	int duration = 0;

	private CheckedTextView alarmCheckBox;
	private TextView alarmLabel;
	private AlarmPicker alarmPicker;
	/**
	 * 0 means no reminder. It is set in onTimeSet and cleared when the alarm box is unchecked.
	 */
	private long alarmTime = 0L;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addsoundnote);
		getSupportActionBar().setTitle(getString(R.string.c_note_title_add_sound));

		((CheckedTextView) findViewById(R.id.note_addSound_alarmClock)).setOnClickListener(this);
		recordToggle = (ToggleButton)findViewById(R.id.note_addSound_record);
		recordToggle.setOnClickListener(this);
		lengthText = (TextView) findViewById(R.id.note_addSound_length);

		Intent it = getIntent();
		contactId = it.getLongExtra("contact_id", -1);

		// One file name per activity instance, so every new recording reuses the same temp file.
		fileName = IdGenerator.newId() + ".mp4";

		alarmCheckBox = (CheckedTextView) findViewById(R.id.note_addSound_alarmClock);
		alarmCheckBox.setOnClickListener(this);

		alarmLabel = (TextView) findViewById(R.id.note_addSound_label_alarm);
		alarmLabel.setOnClickListener(this);
		
		alarmPicker = new AlarmPicker(this, true, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A cancelled java.util.Timer cannot schedule tasks again, so a new one is created on each
		// resume to pair with the cancel in onPause.
		timer = new Timer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(timer != null)
			timer.cancel();
		// Pausing also stops the recorder, so it does not keep writing while the screen is hidden.
		stopRecordingIfChecked();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_note_add, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Stopping first means save and exit act on a finished recording.
		stopRecordingIfChecked();

		int i = item.getItemId();
		if (i == android.R.id.home) {

			exitActivity();

		} else if(i == R.id.save){
			// With duration 0, nothing is moved or inserted.
			if(duration > 0){
				saveRecording();
			}
			finish();
		}

		return true;
	}

	private void exitActivity(){
		if(duration == 0){
			finish();
		}else{
			CardDataCleaner.showDiscardDialog(this, new DiscardRecordingListener(this));
		}



	}

	private void stopRecordingIfChecked(){
		if(recordToggle.isChecked()){
			stopRecording();
		}
	}

	@Override
	public void onBackPressed() {
		stopRecordingIfChecked();

		exitActivity();
	}

	final void saveRecording(){
		CardDataCleaner.moveFile(CardDataCleaner.soundTempDir + fileName, CardDataCleaner.soundNoteDir + fileName);
		// With the alarm checked, the note id returned by the insert links the scheduled reminder
		// to this note.
		if(alarmCheckBox.isChecked()){
			long noteId = CardDataCleaner.addSoundNote(this, contactId, CardDataCleaner.soundNoteDir + fileName, duration, System.currentTimeMillis(), alarmTime);
			CardDataCleaner.scheduleReminder(this, contactId, alarmTime, noteId, getString(R.string.c_notification_content_sound));
		}else{
			CardDataCleaner.addSoundNote(this, contactId, CardDataCleaner.soundNoteDir + fileName, duration, System.currentTimeMillis());
		}
	}

	final void stopRecording(){
		RecordManager.getInstance().stopRecording();
		if(recordTask != null){
			recordTask.cancel();
		}
		recordToggle.setChecked(false);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.note_addSound_alarmClock){
			// Unchecking clears the reminder at once. Checking only opens the picker; the box
			// turns on later, in onTimeSet.
			if(alarmCheckBox.isChecked()){
				alarmCheckBox.setChecked(false);
				alarmLabel.setVisibility(View.GONE);
				alarmTime = 0;
			}else{
				alarmPicker.show(0L);
			}

		}else if(id == R.id.note_addSound_label_alarm){
			alarmPicker.show(alarmTime);

		}else if(id == R.id.note_addSound_record){
			if (recordToggle.isChecked()){
				// 清除之前录音文件
				CardDataCleaner.deleteFile(CardDataCleaner.soundTempDir + fileName);
				if (Util.hasEnoughStorage()) {
					// If the recorder fails to start, the toggle is turned back off. On success,
					// the timer first runs after 1 s and then every 1 s.
					if (RecordManager.getInstance().startRecording(CardDataCleaner.soundTempDir + fileName)) {
						duration = 0;
						lengthText.setText(CardDataCleaner.formatDuration(duration));
						recordTask = new RecordTimerTask(this);
						timer.schedule(recordTask, 1000, 1000);
					} else {
						recordToggle.setChecked(false);
					}
				} else {
					Toast.makeText(this, R.string.sdcard_not_enough, Toast.LENGTH_LONG)
					.show();
				}
			}else{
				stopRecording();
			}
		}
	}
	
	
	/**
	 * Receives the time chosen in the AlarmPicker.
	 */
	@Override
	public final void onTimeSet(int year, int month, int day, int hour, int minute) {
		alarmCheckBox.setChecked(true);
		alarmLabel.setVisibility(View.VISIBLE);

		// Month is zero-based as in Calendar, so month 11 is December; seconds are fixed at 0.
		GregorianCalendar calendar = new GregorianCalendar(year, month, day, hour, minute, 0);

		alarmTime = calendar.getTimeInMillis();
		alarmLabel.setText(CardDataCleaner.formatDate(alarmTime));
	}
	
}
