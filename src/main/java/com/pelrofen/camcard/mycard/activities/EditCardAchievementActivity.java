/*
 * Edits one achievement entry on the user's own card. onCreate loads an existing row from the
 * local contacts-data provider when the intent carries a positive row id, fills the form and keeps
 * the loaded values as a baseline. hasChanges compares the form with that baseline so that back
 * and home can ask before leaving. save validates the form and starts SaveAchievementTask, which
 * calls the card service first and writes the same data into the local provider only when the
 * service returns 0, then finishes the activity. The begin and end date pickers bound each other,
 * so a begin date cannot come after the end date.
 */
package com.pelrofen.camcard.mycard.activities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardinfo.views.VisibleFieldDatePicker;
import com.pelrofen.camcard.channel.CardServiceApi;
import com.pelrofen.camcard.data.ECardAchievement;
import com.pelrofen.camcard.data.ECardEditResult;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.util.PermissionRequester;

import ui.progress.ProgressDialog2;
import app.util.AppUtils;

import java.util.Calendar;

public class EditCardAchievementActivity extends ActionBarActivity implements OnClickListener
{

    /**
     * The same three flags are passed to setFieldVisibility for both date pickers, so the first
     * two picker fields stay visible and the third is hidden.
     */
    private final int[] visibilityFlags = new int[] { View.VISIBLE, View.VISIBLE,
        View.GONE };

    private EditText titleEdit = null;

    private EditText linkEdit = null;

    private EditText descriptionEdit = null;

    TextView beginTimeView = null;

    TextView endTimeView = null;

    /**
     * Provider row being edited. It stays -1 for a new entry, and only a value above zero makes
     * onCreate load data; update and delete build their _id selection from it.
     */
    private long rowId = -1;

    /**
     * Server-side id read from DATA1 of the loaded row. When it is null or empty, save sends
     * action type 1 (add); otherwise it sends 2.
     */
    String uniqueId = null;

    /**
     * Baseline values from the loaded row, compared by hasChanges. They stay null for a new entry.
     */
    String savedName = null;

    String savedLink = null;

    String savedDescription = null;

    /**
     * Loaded begin and end dates. They are kept as empty strings when absent, so date comparisons
     * never see null.
     */
    String savedBeginTime = "";

    String savedEndTime = "";

    /**
     * Current raw date strings. onClick uses them to seed and bound the pickers, and save sends
     * them rather than the formatted text in the views.
     */
    String beginTime = "";

    String endTime = "";

    /**
     * Returns true when any trimmed text field differs from its baseline under Util.isEqual, or
     * when either date differs under CloudUtil.isSameDate. A trailing space added to an unchanged
     * title reports no change, because the text is trimmed before the comparison.
     */
    private boolean hasChanges()
    {
        return !Util.isEqual(savedName, titleEdit.getText().toString().trim())
                || !Util.isEqual(savedLink, linkEdit.getText().toString().trim())
                || !Util.isEqual(savedDescription, descriptionEdit.getText()
                        .toString().trim())
                || !CloudUtil.isSameDate(savedBeginTime, beginTime, true, true, false)
                || !CloudUtil.isSameDate(savedEndTime, endTime, true, true, false);
    }

    /**
     * Runs the server save off the main thread while a progress dialog is shown. save creates a
     * new instance for each attempt.
     */
    class SaveAchievementTask extends AsyncTask
    {

        private int actionType = 0;

        private ECardAchievement achievement = null;

        private ProgressDialog2 progressDialog = null;

        private Context context = null;

        public SaveAchievementTask(Context ctx, int actionType,
                ECardAchievement achievement)
        {
            this.actionType = actionType;
            this.achievement = achievement;
            this.context = ctx;

            // The dialog is built in the constructor, which save calls on the main thread, so that
            // onPreExecute can show it.
            progressDialog = new ProgressDialog2(ctx);
        }

