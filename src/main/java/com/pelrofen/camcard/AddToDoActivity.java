/*
 * Screen for adding or editing a to-do reminder tied to one contact. onCreate reads contact_id and
 * noteId from the intent, where a noteId of -1 means a new note; for an existing note it loads the
 * content, alarm time and calendar event id. The user picks a time through DateTimePickerDialog,
 * whose onDateTimeSet callback stores alarmTime, and the save button is enabled only when both the
 * content and the time label are non-empty. Saving writes the note through NoteUtil, schedules or
 * reschedules its alarm, then requests WRITE_CALENDAR; onRequestPermissionsResult adds or updates
 * a one-hour calendar event, may chain a READ_CALENDAR request, and closes the screen.
 * originalAlarmTime and originalContent keep the loaded state so the back arrow can ask before
 * discarding edits.
 */
package com.pelrofen.camcard;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import app.util.AppUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.cardholder.DateTimePickerDialog;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.camcard.note.list.datamodal.NormalNoteItem;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.tsapp.sync.ECardSyncHelper;
import com.pelrofen.util.NoteUtil;
import com.pelrofen.util.PermissionRequester;

import java.util.GregorianCalendar;

/**
 * 新建待办任务界面
 *
 */
public class AddToDoActivity extends ActionBarActivity implements DateTimePickerDialog.DateTimeCallback,
        View.OnClickListener {
    TextView timeText;
    TextView saveButton;
    EditText contentText;

    private DateTimePickerDialog dateTimePicker;
    /**
     * Alarm time in epoch milliseconds; 0 until onCreate or the picker sets it, and it stays 0
     * when an existing note's alarm is already in the past.
     */
    private long alarmTime = 0;
    /**
     * Calendar event id loaded from the note. Values above 0 make saving request code 114, whose
     * handler updates that event while NoteUtil.noteExists still finds it, instead of 113.
     */
    private long eventId = -1;
    /**
     * -1 while the note is new; saveNote's returned id replaces it, and the calendar handlers pass
     * that id to addCalendarEvent.
     */
    long noteId = -1;
    long contactId;
    private ContactInfo contactInfo;
    /**
     * Baseline for change detection on save and on the back arrow; onCreate sets it equal to
     * alarmTime, so an edit that keeps the time leaves the alarm untouched.
     */
    private long originalAlarmTime;
    /**
     * Content of an existing note; null for a new note, which the back-arrow check treats as "any
     * non-empty text is a change".
     */
    private String originalContent;
    /**
     * Same object as this, set in onCreate and used by the dialog builders.
     */
    Context context;

    TextWatcher textWatcher = new AddToDoTextWatcher(this);

    /**
     * Enables save only when the trimmed content and the trimmed time label are both non-empty, so
     * text made only of spaces counts as empty.
     */
    final void updateSaveButton() {
        CharSequence content = contentText.getText().toString().trim();
        boolean enable;
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(timeText.getText().toString().trim())) {
            enable = false;
        } else {
            enable = true;
        }
        saveButton.setEnabled(enable);
    }

    @Override
    public void onDateTimeSet(DatePicker picker, int year, int monthOfYear,
                     int dayOfMonth, TimePicker timePicker, int hourOfDay, int minute) {
        // monthOfYear is zero-based in both DatePicker and GregorianCalendar, so it passes through
        // unchanged; seconds are fixed at 0 so the alarm falls at the start of the chosen minute.
        alarmTime = new GregorianCalendar(year, monthOfYear, dayOfMonth,
                hourOfDay, minute, 0).getTimeInMillis();
        timeText.setText(NoteUtil.formatDate(alarmTime));
        updateSaveButton();
    }

    @Override
    public void onCancel() {

    }

    /**
     * Code 114 marks a note that already has a calendar event and 113 one that does not;
     * onRequestPermissionsResult branches on these codes, so they must stay in step.
     */
    private void requestCalendarPermission(){
        if (eventId > 0) {
            PermissionRequester.requestPermission(AddToDoActivity.this,
                    "android.permission.WRITE_CALENDAR", 114, false,
                    getString(R.string.cc_base_1_4_open_calendar_permission_warning),
                    true, true);
        } else {
            PermissionRequester.requestPermission(AddToDoActivity.this,
                    "android.permission.WRITE_CALENDAR", 113, false,
                    getString(R.string.cc_base_1_4_open_calendar_permission_warning),
                    true, true);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (R.id.todo_addText_time == viewId) {
            // The dialog is built on the first tap and reused afterwards.
            if (dateTimePicker == null) {
                dateTimePicker = new DateTimePickerDialog(this, 0L, true, this);
            }
            // Opens preset one hour ahead (60 * 60 * 1000 = 3,600,000 ms), whatever alarmTime
            // currently holds.
            dateTimePicker.showAt(System.currentTimeMillis() + 60 * 60 * 1000);
        } else if (R.id.todo_save == viewId) {
            // Nothing is written when the trimmed content is empty, but the save click is still
            // logged below.
            String content = AppUtils.getTrimmedText(contentText);
            if (!TextUtils.isEmpty(content)) {
                // Edit path: the item carries the existing noteId so saveNote updates that note;
                // no create time is set here.
                if (noteId != -1) {
                    NormalNoteItem item = new NormalNoteItem();
                    item.setContent(content);
                    item.setAlarmTime(alarmTime);
                    item.setContactId(contactId);
                    item.setNoteId(noteId);
                    noteId = NoteUtil.saveNote(AddToDoActivity.this, true, item);

                    // Alarms change only when the time changed: the old one is cancelled if it was
                    // still in the future, and a new one is scheduled only for a future time.
                    // Example: moving a reminder from tomorrow to yesterday cancels the pending
                    // alarm and schedules none.
                    if (originalAlarmTime != alarmTime) {
                        if (originalAlarmTime > System.currentTimeMillis()) {
                            NoteUtil.cancelAlarm(this, noteId);
                        }

                        if (alarmTime > System.currentTimeMillis()) {
                            NoteUtil.scheduleAlarm(this, contactId, alarmTime, noteId, content, true);
                        }
                    }

                    // The activity is not finished here; finish() runs from
                    // onRequestPermissionsResult once the calendar request returns.
                    requestCalendarPermission();

                } else {
                    // New-note path: updates the contact's type through ECardSyncHelper, stamps
                    // the create time, and schedules the alarm unconditionally.
                    ECardSyncHelper.updateContactType(this, contactId);
                    NormalNoteItem item = new NormalNoteItem();
                    item.setContent(content);
                    item.setCreateTime(System.currentTimeMillis());
                    item.setAlarmTime(alarmTime);
                    item.setContactId(contactId);
                    noteId = NoteUtil.saveNote(AddToDoActivity.this, true, item);
                    NoteUtil.scheduleAlarm(this, contactId, alarmTime,
                            noteId, content, true);

                    requestCalendarPermission();
                }
            }

            //LogAgent统计：用户点击保存按钮
            String type = alarmTime > System.currentTimeMillis() ? "futuretime" : "pasttime";
            // The type attribute compares alarmTime with the click time, so saving a time already
            // in the past logs pasttime.
            LogAgent.action("AddReminder", "click_save", LogAgent.json().add("type", type).get());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addtextremind);
        context = this;
        contentText = (EditText) findViewById(R.id.todo_addText_content);
        timeText = (TextView) findViewById(R.id.todo_addText_time);
        saveButton = (TextView) findViewById(R.id.todo_save);
        timeText.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        contentText.addTextChangedListener(textWatcher);
        PermissionRequester.showSoftKeyboard(this, contentText);

        PreferenceManager.getDefaultSharedPreferences(this);
        Intent intent = getIntent();
        // -1 when the extra is missing; the ContactInfo built from it supplies the contact name
        // for calendar event titles.
        contactId = intent.getLongExtra("contact_id", -1);
        contactInfo = CloudUtil.buildContactInfo(this, contactId);
        noteId = intent.getLongExtra("noteId", -1);
        // No noteId extra means add mode: alarmTime and originalAlarmTime both start one hour from
        // now, so an untouched time does not count as a change.
        if (noteId == -1) {
            setTitle(getString(R.string.cc_ecard_2_4_todo_add));
            timeText.setText(NoteUtil.formatDate(System.currentTimeMillis() + 60 * 60 * 1000));
            originalAlarmTime = alarmTime = System.currentTimeMillis() + 60 * 60 * 1000;
        } else {
            setTitle(R.string.cc_ecard_2_4_todo_edit);
            // For an existing note the calendar event id, content and alarm time come from the
            // stored note.
            NoteUtil.NoteInfo noteInfo = NoteUtil.getNoteInfo(this, noteId);
            eventId = noteInfo.calendarEventId;
            originalContent = noteInfo.content;
            // Only a future alarm becomes the working alarmTime; a past one is shown in the label
            // while both times stay 0, so saving keeps alarmTime 0 unless a new time is picked.
            if (noteInfo.alarmTime > System.currentTimeMillis()) {
                originalAlarmTime = alarmTime = noteInfo.alarmTime;
                timeText.setText(NoteUtil.formatDate(
                        originalAlarmTime));
            } else {
                timeText.setText(NoteUtil.formatDate(
                        noteInfo.alarmTime));
            }
        }
        // originalContent is null in add mode, giving an empty field; the cursor is then moved to
        // the end of the text.
        contentText.setText(originalContent);
        contentText.setSelection(contentText.getText().toString().length());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The delete menu is shown only when editing an existing note.
        if (noteId != -1) {
            getMenuInflater().inflate(R.menu.menu_todo_delte, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.delete) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
            builder.setTitle(R.string.dlg_title);
            builder.setMessage(R.string.cc_670_msg_delete);
            // Delete asks for confirmation first; AddToDoSaveListener handles the positive button
            // and FinishClickListener the cancel button.
            builder.setPositiveButton(R.string.card_delete, new AddToDoSaveListener(this));
            AppUtils.showDialogSingleButton(builder, R.string.button_cancel,
                    new FinishClickListener(this));
        } else if (item.getItemId() == android.R.id.home) {
            // A changed alarm time is enough to count as an edit; otherwise the content is
            // compared with originalContent. Example: a new note with typed text counts as
            // changed, while an edit whose text matches the stored content does not.
            boolean hasChanged = originalAlarmTime != alarmTime;
            String content = AppUtils.getTrimmedText(contentText);
            if (!hasChanged) {  // 时间没变才判断内容
                hasChanged = (originalContent != null && !TextUtils.equals(content, originalContent))
                        || (originalContent == null && !TextUtils.isEmpty(content));
            }
            if (hasChanged) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                builder.setMessage(R.string.cc_me_1_2_give_up_send_boss_cards);
                // The positive button has no listener, so it only closes the dialog and editing
                // continues; the other button goes to AddToDoCancelListener.
                builder.setPositiveButton(R.string.cc_659_continue_edit, null);
                AppUtils.showDialogSingleButton(builder, R.string.cc_659_quit_setting_pwd,
                        new AddToDoCancelListener(this));
            } else {
                finish();
            }
            // Returning true consumes the home press so the superclass does not handle it as well.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Set when a READ_CALENDAR request under code 123 is started, so the screen stays open for
        // that result instead of finishing now.
        boolean readPending = false;
        switch (requestCode) {
            case 114:
                for (int i = 0; i < permissions.length; i++) {
                    if (TextUtils.equals(permissions[i], "android.permission.WRITE_CALENDAR")) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            // Updates the linked event while it still exists, otherwise adds a new
                            // one as code 113 does; the event spans one hour from alarmTime and
                            // its title combines the contact name with the current trimmed
                            // content.
                            if (NoteUtil.noteExists(this, eventId)) {
                                NoteUtil.updateCalendarEvent(this, alarmTime, alarmTime + 60 * 60 * 1000,
                                        getString(R.string.cc_base_1_4_note_to_remind, contactInfo.getName(), AppUtils.getTrimmedText(contentText)), eventId);
                            } else {
                                // Adding an event also needs READ_CALENDAR; without it a rationale
                                // is shown and READ_CALENDAR is requested under code 123.
                                if (androidx.core.content.ContextCompat.checkSelfPermission(AddToDoActivity.this, "android.permission.READ_CALENDAR") == PackageManager.PERMISSION_GRANTED) {
                                    NoteUtil.addCalendarEvent(this, alarmTime, alarmTime + 60 * 60 * 1000,
                                            getString(R.string.cc_base_1_4_note_to_remind, contactInfo.getName(), AppUtils.getTrimmedText(contentText)), noteId);
                                } else {
                                    PermissionRequester.showPermissionRationale("android.permission.READ_CALENDAR", AddToDoActivity.this);
                                    androidx.core.app.ActivityCompat.requestPermissions(AddToDoActivity.this, new String[]{"android.permission.READ_CALENDAR"},
                                            123);
                                    readPending = true;
                                }
                            }
                        }
                    }
                }
                // finish runs on every outcome, including denial, except while a READ_CALENDAR
                // request is pending.
                if (!readPending) {
                    finish();
                }
                break;
            // Note without a calendar event: a granted WRITE_CALENDAR leads either to adding the
            // event directly or, lacking READ_CALENDAR, to the code 123 request.
            case 113:
                for (int i = 0; i < permissions.length; i++) {
                    if (TextUtils.equals(permissions[i], "android.permission.WRITE_CALENDAR")) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            if (androidx.core.content.ContextCompat.checkSelfPermission(AddToDoActivity.this, "android.permission.READ_CALENDAR") == PackageManager.PERMISSION_GRANTED) {
                                NoteUtil.addCalendarEvent(this, alarmTime, alarmTime + 60 * 60 * 1000,
                                        getString(R.string.cc_base_1_4_note_to_remind, contactInfo.getName(), AppUtils.getTrimmedText(contentText)), noteId);
                            } else {
                                PermissionRequester.showPermissionRationale("android.permission.READ_CALENDAR", AddToDoActivity.this);
                                androidx.core.app.ActivityCompat.requestPermissions(AddToDoActivity.this, new String[]{"android.permission.READ_CALENDAR"},
                                        123);
                                readPending = true;
                            }
                        }
                    }
                }
                if (!readPending) {
                    finish();
                }
                break;
            // Code 123 adds the pending event once READ_CALENDAR is granted, then reaches the superclass.
            case 123:
                // Only the READ_CALENDAR entry is checked, and the screen finishes whether or not
                // it was granted.
                for (int i = 0; i < permissions.length; i++) {
                    if (TextUtils.equals(permissions[i], "android.permission.READ_CALENDAR")
                            && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        NoteUtil.addCalendarEvent(this, alarmTime, alarmTime + 60 * 60 * 1000,
                                getString(R.string.cc_base_1_4_note_to_remind, contactInfo.getName(), AppUtils.getTrimmedText(contentText)), noteId);
                    }
                }
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                finish();
                break;
            default:
                // Other codes go straight to the superclass and leave the screen open.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a page view on every resume, not only after creation.
        LogAgent.pageView("AddReminder", null);
    }
}
