/*
 * Edits one employment entry on the user's own card: company, department, job title, description,
 * employed and departure dates, and an in-job flag. onCreate loads an existing row from the local
 * contacts-data provider by the intent's row id, fills the form and keeps baseline values for
 * hasChanges. save checks the required fields and the date rules, then SaveCompanyTask calls the
 * card service. Only when the service returns 0 does the task flag the own contact as updated,
 * refresh the recognition state, mirror the entry into the provider and finish the activity. The
 * in-job checkbox and the two date pickers share employedDate and departureDate: a checked box
 * clears the departure date at save time, and each picker bounds the other.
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
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardinfo.views.VisibleFieldDatePicker;
import com.pelrofen.camcard.channel.CardServiceApi;
import com.pelrofen.camcard.data.ECardCompanyInfo;
import com.pelrofen.camcard.data.ECardEditResult;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.camcard.mycard.CompanyAutoCompleteAdapter;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.tsapp.sync.ECardSyncHelper;
import com.pelrofen.util.PermissionRequester;

import app.cloud.AppConfig;
import ui.progress.ProgressDialog2;
import app.util.AppUtils;

import java.util.Calendar;

public class EditCardCompanyActivity extends ActionBarActivity implements OnClickListener
{

    /**
     * Suggestion adapter for company names. It is built on every start but attached to companyEdit
     * only outside the international version.
     */
    private CompanyAutoCompleteAdapter companyAdapter;

    private AutoCompleteTextView companyEdit;

    private EditText departmentEdit = null;

    private EditText titleEdit = null;

    private EditText descriptionEdit = null;

    TextView employedDateView = null;

    TextView departureDateView = null;

    CheckBox inJobCheck = null;

    /**
     * Provider row being edited. It stays -1 for a new entry, and only a value above zero loads
     * data and shows the delete button; update and delete build their _id selection from it.
     */
    private long rowId = -1;

    /**
     * Server-side id read from DATA8. When it is null or empty, save adds (1); otherwise it
     * updates (2).
     */
    String uniqueId = null;

    /**
     * Baseline text values from the loaded row for hasChanges. They stay null for a new entry.
     */
    String savedCompany = null;

    String savedDepartment = null;

    String savedTitle = null;

    /**
     * Loaded dates, kept as empty strings when absent. savedDepartureDate is also cleared when the
     * row is marked in-job.
     */
    String savedEmployedDate = "";

    String savedDepartureDate = "";

    /**
     * Working dates sent by save and used to seed and bound the pickers. save clears departureDate
     * itself when the box is checked.
     */
    String employedDate = "";

    String departureDate = "";

    /**
     * Server company id read from DATA9 and passed to ECardCompanyInfo as is. It stays null for a
     * new entry.
     */
    String companyId = null;

    /**
     * Description as loaded from DATA15. It also serves as the hasChanges baseline for the
     * description field, and nothing else in the shown code updates it.
     */
    String description = null;

    // 1: still working here, 2: left
    int active = 2;

    /**
     * Hidden unless the loaded company equals alarmKey and the credit-info check in onCreate
     * returns 1 in its second entry.
     */
    private LinearLayout alarmView;
    private String alarmKey;

    /**
     * Besides text and dates, a change of the checkbox counts. With active 1, an unchecked box is
     * a change; with active 2, a checked box is.
     */
    private boolean hasChanges()
    {
        return !Util.isEqual(savedCompany, companyEdit.getText().toString().trim())
                || !Util.isEqual(savedDepartment, departmentEdit.getText().toString().trim())
                || !Util.isEqual(savedTitle, titleEdit.getText().toString().trim())
                || !Util.isEqual(description, descriptionEdit.getText().toString().trim())
                || !CloudUtil.isSameDate(employedDate, savedEmployedDate, true, true, false)
                || !CloudUtil.isSameDate(departureDate, savedDepartureDate, true, true, false)
                || (active == 1 ? !inJobCheck.isChecked() : inJobCheck
                        .isChecked());
    }

    /**
     * Runs the server save off the main thread behind a progress dialog. save creates a new
     * instance for each attempt.
     */
    class SaveCompanyTask extends AsyncTask
    {

        private int actionType = 0;

        private ECardCompanyInfo info = null;

        private ProgressDialog2 progressDialog = null;

        private Context context = null;

        public SaveCompanyTask(Context ctx, int actionType,
                ECardCompanyInfo info)
        {
            this.actionType = actionType;
            this.info = info;
            this.context = ctx;

            // The dialog is built in the constructor, which save calls on the main thread, so that
            // onPreExecute can show it.
            progressDialog = new ProgressDialog2(ctx);
        }

        @Override
        protected Object doInBackground(Object... params)
        {
            // Blocking server call. Every step below runs only when ret is 0, so a rejected
            // request leaves local data and notifications untouched.
            ECardEditResult ret = CardServiceApi.saveCompanyInfo(actionType, info);

            if (ret.ret == 0)
            {
                // The own contact is flagged as updated and the recognition state refreshed before
                // the local row is written.
                Util.notifyContactUpdated(context, Util.getMyCardId(context));
                CloudUtil.updateRecognizeState(context);

                final Uri rawDataUri = ProviderSyncHelper.ContactsDataColumns.CONTENT_URI;
                // Targets the edited row by id; for example, rowId 42 gives _id=42. Inserts do not
                // use it.
                final String selectionDataId = AppUtils.newBuilderOf("_id=").append(rowId).toString();

                // 3: delete, 1: add, otherwise update
                if (actionType == 3)
                {
                    final ContentResolver resolver = context.getContentResolver();
                    resolver.delete(rawDataUri, selectionDataId, null);

                }
                else
                {
                    // Insert and update write the same columns. DATA9 takes the company id
                    // returned by the server, and onCreate later reads it back as companyId. DATA1
                    // takes the combined text from getFormatedCompany, and data16 takes the active
                    // flag.
                    final ContentValues values = new ContentValues();
                    values.put(ContactsContract.Data.DATA6, info.company);
                    values.put(ContactsContract.Data.DATA5, info.department);
                    values.put(ContactsContract.Data.DATA4, info.title);
                    values.put(ContactsContract.Data.DATA15, info.description);
                    values.put("data16", info.active);
                    values.put(ContactsContract.Data.DATA13, info.start_time);
                    values.put(ContactsContract.Data.DATA14, info.end_time);
                    values.put(ContactsContract.Data.DATA9, ret.company_id);
                    values.put(ContactsContract.Data.DATA1, info.getFormatedCompany());
                    if (actionType == 1)
                    {
                        // The server id goes into DATA8, which onCreate reads back as uniqueId, so
                        // a later save of this row becomes an update. The contact id ties the row
                        // to the user's own card.
                        values.put(ContactsContract.Data.DATA8, ret.unique_id);
                        values.put(ContactsContract.Data.CONTACT_ID, Util.getMyCardId(context));
                        values.put("content_mimetype", 4);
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
                // The activity closes only on success, so after a failure the input stays for
                // another try.
                finish();
            }
            else
            {
                // Network availability at this moment chooses between the connectivity toast and
                // the generic submit-failed toast.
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
     * Validates the form and starts SaveCompanyTask. All writes happen in the task.
     */
    final void save()
    {
        StringBuilder message = new StringBuilder();
        String company = companyEdit.getText().toString();
        String department = departmentEdit.getText().toString();
        String title = titleEdit.getText().toString();
        // This local active comes from the checkbox and shadows the field, so the field keeps the
        // loaded baseline that hasChanges uses.
        int active = inJobCheck.isChecked() ? 1 : 2;
        String description = this.descriptionEdit.getText().toString();

        // Company and job title are required. Labels of missing fields are joined with a comma and
        // space.
        if (TextUtils.isEmpty(company))
        {
            message.append(getString(R.string.company));
        }

        if (TextUtils.isEmpty(title))
        {
            if (message.length() > 0)
            {
                message.append(", ");
            }
            message.append(getString(R.string.jobtitle));
        }

        // An in-job entry never keeps a departure date. This clears the field itself, not just the
        // value sent, so the cleared value stays even if validation then fails.
        if (inJobCheck.isChecked())
        {
            departureDate = "";
        }

        // Dates are checked only when the box is checked or some date is set. With the box
        // unchecked, an employed date set and no departure date, only the departure-date label is
        // added. With the box unchecked and both dates empty, no date is required.
        if (inJobCheck.isChecked() || !TextUtils.isEmpty(employedDate) || !TextUtils
                .isEmpty(departureDate))
        {

            if (TextUtils.isEmpty(employedDate))
            {
                if (message.length() > 0)
                {
                    message.append(", ");
                }
                message.append(getString(R.string.cc_ecard_11_employed_date));
            }

            // A departure date is required only when the box is unchecked.
            if (!inJobCheck.isChecked() && TextUtils.isEmpty(departureDate))
            {
                if (message.length() > 0)
                {
                    message.append(", ");
                }
                message.append(getString(R.string.cc_ecard_11_departure_date));
            }
        }

        // Any missing field shows one toast listing all missing labels, and nothing is sent.
        if (message.length() > 0)
        {
            AppUtils.showFormattedToast(this, R.string.toast_tip_must,
                    new Object[]
                    { message.toString() }, this, Toast.LENGTH_SHORT);
            return;
        }

        // An entry without a server id has never been saved, so it is added (1); otherwise it is
        // updated (2).
        int actionType = TextUtils.isEmpty(uniqueId) ? 1 : 2;

        ECardCompanyInfo info = new ECardCompanyInfo(uniqueId, companyId, company, department, title,
                description, active, employedDate, departureDate);

        SaveCompanyTask task = new SaveCompanyTask(this, actionType, info);
        task.execute();
    }

    /**
     * Called only when hasChanges is true. Cancel gets a FinishCompanyListener and the save button
     * a CompanyConfirmListener, both bound to this activity.
     */
    private void confirmDiscard()
    {
        androidx.appcompat.app.AlertDialog.Builder builder = AppUtils.createAlertBuilderWithMessage(this,
                R.string.a_dialog_title_error,
                R.string.c_content_changed_save_or_not);

        builder.setNegativeButton(R.string.cancle_button, new FinishCompanyListener(this));

        AppUtils.showDialogPositive(builder, R.string.button_save, new CompanyConfirmListener(this));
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
        if (id == R.id.tv_employed_date)
        {
            // The picker opens on the stored employed date, or on today when none is set.
            Calendar c = Calendar.getInstance();

            if (TextUtils.isEmpty(employedDate))
            {
                c.setTimeInMillis(System.currentTimeMillis());
            }
            else
            {
                c.setTimeInMillis(CloudUtil.parseTimeMillis(employedDate));
            }

            VisibleFieldDatePicker datePicker = new VisibleFieldDatePicker(this,
                    3, new CompanyDateListener(this),
                    c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH));
            datePicker
                    .setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.c_btn_capture_cancel), new EditCardCompanyCancelListener(this));
            datePicker
                    .setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.c_msg_logout_clean_data), new EditCardCompanyClearListener(this));
            
            // The employed date is capped at the departure date when one exists. Otherwise the cap
            // is the same day of the month in December of the current year; day 15 of the current
            // month gives 15 December.
            if (!TextUtils.isEmpty(departureDate))
            {
                datePicker.getDatePicker().setMaxDate(CloudUtil.parseTimeMillis(departureDate));
            }
            else
            {
                Calendar c1 = Calendar.getInstance();
                c1.set(Calendar.MONTH, Calendar.DECEMBER);
                datePicker.getDatePicker().setMaxDate(c1.getTimeInMillis());
            
            }
            datePicker.setFieldVisibility(datePicker, visibilityFlags);
        }
        else if (id == R.id.tv_departure_date)
        {
            // The picker opens on the stored departure date, or on today when none is set.
            Calendar c = Calendar.getInstance();

            if (TextUtils.isEmpty(departureDate))
            {
                c.setTimeInMillis(System.currentTimeMillis());
            }
            else
            {
                c.setTimeInMillis(CloudUtil.parseTimeMillis(departureDate));
            }

            VisibleFieldDatePicker datePicker = new VisibleFieldDatePicker(this,
                    3, new EditCardCompanyDateListener(this),
                    c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH));
            // The cancel button here uses the cancle_button label, while the employed-date picker
            // uses c_btn_capture_cancel. Both use an EditCardCompanyCancelListener.
            datePicker.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancle_button), new EditCardCompanyCancelListener(this));
            datePicker
                    .setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.c_msg_logout_clean_data), new ClearCompanyListener(this));

            // The departure date cannot precede the employed date.
            if (!TextUtils.isEmpty(employedDate))
            {
                datePicker.getDatePicker().setMinDate(CloudUtil.parseTimeMillis(employedDate));
            }

            // The departure cap is the current day of the month in December of this year, whether
            // or not an employed date is set.
            Calendar c1 = Calendar.getInstance();
            c1.set(Calendar.MONTH, Calendar.DECEMBER);
            datePicker.getDatePicker().setMaxDate(c1.getTimeInMillis());
            datePicker.setFieldVisibility(datePicker, visibilityFlags);
        }
        else if (id == R.id.btn_delete_company)
        {
            // Delete asks for confirmation first. OK is wired to a SaveCompanyListener and cancel
            // to an EmptyCompanyClickListener.
            androidx.appcompat.app.AlertDialog.Builder builder = AppUtils.createAlertBuilderWithMessage(EditCardCompanyActivity.this,
                    R.string.dlg_title,
                    R.string.cc_670_msg_delete);
            builder.setNegativeButton(R.string.cancle_button,
                    new EmptyCompanyClickListener(this));

            AppUtils.showDialogPositive(builder, R.string.ok_button, new SaveCompanyListener(this));

        }else if(id == R.id.tv_description_title){
            // Tapping the description label moves focus to the description field and opens the
            // keyboard.
            descriptionEdit.requestFocus();
            PermissionRequester.showKeyboard(this,
                    descriptionEdit);
        }
    }

    /**
     * The same three flags are passed to setFieldVisibility for both date pickers, keeping the
     * first two fields visible and hiding the third.
     */
    private final int[] visibilityFlags = new int[] { View.VISIBLE, View.VISIBLE,
        View.GONE };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_edit_card_company);

        findViewById(R.id.tv_description_title).setOnClickListener(this);

        companyEdit = (AutoCompleteTextView)findViewById(R.id.actv_company);
        // The adapter is tied to companyEdit under the key "company". It is created even when it
        // is then left unattached.
        companyAdapter = new CompanyAutoCompleteAdapter(this, "company", companyEdit);
        if (AppConfig.getInstance().isInternationalVersion()) {
            companyEdit.setAdapter(null);
        } else {
            companyEdit.setAdapter(companyAdapter);
        }

        departmentEdit = (EditText)findViewById(R.id.edt_department);
        titleEdit = (EditText)findViewById(R.id.edt_title);
        descriptionEdit = (EditText)findViewById(R.id.edt_description);
        employedDateView = (TextView)findViewById(R.id.tv_employed_date);
        departureDateView = (TextView)findViewById(R.id.tv_departure_date);
        inJobCheck = (CheckBox)findViewById(R.id.cb_in_job);

        alarmView = (LinearLayout)findViewById(R.id.tv_company_modify_alarm);
        // Primary company name of the own card. A match with the loaded company decides whether
        // the alarm view can appear.
        alarmKey = ECardSyncHelper.getPrimaryCompanyName(this, Util.getMyCardId(this));

        inJobCheck.setOnCheckedChangeListener(new CompanyCheckedListener(this));
        employedDateView.setOnClickListener(this);
        departureDateView.setOnClickListener(this);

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
                    savedCompany = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA6));
                    savedDepartment = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA5));
                    savedTitle = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA4));

                    String strEmployedDate = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.Data.DATA13));

                    // Missing dates become empty strings, so baseline and current values compare
                    // alike and the pickers fall back to today.
                    if (TextUtils.isEmpty(strEmployedDate))
                    {
                        employedDateView.setText("");
                        strEmployedDate = "";
                    }
                    else
                    {
                        employedDateView.setText(CloudUtil
                                .formatDate(strEmployedDate, 1));
                    }

                    String strDepartureDate = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.Data.DATA14));
                    if (TextUtils.isEmpty(strDepartureDate))
                    {
                        departureDateView.setText("");
                        strDepartureDate = "";
                    }
                    else
                    {
                        departureDateView.setText(CloudUtil
                                .formatDate(strDepartureDate, 1));
                    }

                    // Baseline and current dates start equal, so an untouched form reports no date
                    // change.
                    savedEmployedDate = strEmployedDate;
                    employedDate = strEmployedDate;
                    departureDate = strDepartureDate;
                    savedDepartureDate = strDepartureDate;

                    companyId = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.Data.DATA9));
                    description = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.Data.DATA15));
                    
                    // The active flag is read from data16. Any value other than 1 is treated as 2
                    // further down.
                    active = cursor.getInt(cursor
                            .getColumnIndex("data16"));

                    uniqueId = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.Data.DATA8));

                    // The alarm view is shown only for a non-empty saved company equal to the
                    // primary company name, and only when the second entry of the credit info is
                    // 1.
                    if (!TextUtils.isEmpty(savedCompany) &&
                            TextUtils.equals(savedCompany, alarmKey)) {
                        int[] status = ECardSyncHelper.getCreditInfo(
                                this, Util.getMyCardId(this));
                        if (status[1] == 1)
                            alarmView.setVisibility(View.VISIBLE);
                    }
                    fillEditText(companyEdit, savedCompany);
                    fillEditText(departmentEdit, savedDepartment);
                    fillEditText(titleEdit, savedTitle);
                    fillEditText(descriptionEdit, description);

                    // For an in-job row the box is checked and the departure view gets a single
                    // space. Both departure values are cleared, so hasChanges and save see no
                    // departure date.
                    if (active == 1)
                    {
                        inJobCheck.setChecked(true);
                        departureDateView.setText(" ");
                        savedDepartureDate = "";
                        departureDate = "";
                    }
                    else
                    {
                        // Any stored value other than 1 is normalised to 2, so the hasChanges
                        // checkbox comparison has only two cases.
                        active = 2;
                        inJobCheck.setChecked(false);
                    }
                }

                // The cursor is closed whether or not a row was found.
                cursor.close();
            }

            // Delete is offered only when an existing row is being edited.
            View deleteBtn = findViewById(R.id.btn_delete_company);
            deleteBtn.setVisibility(View.VISIBLE);
            deleteBtn.setOnClickListener(this);
        }
        else
        {
            findViewById(R.id.btn_delete_company).setVisibility(View.GONE);
        }

        // Focus and the keyboard go to the company field when it is empty. That covers every new
        // entry.
        String tempCompany = companyEdit.getText().toString();

        if (TextUtils.isEmpty(tempCompany))
        {
            companyEdit.requestFocus();
            PermissionRequester.showKeyboard(this, companyEdit);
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
        int itemId = item.getItemId();
        // When there are unsaved changes, Home shows the discard dialog and consumes the event.
        // Without changes, it falls through to the default handling.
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

    /**
     * Empty text is skipped, so the field keeps its layout default. Otherwise the cursor is placed
     * at the end of the text now in the field.
     */
    private void fillEditText(EditText editText, String text)
    {
        if (!TextUtils.isEmpty(text))
        {
            editText.setText(text);
            editText.setSelection(editText.getText().length());
        }
    }

}