        @Override
        protected Object doInBackground(Object... params)
        {
            // Blocking server call. The local provider is touched only when ret is 0, so a
            // rejected request leaves the local row as it was.
            ECardEditResult ret = CardServiceApi.saveAchievement(actionType,
                    achievement);

            if (ret.ret == 0)
            {
                final Uri rawDataUri = ProviderSyncHelper.ContactsDataColumns.CONTENT_URI;
                // Targets the edited row by id; for example, rowId 42 gives the selection _id=42.
                // Inserts do not use it.
                final String selectionDataId = AppUtils.newBuilderOf("_id=").append(rowId).toString();

                // 3: delete, 1: add, otherwise update
                if (actionType == 3)
                {
                    final ContentResolver resolver = context.getContentResolver();
                    resolver.delete(rawDataUri, selectionDataId, null);

                }
                else
                {
                    // Insert and update write the same five columns: DATA3 name, DATA4 link, DATA5
                    // description, and DATA6 and DATA7 the raw start and end times. These are the
                    // columns onCreate reads back.
                    final ContentValues values = new ContentValues();
                    values.put(ContactsContract.Data.DATA3, achievement.name);
                    values.put(ContactsContract.Data.DATA4, achievement.link);
                    values.put(ContactsContract.Data.DATA5, achievement.description);
                    values.put(ContactsContract.Data.DATA6, achievement.start_time);
                    values.put(ContactsContract.Data.DATA7, achievement.end_time);
                    if (actionType == 1)
                    {
                        // The id returned by the server goes into DATA1, so a later edit of this
                        // row loads it as uniqueId and saves with action type 2. The contact id
                        // ties the row to the user's own card.
                        values.put(ContactsContract.Data.DATA1, ret.unique_id);
                        values.put(ContactsContract.Data.CONTACT_ID, Util.getMyCardId(context));
                        values.put("content_mimetype", 26);
                        final ContentResolver resolver = context.getContentResolver();
                        resolver.insert(rawDataUri, values);
                    }
                    else
                    {
                        final ContentResolver resolver = context.getContentResolver();
                        resolver.update(rawDataUri, values, selectionDataId, null);
                    }
                }

            }

            return ret;
        }

        @Override
        protected void onPostExecute(Object result)
        {
            // The cast holds because doInBackground returns the ECardEditResult in every case.
            ECardEditResult ret = (ECardEditResult)result;
            try
            {
                // Any exception from dismiss is only printed, so the result is still handled
                // below.
                progressDialog.dismiss();
            }catch(Exception e)
            {
                e.printStackTrace();
            }

            if (ret.ret == 0)
            {
                // The activity closes only on success, so after a failure the user's input stays
                // on screen for another try.
                finish();
            }
            else
            {
                // Network availability is checked at this moment to choose between the
                // connectivity toast and the generic submit-failed toast.
                if(!Util.isNetworkAvailable(context))
                {
                    Toast.makeText(context, R.string.c_global_toast_network_error,
                            Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(context, R.string.cc_632_submit_failed,
                            Toast.LENGTH_SHORT).show();
                }
            }

        }

        @Override
        protected void onPreExecute()
        {
            progressDialog.show();
        }

    }

    /**
     * Only validates the form and starts the task. Both server and local writes happen in
     * SaveAchievementTask.
     */
    final void save()
    {
        StringBuilder message = new StringBuilder();
        String title = titleEdit.getText().toString();
        String link = linkEdit.getText().toString();
        String description = this.descriptionEdit.getText().toString();

        // Title and description are required. Labels of missing fields are joined with a comma and
        // space, so both missing gives the title label, a comma, then the description label,
        // inserted into the toast_tip_must text.
        if (TextUtils.isEmpty(title))
        {
            message.append(getString(R.string.cc_ecard_11_ach_title));
        }

        if (TextUtils.isEmpty(description))
        {
            if (message.length() > 0)
            {
                message.append(", ");
            }
            message.append(getString(R.string.cc_ecard_11_description));
        }

        if (message.length() > 0)
        {
            AppUtils.showFormattedToast(this,
                    R.string.toast_tip_must,
                    new Object[]
                    { message.toString() }, this, Toast.LENGTH_SHORT);
            return;
        }

        // An entry without a server id has never been saved, so it is added (1); otherwise it is
        // updated (2).
        int actionType = TextUtils.isEmpty(uniqueId) ? 1 : 2;

        // The dates are the raw beginTime and endTime strings, not the formatted text shown in the
        // views.
        ECardAchievement achievement = new ECardAchievement(uniqueId, title, link, description, beginTime, endTime);

        SaveAchievementTask task = new SaveAchievementTask(this, actionType,
                achievement);
        task.execute();
    }

