/*
 * Lets the user add, edit or delete one education entry (school, major, degree, entrance and
 * graduation dates) on their own card. onCreate loads an existing row from the contacts-data
 * provider into two sets of fields: a snapshot of the originals and the working values that the
 * date pickers and degree list change. hasUnsavedChanges compares the two sets, so back and home
 * can offer to save before leaving. Saving checks the required fields, picks add or edit from
 * serverId and runs SaveEducationTask. That task calls the card service first and mirrors the
 * change into the local provider only when the service returns ret 0.
 */
package com.pelrofen.camcard.mycard.activities;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import app.util.AppUtils;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardinfo.views.VisibleFieldDatePicker;
import com.pelrofen.camcard.channel.CardServiceApi;
import com.pelrofen.camcard.data.ECardEditResult;
import com.pelrofen.camcard.data.ECardEducationInfo;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.camcard.mycard.CompanyAutoCompleteAdapter;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import ui.progress.ProgressDialog2;
import com.pelrofen.util.PermissionRequester;

import java.util.Calendar;

public class EditCardEducationActivity extends ActionBarActivity implements
		View.OnClickListener {

	private AutoCompleteTextView schoolInput;
	private CompanyAutoCompleteAdapter schoolAdapter;
	/**
	 * Passed to every date picker's setFieldVisibility: the first of the three picker fields stays
	 * visible and the other two are hidden.
	 */
	private final int[] pickerVisibility = new int[] { View.VISIBLE, View.GONE,
			View.GONE };
	private EditText majorInput = null;
	TextView degreeView = null;
	TextView entranceView = null;
	TextView graduationView = null;
	/**
	 * Provider _id of the row being edited, read from EXTRA_ROW_ID. A value of -1 or below means a
	 * new entry. SaveEducationTask also uses it as the where clause for update and delete.
	 */
	private long rowId = -1;

	/**
	 * Read from column data1 of the loaded row. When it is non-empty, saveEducation sends action 2
	 * (edit) instead of 1 (add).
	 */
	String serverId = null;

	/**
	 * Snapshot taken when the row is loaded, which hasUnsavedChanges compares against. The dates
	 * start as "" so that a new entry with no picks matches the working dates.
	 */
	String school = null;
	String major = null;
	String originalDegree = null;
	String originalEntranceDate = "";
	String originalGraduationDate = "";

	/**
	 * Working values for the fields that have no text box. saveEducation sends these, together
	 * with the raw text of the two inputs.
	 */
	String degree = null;
	String entranceDate = "";
	String graduationDate = "";

	/**
	 * Both text inputs are trimmed before comparing, so edits that only add spaces do not count as
	 * changes. The dates go through CloudUtil.isSameDate with the flags true, false, false instead
	 * of a plain string compare.
	 */
	private boolean hasUnsavedChanges() {
		return !(Util.isEqual(school, schoolInput.getText().toString().trim())
				&& Util.isEqual(major, majorInput.getText().toString().trim())
				&& Util.isEqual(originalDegree, degree)
				&& CloudUtil.isSameDate(originalEntranceDate, entranceDate,
						true, false, false)
				&& CloudUtil.isSameDate(originalGraduationDate, graduationDate,
						true, false, false));
	}

	final void saveEducation() {
		// Collects the labels of missing required fields, joined by ", ". If both school and
		// degree are missing, the toast gets the school label, then ", ", then the degree label.
		StringBuilder emptyError = new StringBuilder();
		String schoolStr = schoolInput.getText().toString();
		String majorStr = majorInput.getText().toString();

		// 1 adds a new entry, 2 edits an existing one
		int action = 1;
		if (TextUtils.isEmpty(schoolStr)) {
			emptyError.append(getString(R.string.cc_ecard_11_school));
		}
		// Degree is checked through the degree field, not the degree view's text, because only the
		// list selection sets it.
		if(TextUtils.isEmpty(degree)){
			if (emptyError.length() > 0) {
				emptyError.append(", ");
			}
			emptyError.append(getString(R.string.cc_ecard_11_degree));
		}
		// Any missing field stops the save here, so no task runs and nothing is sent.
		if (emptyError.length() > 0) {
			AppUtils.showFormattedToast(this,
					R.string.toast_tip_must, new Object[] {emptyError.toString()}, this, 0);
			return;
		}
		if (!TextUtils.isEmpty(serverId)) {
			action = 2;
		}
		// serverId may be null for a new entry; the action value, not the id, tells the service
		// whether to add or edit.
		ECardEducationInfo info = new ECardEducationInfo(serverId, schoolStr,
				majorStr, degree, entranceDate, graduationDate);

		new SaveEducationTask(this, action, info).execute();
	}

	private void showUnsavedDialog() {
		AlertDialog.Builder builder = AppUtils
				.createAlertBuilderWithMessage(this, R.string.a_dialog_title_error, R.string.c_content_changed_save_or_not);
		// The save button uses SaveEducationListener2 and the other button uses
		// FinishEducationListener.
		builder.setPositiveButton(R.string.button_save,
				new SaveEducationListener2(this));
		AppUtils.showDialogSingleButton(builder, R.string.cancle_button,
				new FinishEducationListener(this));
	}

	@Override
	public void onBackPressed() {
		if(hasUnsavedChanges()) {
			showUnsavedDialog();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.tv_entrance) {
			Calendar calnder = Calendar.getInstance();
			if (TextUtils.isEmpty(entranceDate)) {
				calnder.setTimeInMillis(System.currentTimeMillis());
			} else {
				calnder.setTimeInMillis(CloudUtil.parseTimeMillis(entranceDate));
			}

			// The entrance picker opens on the stored entrance date, or on today when none is set.
			// Its date callback is EducationDateSetListener2.
			VisibleFieldDatePicker datePicker = new VisibleFieldDatePicker(
					this, android.app.AlertDialog.THEME_HOLO_LIGHT,
					new EducationDateSetListener2(this), calnder.get(Calendar.YEAR),
					calnder.get(Calendar.MONTH),
					calnder.get(Calendar.DAY_OF_MONTH));
			DialogInterface.OnClickListener cancelListener = new EducationCancelListener(this);
			datePicker.setButton(DialogInterface.BUTTON_NEGATIVE,
					getString(R.string.c_btn_capture_cancel), cancelListener);

			DialogInterface.OnClickListener clearPhoneListener = new ClearPhoneListener(this);
			datePicker.setButton(DialogInterface.BUTTON_NEUTRAL,
					getString(R.string.c_msg_logout_clean_data),
					clearPhoneListener);
			// The entrance date may not exceed the graduation date, but is never capped later than
			// today when graduation falls in a later year. With graduation three years ahead, the
			// maximum is today; with graduation in a past year, it is that graduation date; with
			// graduation later in the current year, it is the graduation date even though that is
			// in the future.
			if(!TextUtils.isEmpty(graduationDate)){
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(CloudUtil.parseTimeMillis(graduationDate));
				Calendar today = Calendar.getInstance();
				today.setTimeInMillis(System.currentTimeMillis());
				if(c.get(Calendar.YEAR) > today.get(Calendar.YEAR)) {
					datePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
				} else {
					datePicker.getDatePicker().setMaxDate(CloudUtil.parseTimeMillis(graduationDate));
				}
			}else{
				datePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
			}
		    datePicker.setFieldVisibility(datePicker, pickerVisibility);

		} else if (viewId == R.id.tv_graduation) {
			Calendar calnder = Calendar.getInstance();
			if (TextUtils.isEmpty(graduationDate)) {
				calnder.setTimeInMillis(System.currentTimeMillis());
			} else {
				calnder.setTimeInMillis(CloudUtil
						.parseTimeMillis(graduationDate));
			}

			// The graduation picker opens on the stored graduation date or today, and its date
			// callback is EducationDateSetListener.
			VisibleFieldDatePicker datePicker = new VisibleFieldDatePicker(
					this, android.app.AlertDialog.THEME_HOLO_LIGHT,
					new EducationDateSetListener(this), calnder.get(Calendar.YEAR),
					calnder.get(Calendar.MONTH),
					calnder.get(Calendar.DAY_OF_MONTH));
			DialogInterface.OnClickListener cancelListener = new EducationCancelListener2(this);
			datePicker.setButton(DialogInterface.BUTTON_NEGATIVE,
					getString(R.string.c_btn_capture_cancel), cancelListener);

			DialogInterface.OnClickListener clearPhoneListener = new ClearDateListener(this);
			datePicker.setButton(DialogInterface.BUTTON_NEUTRAL,
					getString(R.string.c_msg_logout_clean_data),
					clearPhoneListener);
			// A set entrance date becomes the minimum, so graduation cannot be picked before
			// entrance.
			if(!TextUtils.isEmpty(entranceDate)){
				datePicker.getDatePicker().setMinDate(CloudUtil.parseTimeMillis(entranceDate));
			}
			// graduation may lie up to ten years ahead
			Calendar max = Calendar.getInstance();
			max.set(Calendar.YEAR, max.get(Calendar.YEAR) + 10);
			datePicker.getDatePicker().setMaxDate(max.getTimeInMillis());

			datePicker.setFieldVisibility(datePicker, pickerVisibility);
		} else if (viewId == R.id.btn_delete_education) {
			AlertDialog.Builder builder = AppUtils
					.createAlertBuilderWithMessage(this, R.string.dlg_title,
							R.string.cc_670_msg_delete);
			builder.setNegativeButton(R.string.cancle_button,
					new NoOpClickListener(this));
			AppUtils.showDialogPositive(builder, R.string.ok_button,
					new SaveEducationListener(this));
		} else if (viewId == R.id.tv_degree) {
			AlertDialog.Builder builder = AppUtils
					.createAlertBuilder(this, R.string.cc_ecard_11_degree);
			// The choices come from the R.array.major_label array, and MajorSelectListener handles
			// the tapped item.
			builder.setItems(R.array.major_label,
					new MajorSelectListener(this));
			builder.create().show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_edit_card_education);
		schoolInput = (AutoCompleteTextView) findViewById(R.id.actv_school);
		schoolAdapter = new CompanyAutoCompleteAdapter(this, "school",
				schoolInput);

		schoolInput.setAdapter(schoolAdapter);

		majorInput = (EditText) findViewById(R.id.edt_major);
		degreeView = (TextView) findViewById(R.id.tv_degree);

		entranceView = (TextView) findViewById(R.id.tv_entrance);

		graduationView = (TextView) findViewById(R.id.tv_graduation);

		degreeView.setOnClickListener(this);
		entranceView.setOnClickListener(this);
		graduationView.setOnClickListener(this);

		// Only a positive id loads a row and shows the delete button; otherwise the screen starts
		// blank for a new entry.
		rowId = getIntent().getLongExtra("EXTRA_ROW_ID", -1);
		if (rowId > 0) {
			Uri origUri = ProviderSyncHelper.ContactsDataColumns.CONTENT_URI;
			String[] proj = null;
			String whereClause = "_id=" + rowId;
			String[] selectionArgs = null;
			String sortOrder = null;
			// Column mapping for an education row: data1 server id, data3 school, data4 major,
			// data5 degree, data6 entrance date, data7 graduation date.
			Cursor cursor = getContentResolver().query(origUri, proj, whereClause, selectionArgs, sortOrder);
			if(cursor != null){
				if(cursor.moveToFirst()){
					school = cursor.getString(cursor.getColumnIndex("data3"));
					major = cursor.getString(cursor.getColumnIndex("data4"));
					// degree and originalDegree get the same loaded value, so an untouched degree
					// does not count as a change.
					degree = originalDegree = cursor.getString(cursor.getColumnIndex("data5"));

					entranceDate = cursor.getString(cursor.getColumnIndex("data6"));
					// A null or empty stored date becomes "", so the pickers take the "not set"
					// branch and the snapshot below holds "" as well.
					if (TextUtils.isEmpty(entranceDate)) {
						entranceView.setText("");
						entranceDate = "";
					} else {
						entranceView.setText(CloudUtil.formatDate(entranceDate, 0));
					}

					graduationDate = cursor.getString(cursor.getColumnIndex("data7"));
					if (TextUtils.isEmpty(graduationDate)) {
						graduationView.setText("");
						graduationDate = "";
					} else {
						graduationView
								.setText(CloudUtil.formatDate(graduationDate, 0));
					}

					// The snapshot is taken after that normalisation, so the originals and working
					// dates start out identical.
					originalEntranceDate = entranceDate;
					originalGraduationDate = graduationDate;

					serverId = cursor.getString(cursor.getColumnIndex("data1"));

					fillTextField(schoolInput, school);
					fillTextField(majorInput, major);
					degreeView.setText(CloudUtil.getMajorLabel(this, originalDegree));
				}
				cursor.close();
			}
			View delBtn = findViewById(R.id.btn_delete_education);
			delBtn.setVisibility(View.VISIBLE);
			delBtn.setOnClickListener(this);
		} else {
			findViewById(R.id.btn_delete_education).setVisibility(View.GONE);
		}

		// When the school is empty (a new entry, or a row without a school), the school box takes
		// focus and the soft keyboard opens.
		if (TextUtils.isEmpty(schoolInput.getText().toString())) {
			schoolInput.requestFocus();
			PermissionRequester.showSoftInput(this, schoolInput);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_add, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int menuId = item.getItemId();
		// Home with no unsaved changes falls through to the superclass handling.
		if (menuId == android.R.id.home) {
			if(hasUnsavedChanges()) {
				showUnsavedDialog();
				return true;
			}
		} else if (menuId == R.id.menu_save) {
			saveEducation();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Empty or null values leave the field untouched. Otherwise the caret moves to the end of the
	 * filled text.
	 */
	private void fillTextField(EditText field, String fillValue) {
        if (!TextUtils.isEmpty(fillValue)) {
            field.setText(fillValue);
            field.setSelection(fillValue.length());
        }
    }

	// action: 1 adds, 2 edits, 3 deletes the education entry
	class SaveEducationTask extends AsyncTask<String, Integer, ECardEditResult> {

		private int action = 0;
		private ECardEducationInfo info = null;
		/**
		 * Created in the constructor, shown in onPreExecute and dismissed in onPostExecute.
		 */
		private ProgressDialog2 progressDialog = null;
		private Context context = null;

		public SaveEducationTask(Context context, int action, ECardEducationInfo info) {
			this.action = action;
			this.info = info;
			this.context = context;
			this.progressDialog = new ProgressDialog2(context);
		}

		@Override
		protected ECardEditResult doInBackground(String... params) {
			// The service call runs first. The local provider changes only when ret is 0, so a
			// rejected save leaves the local row as it was.
			ECardEditResult result = CardServiceApi.saveEducationInfo(action, info);
			if (result.ret == 0) {
				Uri origUri = ProviderSyncHelper.ContactsDataColumns.CONTENT_URI;
				String whereClause = "_id=" + rowId;
				// Delete and update both target rowId. An insert instead stores the service's
				// unique_id as data1, links the row to the user's own card through contact_id, and
				// sets content_mimetype to 25.
				if (action == 3) {
					context.getContentResolver().delete(origUri, whereClause, null);
				} else {
					ContentValues values = new ContentValues();
					values.put("data3", info.academy);
					values.put("data4", info.major);
					values.put("data5", info.degree);
					values.put("data6", info.start_time);
					values.put("data7", info.end_time);
					if (action == 1) {
						values.put("data1", result.unique_id);
						values.put("contact_id", Util.getMyCardId(context));
						values.put("content_mimetype", 25);
						context.getContentResolver().insert(origUri, values);
					} else {
						context.getContentResolver().update(origUri, values, whereClause, null);
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(ECardEditResult result) {
			// Dismissing is wrapped in try/catch, and any exception is printed, so the result
			// handling below still runs.
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Success closes the screen. On failure, the current network state picks the message:
			// the network-error toast when offline, otherwise the generic submit-failed toast.
			if (result.ret == 0) {
				EditCardEducationActivity.this.finish();
			} else if (!Util.isNetworkAvailable(context)) {
				Toast.makeText(context, R.string.c_global_toast_network_error, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, R.string.cc_632_submit_failed, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}
	}
}
