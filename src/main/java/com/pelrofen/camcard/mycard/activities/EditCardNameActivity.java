/*
 * Edits the name on the user's own card. onCreate reads the name row (content_mimetype 1) for the
 * given contact and binds a NameEntity to the name view, or binds an empty entity when there is no
 * such row. The save menu reads the view back into the entity, rejects an empty name, and runs
 * SaveNameTask. That task sends the name and its pinyin to the card service and, on ret 0, updates
 * or inserts the local row and closes the screen. The hasChanges flag decides whether back and
 * home offer to save first.
 */
package com.pelrofen.camcard.mycard.activities;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import app.cloud.AppConfig;
import app.util.AppUtils;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.channel.CardServiceApi;
import com.pelrofen.camcard.data.ECardEditResult;
import com.pelrofen.camcard.entity.ContactEntry;
import com.pelrofen.camcard.entity.NameEntity;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.jcard.NameData;
import ui.progress.ProgressDialog2;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditCardNameActivity extends ActionBarActivity  {

	/**
	 * Read from the "contact_id" extra. Only a positive value triggers the provider query.
	 */
	private long contactId = -1;

	NameEntity nameEntity = null;
	/**
	 * Read by back and home. When true, leaving shows the save-or-discard dialog.
	 */
	boolean hasChanges = false;
	private View nameField = null;
	/**
	 * _id of the existing name row. SaveNameTask updates that row when this is positive and
	 * inserts a new row otherwise.
	 */
	private long dataId = -1;

	private ContactEntry.EntryListener entityListener = new EditNameListener(this);

	final void submitName() {
		// NameData takes its parts in the order prefix, last, middle, first, suffix. This differs
		// from the NameEntity constructor order used in onCreate (prefix, first, middle, last,
		// suffix).
		NameData nameData = new NameData(nameEntity.namePrefix,
				nameEntity.lastName, nameEntity.middleName, nameEntity.firstName, nameEntity.nameSuffix);

		new SaveNameTask(this, nameData).execute();
	}

	private class SaveNameTask extends AsyncTask<String, Integer, ECardEditResult> {

		private NameData nameData = null;

		private ProgressDialog2 progressDialog = null;
		private Context context = null;

		public SaveNameTask(Context context, NameData nameData) {
			this.nameData = nameData;
			this.context = context;
			this.progressDialog = new ProgressDialog2(context);
		}

		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		@Override
		protected ECardEditResult doInBackground(String... params) {
			// If building the JSON throws, the exception is printed and the request is still sent
			// with whatever keys were already added.
			JSONObject json = new JSONObject();
			try {
				JSONArray array = new JSONArray();
				array.put(nameData.toJSONObject());
				json.put("name", array);
				json.put("namepy", Util.getPinyin(nameData.getForamtedName(), false));// 保存姓名拼音
			} catch (Exception e) {
				e.printStackTrace();
			}

			ECardEditResult result = CardServiceApi.submitECardEdit(json);

			if (result.ret == 0) {
				// Only after the service accepts the edit is the card-updated notification sent
				// and the recognize state refreshed.
				Util.notifyContactUpdated(context, Util.getMyCardId(context));
				CloudUtil.updateRecognizeState(context);
				// Columns written here match those onCreate reads: data1 formatted name, data2
				// given, data3 family, data4 prefix, data5 middle, data6 suffix.
				Uri origUri = ProviderSyncHelper.ContactsDataColumns.CONTENT_URI;
				ContentValues values = new ContentValues();
				values.put("data4", nameData.getPrefix());
				values.put("data6", nameData.getSuffix());
				values.put("data2", nameData.getGivenName());
				values.put("data5", nameData.getMiddleName());
				values.put("data3", nameData.getFamilyName());
				values.put("data1", nameData.getForamtedName());
				if (dataId > 0) {
					String whereClause = "_id=" + dataId;
					context.getContentResolver().update(origUri, values, whereClause, null);
				} else {
					// A new row gets content_mimetype 1, the same value onCreate filters on, so
					// the next open finds it.
					values.put("contact_id", Util.getMyCardId(context));
					values.put("content_mimetype", 1);
					context.getContentResolver().insert(origUri, values);
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(ECardEditResult result) {
			// Any exception from dismiss is caught and printed, so the result is always reported.
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (result.ret == 0) {
				EditCardNameActivity.this.finish();
			} else {
				if(!Util.isNetworkAvailable(context))
					 Toast.makeText(
			                    context,
			                    R.string.c_global_toast_network_error,
			                    Toast.LENGTH_SHORT)
			                    .show();
				else
	                Toast.makeText(context, R.string.cc_632_submit_failed, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void showUnsavedDialog() {
		AlertDialog.Builder builder = AppUtils
				.createAlertBuilderWithMessage(this, R.string.a_dialog_title_error, R.string.c_content_changed_save_or_not);
		// The save button uses SaveNameClickListener and the other button uses FinishNameListener.
		builder.setPositiveButton(R.string.button_save,
				new SaveNameClickListener(this));
		AppUtils.showDialogSingleButton(builder, R.string.cancle_button,
				new FinishNameListener(this));
	}

	final void showEmptyNameError() {
		AlertDialog.Builder builder = AppUtils
				.createAlertBuilder(this, R.string.a_dialog_title_error);
		// Fills the toast_tip_must text with the name label. The OK button has no listener and
		// only closes the dialog.
		builder.setMessage(this.getString(R.string.toast_tip_must,
				getString(R.string.name)));
		builder.setPositiveButton(R.string.ok_button, null);
		builder.create().show();
	}

	@Override
	public void onBackPressed() {
		if(hasChanges) {
			showUnsavedDialog();
		} else {
			super.onBackPressed();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_edit_mycard_name);
		nameField = findViewById(R.id.name_field);

		contactId = getIntent().getLongExtra("contact_id", -1);
		if (contactId > 0) {
			Uri origUri = ProviderSyncHelper.ContactsDataColumns.PERSON_URI;
			origUri = ContentUris.withAppendedId(origUri, contactId);
			String[] proj = null;
			String whereClause = "content_mimetype=1";
			// The contact id is appended to PERSON_URI, and the selection keeps only name rows.
			Cursor cursor = getContentResolver().query(origUri, proj, whereClause, null, null);
			if (cursor != null) {
				// Column indexes are looked up once, before the row is read. data12 holds a
				// dirty-flag number and data10 holds points text.
				int flagColumn = cursor.getColumnIndex("data12");
				int rowIdColumn = cursor.getColumnIndex("_id");
				final int pointsColumn = cursor.getColumnIndex("data10");
				if (cursor.moveToFirst()) {
					dataId = cursor.getLong(rowIdColumn);
					String points = cursor.getString(pointsColumn);
					String flagValue = cursor.getString(flagColumn);
					int dirtyFlag = 0;
					// A non-numeric flag prints the error and leaves dirtyFlag at 0.
					if (!TextUtils.isEmpty(flagValue)) {
						try {
							dirtyFlag = Integer.valueOf(flagValue);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					// Only the first point set from Util.parsePoints is passed to the entity. It
					// stays null when there is none.
					int[][] pointsArray = Util.parsePoints(points);
					int[] pointsArray2 = null;
					if(pointsArray != null && pointsArray.length > 0) {
						pointsArray2 = pointsArray[0];
					}
					String firstName = cursor.getString(cursor.getColumnIndex("data2"));
					String lastName = cursor.getString(cursor.getColumnIndex("data3"));
					String middleName = cursor.getString(cursor.getColumnIndex("data5"));
					String nameSuffix = cursor.getString(cursor.getColumnIndex("data6"));
					String namePrefix = cursor.getString(cursor.getColumnIndex("data4"));
					nameEntity = new NameEntity(namePrefix, firstName,
							middleName, lastName, nameSuffix, pointsArray2);
					nameEntity.dirtyFlags = dirtyFlag;
					nameEntity.setActive(false);
					nameEntity.setRowId(dataId);
					nameEntity.bindExistingView(nameField,
							entityListener);
				} else {
					// No name row exists, so an empty entity is bound and dataId stays -1, which
					// makes a later save insert a new row.
					nameEntity = new NameEntity(null, null, null, null, null);
					nameEntity.bindExistingView(nameField, entityListener);
				}
				cursor.close();
			} else {
				nameEntity = new NameEntity(null, null, null, null, null);
				nameEntity.bindExistingView(nameField, entityListener);
			}
			// On the international version the expander is reset, both when a contact is given and
			// when it is not.
			if(AppConfig.getInstance().isInternationalVersion()) {
				nameEntity.resetExpander();
			}
		} else {
			nameEntity = new NameEntity(null, null, null, null, null);
			nameEntity.bindExistingView(nameField, entityListener);
			if(AppConfig.getInstance().isInternationalVersion()) {
				nameEntity.resetExpander();
			}
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_add, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The entity is refreshed from the view before any menu branch, so isDataEmpty checks what
		// the user has typed.
		nameEntity.readDataFromView();
		int menuId = item.getItemId();
		if (menuId == android.R.id.home) {
			if(hasChanges) {
				showUnsavedDialog();
				return true;
			}
		} else if (menuId == R.id.menu_save) {
			if(nameEntity == null || nameEntity.isDataEmpty()) {
				showEmptyNameError();
			} else {
				submitName();
			}
			// Save consumes the menu event whether the name was submitted or rejected as empty.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