    /**
     * Called only when hasChanges is true. The save button gets an AchievementConfirmListener and
     * the single other button a FinishAchievementListener, both bound to this activity.
     */
    private void confirmDiscard()
    {
        androidx.appcompat.app.AlertDialog.Builder builder = AppUtils.createAlertBuilderWithMessage(this,
                R.string.a_dialog_title_error,
                R.string.c_content_changed_save_or_not);

        builder.setPositiveButton(R.string.button_save, new AchievementConfirmListener(this));

        AppUtils.showDialogSingleButton(builder,
                R.string.cancle_button, new FinishAchievementListener(this));

    }

    @Override
    public void onBackPressed()
    {
        // Without changes, the default back handling closes the screen at once.
        if (hasChanges())
        {
            confirmDiscard();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.tv_begin_time)
        {
            // The picker opens on the stored begin date, or on today when none is set.
            Calendar c = Calendar.getInstance();

            if (TextUtils.isEmpty(beginTime))
            {
                c.setTimeInMillis(System.currentTimeMillis());
            }
            else
            {
                c.setTimeInMillis(CloudUtil.parseTimeMillis(beginTime));
            }

            VisibleFieldDatePicker datePicker = new VisibleFieldDatePicker(this,
                    3, new AchievementDateListener(this),
                    c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH));
            datePicker
                    .setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.c_btn_capture_cancel), new AchievementCancelListener(this));
            datePicker
                    .setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.c_msg_logout_clean_data), new ClearDateListener2(this));

            // The begin date is capped at the end date when one exists. Otherwise the cap is the
            // same day of the month in December of the current year; day 15 of the current month
            // gives 15 December.
            if (!TextUtils.isEmpty(endTime))
            {
                datePicker.getDatePicker().setMaxDate(CloudUtil.parseTimeMillis(endTime));
            }
            else
            {
                Calendar c1 = Calendar.getInstance();
                c1.set(Calendar.MONTH, Calendar.DECEMBER);
                datePicker.getDatePicker().setMaxDate(c1.getTimeInMillis());
            }
            datePicker.setFieldVisibility(datePicker, visibilityFlags);
        }
        else if (id == R.id.tv_end_time)
        {
            // The picker opens on the stored end date, or on today when none is set.
            Calendar c = Calendar.getInstance();

            if (TextUtils.isEmpty(endTime))
            {
                c.setTimeInMillis(System.currentTimeMillis());
            }
            else
            {
                c.setTimeInMillis(CloudUtil.parseTimeMillis(endTime));
            }

            VisibleFieldDatePicker datePicker = new VisibleFieldDatePicker(this,
                    3, new EndDateListener(this),
                    c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH));
            datePicker
                    .setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.c_btn_capture_cancel), new AchievementCancelDialogListener(this));
            datePicker
                    .setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.c_msg_logout_clean_data), new ClearEndDateListener(this));

            // The end date cannot precede the begin date. Its upper cap is the current day of the
            // month in December of this year, whether or not a begin date is set.
            if (!TextUtils.isEmpty(beginTime))
            {
                datePicker.getDatePicker().setMinDate(CloudUtil.parseTimeMillis(beginTime));
            }

            Calendar c1 = Calendar.getInstance();
            c1.set(Calendar.MONTH, Calendar.DECEMBER);
            datePicker.getDatePicker().setMaxDate(c1.getTimeInMillis());
            datePicker.setFieldVisibility(datePicker, visibilityFlags);
        }
        else if (id == R.id.btn_delete_ach)
        {
            // Delete asks for confirmation first. The OK button is wired to a
            // SaveAchievementListener and cancel to a NoopDialogListener.
            androidx.appcompat.app.AlertDialog.Builder builder = AppUtils.createAlertBuilderWithMessage(EditCardAchievementActivity.this,
                    R.string.dlg_title,
                    R.string.cc_670_msg_delete);
            builder.setNegativeButton(R.string.cancle_button, new NoopDialogListener(this));

            AppUtils.showDialogPositive(builder, R.string.ok_button, new SaveAchievementListener(this));
        }else if(id == R.id.tv_description_title){
            // Tapping the description label moves focus to the description field and opens the
            // keyboard.
            descriptionEdit.requestFocus();
            PermissionRequester.showKeyboard(this,
                    descriptionEdit);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_edit_card_achievement);

        findViewById(R.id.tv_description_title).setOnClickListener(this);

        titleEdit = (EditText)findViewById(R.id.edt_title);
        linkEdit = (EditText)findViewById(R.id.edt_link);
        descriptionEdit = (EditText)findViewById(R.id.edt_description);
        beginTimeView = (TextView)findViewById(R.id.tv_begin_time);
        endTimeView = (TextView)findViewById(R.id.tv_end_time);
        beginTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);

        Intent intent = getIntent();
        // The row id comes from the launching intent. Without the extra it stays -1, and the
        // screen acts as a new entry with the delete button hidden.
        rowId = intent.getLongExtra("EXTRA_ROW_ID", -1);
        if (rowId > 0)
        {
            final Uri rawDataUri = ProviderSyncHelper.ContactsDataColumns.CONTENT_URI;
            final String selectionDataId = AppUtils.newBuilderOf("_id=").append(rowId).toString();
            // Loads the single row by _id with all columns, and reads each value by column name.
            final Cursor cursor = getContentResolver()
                    .query(rawDataUri, null, selectionDataId, null, null);
            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    savedName = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA3));
                    savedLink = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA4));
                    savedDescription = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA5));

                    String strStartTime = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.Data.DATA6));

                    // Missing dates become empty strings, so baseline and current values compare
                    // alike and the pickers fall back to today.
                    if (TextUtils.isEmpty(strStartTime))
                    {
                        beginTimeView.setText("");
                        strStartTime = "";
                    }
                    else
                    {
                        // The view shows the date through CloudUtil.formatDate, while the raw
                        // string is what the date fields keep.
                        beginTimeView.setText(CloudUtil.formatDate(strStartTime, 1));
                    }

                    String strEndTime = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.Data.DATA7));
                    if (TextUtils.isEmpty(strEndTime))
                    {
                        endTimeView.setText("");
                        strEndTime = "";
                    }
                    else
                    {
                        endTimeView.setText(CloudUtil.formatDate(strEndTime, 1));
                    }

                    // Baseline and current dates start equal, so an untouched form reports no date
                    // change.
                    savedBeginTime = strStartTime;
                    beginTime = strStartTime;
                    savedEndTime = strEndTime;
                    endTime = strEndTime;

                    uniqueId = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.Data.DATA1));

                    fillEditText(titleEdit, savedName);
                    fillEditText(linkEdit, savedLink);
                    fillEditText(this.descriptionEdit, savedDescription);
                }

                // The cursor is closed whether or not a row was found.
                cursor.close();
            }

            // Delete is offered only when an existing row is being edited.
            View deleteBtn = findViewById(R.id.btn_delete_ach);
            deleteBtn.setVisibility(View.VISIBLE);
            deleteBtn.setOnClickListener(this);
        }
        else
        {
            findViewById(R.id.btn_delete_ach).setVisibility(View.GONE);
        }

        // Focus and the keyboard go to the title when it is empty. That covers every new entry and
        // any loaded row without a title.
        String tempTitle = titleEdit.getText().toString();

        if (TextUtils.isEmpty(tempTitle))
        {

            titleEdit.requestFocus();
            PermissionRequester.showKeyboard(this, titleEdit);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // When there are unsaved changes, Home shows the discard dialog and consumes the event.
        // Without changes, it falls through to the default handling.
        int itemId = item.getItemId();
        if (itemId == android.R.id.home)
        {
            if (hasChanges())
            {
                confirmDiscard();
                return true;
            }
        }
        else if (itemId == R.id.menu_save)
        {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Empty text is skipped, so the field keeps its layout default. Otherwise the cursor is placed
     * after the last character.
     */
    private void fillEditText(EditText editText, String text)
    {
        if (!TextUtils.isEmpty(text))
        {
            editText.setText(text);
            editText.setSelection(text.length());
        }
    }

}
