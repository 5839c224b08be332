/*
 * Edits one contact's phone numbers, emails, addresses and extra links, each kind in its own
 * container. onCreate loads the contact's rows from the provider into ContactEntry objects. Each
 * entry inflates its own editable view, and all of them go into the shared `entries` list. The
 * title views act as add buttons, and updateAddButton caps each kind at ten live entries. Saving
 * needs at least one non-blank mobile number. A background task then reads every view back, sends
 * JSON arrays to CardServiceApi, and writes the provider batch only when the server returns ret 0.
 */
package com.pelrofen.camcard.mycard.activities;

import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFormatException;
import android.provider.BaseColumns;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.InvalidCharFilterWatcher;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.channel.CardServiceApi;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.data.ECardEditResult;
import com.pelrofen.camcard.entity.AddressEntity;
import com.pelrofen.camcard.entity.ContactEntry;
import com.pelrofen.camcard.entity.LockableContactEntry;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.camcard.thirdpartlogin.ThirdLoginCache;
import com.pelrofen.jcard.EmailData;
import com.pelrofen.jcard.LinkData;
import com.pelrofen.jcard.PhoneData;
import com.pelrofen.jcard.PostalData;
import com.pelrofen.nativelib.BCREngine;
import com.pelrofen.tianshu.base.ApiContent;
import com.pelrofen.util.PermissionRequester;

import androidx.appcompat.app.AlertDialog;
import app.cloud.AppConfig;
import ui.progress.ProgressDialog2;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 名片中的电话/邮件/地址/更多
 * */
public class EditCardContactActivity extends ActionBarActivity implements View.OnClickListener {

	/**
	 * When true, back and home open the discard dialog instead of leaving. Package access lets
	 * other classes in this package set it, and removeField sets it for entries already marked
	 * deleted.
	 */
	boolean contentChanged = false;

	/**
	 * Both default to -1 when the extras are absent. onCreate loads nothing unless contactId is
	 * above 0, and the loaded row whose id equals rowId gets focus.
	 */
	private long contactId = -1, rowId = -1;

	/**
	 * Kind of blank field to add after loading: 2, 5 or 3. Any other value, including 27 and the
	 * -1 default, adds none.
	 */
	private int entryType = -1;

	/**
	 * Every entry across all four containers, in load order and then add order. updateAddButton
	 * counts from it, and SaveContactTask receives this same list, deleted entries included.
	 */
	private List<ContactEntry> entries = new ArrayList<ContactEntry>();

	private LinearLayout phoneContainer = null;

	private LinearLayout emailContainer = null;

	private LinearLayout addressContainer = null;

	private LinearLayout moreContainer = null;

	/**
	 * Each title doubles as the add button for its container; updateAddButton swaps its click
	 * listener and icon.
	 */
	private TextView phoneTitle = null;
	private TextView emailTitle = null;
	private TextView addressTitle = null;
	private TextView moreTitle = null;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_edit_card_contact);
		phoneContainer = (LinearLayout)findViewById(R.id.phone_field);
		emailContainer = (LinearLayout)findViewById(R.id.email_field);
		addressContainer = (LinearLayout)findViewById(R.id.address_field);
		moreContainer = (LinearLayout)findViewById(R.id.more_field);

		phoneTitle = (TextView) findViewById(R.id.phone_field_title);
		emailTitle = (TextView) findViewById(R.id.email_field_title);
		addressTitle = (TextView) findViewById(R.id.address_field_title);
		moreTitle = (TextView) findViewById(R.id.more_field_title);
		
		
		// Listeners are attached unconditionally here; updateAddButton below removes them again
		// for any kind already at its limit.
		findViewById(R.id.phone_field_title).setOnClickListener(this);
		findViewById(R.id.email_field_title).setOnClickListener(this);
		findViewById(R.id.address_field_title).setOnClickListener(this);
		findViewById(R.id.more_field_title).setOnClickListener(this);
		
		Intent intent = getIntent();
		contactId = intent.getLongExtra("contact_id", -1);
		rowId = intent.getLongExtra("EXTRA_ROW_ID", -1);
		entryType = intent.getIntExtra("EXTRA_TYPE", -1);

		if (contactId > 0) {
			EditText foucsView = null;
			Uri uri = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, contactId);
			// mime types: 2 phone, 5 email, 3 address, 27 other links
			String whereClause = "content_mimetype IN(2,5,3,27)";
			// A null projection returns all columns, so every column index below is looked up by
			// name.
			Cursor c = getContentResolver().query(
					uri,
					null,
					whereClause, null,
					null);
			if (c != null) {
				// Indexes are resolved once, before the loop, because every row shares the same
				// columns.
				int typeIndex = c.getColumnIndex("content_mimetype");
				int labelTypeIndex = c.getColumnIndex("data2");
				int labelIndex = c.getColumnIndex("data3");
				int dataIndex = c.getColumnIndex("data1");
				int dirtyIndex = c.getColumnIndex("data12");
				int rowIdIndex = c.getColumnIndex(BaseColumns._ID);
				int coordsIndex = c.getColumnIndex("data10");
				int emailReadOnlyIdx = c.getColumnIndex("data13");
				// kept across rows: a row without a value reuses the previous one
				int dirtyValue = 0;
				while (c.moveToNext()) {
					int type = c.getInt(typeIndex);
					int labelType = c.getInt(labelTypeIndex);
					long id = c.getLong(rowIdIndex);
					String label = c.getString(labelIndex);
					String data = c.getString(dataIndex);
					String coordsData = c.getString(coordsIndex);
					String dirtyStr = c.getString(dirtyIndex);
					// Only the first parsed point is kept for phone, email and link entries, while
					// addresses take the whole array.
					int[][] coords = Util.parsePoints(coordsData);
					// An unparsable dirty string is logged and the previous row's value stays in
					// dirtyValue.
					if (!TextUtils.isEmpty(dirtyStr))
						try {
							dirtyValue = Integer.valueOf(dirtyStr);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					ContactEntry entry = null;
					int[] coord = coords != null && coords.length > 0 ? coords[0] : null;
					// label type 0 keeps the custom label text
					if (labelType != 0) {
						label = Util.getTypeLabel(getResources(), type, labelType);
					}

					if (type == 2) {
						entry = new ContactEntry(type, labelType, label, data, coord);
						entry.useAltLabels = true;
						entry.dirtyFlags = dirtyValue;
						entry.setHidden(true);

						entry.inflateView(getBaseContext(), phoneContainer,
								fieldListener, fieldActionListener);
						entries.add(entry);
					} else if (type == 5) {
						// Emails tied to a third-party login are left out of entries, so they are
						// neither shown nor part of the list that is saved.
						if(ThirdLoginCache.isThirdPartyAccount(data))
							continue;
						String readOnlyStr = c.getString(emailReadOnlyIdx);
						// Only the exact string "1" in data13 locks the email; null or any other
						// value leaves it editable.
						boolean readOnly = "1".equals(readOnlyStr);
						entry = new LockableContactEntry(type, labelType, label, data, coord, readOnly);
						entry.useAltLabels = true;
						entry.dirtyFlags = dirtyValue;
						entry.setHidden(true);

						entry.inflateView(getBaseContext(), emailContainer,
								fieldListener, fieldActionListener);
						entries.add(entry);
					} else if (type == 3) {
						// Address parts come from data4 to data9. Note that data9 is passed as the
						// code and data8 as the country, matching the constructor's argument
						// order.
						String po = c
								.getString(c
										.getColumnIndex("data4"));
						String street = c
								.getString(c
										.getColumnIndex("data5"));
						String city = c
								.getString(c
										.getColumnIndex("data6"));
						String province = c
								.getString(c
										.getColumnIndex("data7"));
						String code = c
								.getString(c
										.getColumnIndex("data9"));

						String country = c
								.getString(c
										.getColumnIndex("data8"));
						entry = new AddressEntity(labelType, label, po, street, city, province, code, country, coords);
						entry.useAltLabels = true;
						entry.dirtyFlags = dirtyValue;
						entry.setHidden(true);

						((AddressEntity) entry).createView(getBaseContext(),
								addressContainer, fieldListener, fieldActionListener, Util.isLayoutRtl());
						entries.add(entry);
					}else if(type == 27){
						entry = new ContactEntry(type, labelType, label, data, coord);
						entry.dirtyFlags = dirtyValue;
						entry.setHidden(true);

						entry.inflateView(getBaseContext(), moreContainer,
								fieldListener, fieldActionListener);
						entries.add(entry);
					}
					// Every loaded entry is marked inactive and tagged with its provider row id.
					// If its id matches the requested rowId, its value view is kept for focusing.
					if (entry != null) {
						entry.setActive(false);
						entry.setRowId(id);
						if (id == rowId) {
							foucsView = (EditText) entry.getValueView();
						}
					}
				}
				c.close();
			}
			// addField focuses its new view, but a matched foucsView requests focus later and so
			// takes it.
			if (entryType == 2) {
				addField(2, 2, null, null);
			} else if (entryType == 5) {
				addField(5, 2, null, null);
			} else if (entryType == 3) {
				addField(3, 2, null, null);
			}
			// All four kinds are rechecked because a loaded contact may already have ten entries
			// of one kind.
			updateAddButton(2);
			updateAddButton(5);
			updateAddButton(3);
			updateAddButton(27);
			
			if (null != foucsView) {
				foucsView.requestFocus();
				PermissionRequester.showKeyboard(this, foucsView);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_add, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home is consumed only when there are unsaved changes; otherwise it falls through to the
		// default handling. Save is always consumed.
		switch (item.getItemId()) {
		case android.R.id.home:
			if (contentChanged) {
				showDiscardDialog();
				return true;
			}
			break;
		case R.id.menu_save:
			saveContacts();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	final ContactEntry addField(int type, int labelType, String data, String labelText) {
		LinearLayout container = null;
		if (type == 2) {
			container = phoneContainer;
		} else if (type == 5) {
			container = emailContainer;
			if(data != null && !TextUtils.isEmpty(data)){
				data = data.replace(" ", "");
			}
		} else if (type == 3) {
			container = addressContainer;
		} else if(type == 27){
			container = moreContainer;
		}else {
			return null;
		}

		if (labelType != 0) {
			labelText = Util.getTypeLabel(getResources(), type, labelType);
		}

		ContactEntry entry = null;
		View v = null;
		if (type == 3) {
			String[] values = new String[6];
			if (!TextUtils.isEmpty(data)) {
				// Parsed parts map by index: 0 country, 1 province, 2 city, 3 postcode, 4 street;
				// there is no PO box. A shorter result leaves the remaining parts null.
				String[] arr = BCREngine.ParseAddress(data);
				if (arr != null) {
					for (int i = 0; i < 6 && i < arr.length; i++) {
						values[i] = arr[i];
					}
				}
			}
			AddressEntity ae = new AddressEntity(labelType, labelText, values[4], null, values[2], values[1], values[0], values[3], null);
			entry = ae;
		} else {
			entry = new ContactEntry(type, labelType, labelText, data, null);
		}
		entry.useAltLabels = true;
		entry.setHidden(true);
		if(entry instanceof AddressEntity){
			v = ((AddressEntity) entry).createView(getBaseContext(), container,fieldListener, fieldActionListener, Util.isLayoutRtl());
			entries.add(entry);
		}else{
			v = entry.inflateView(getBaseContext(), container, fieldListener,fieldActionListener);
			entries.add(entry);
		}
		
		// The view from createView or inflateView is cast to EditText for the keyboard, so both
		// must return one.
		v.requestFocus();
		PermissionRequester.showKeyboard(EditCardContactActivity.this,(EditText) v);
		return entry;
	}
	
	@Override
	public void onClick(View v) {
		// Each title adds a blank entry with label type 2 and then rechecks its limit. The "more"
		// title opens a picker of link kinds instead.
		switch (v.getId()) {
		case R.id.phone_field_title:
			addField(2, 2, null, null);
			updateAddButton(2);
			break;
		case R.id.email_field_title:
			addField(5, 2, null, null);
			updateAddButton(5);
			break;
		case R.id.address_field_title:
			addField(3, 2, null, null);
			updateAddButton(3);
			break;
		case R.id.more_field_title:
			// indexes into R.array.type_link_label / R.array.type_link_ids
			int[] labelIndexes = null;
			// International builds offer five link kinds and others six. For example, picking row
			// 1 internationally reads label and id index 7.
			if (AppConfig.getInstance().isInternationalVersion()) {
				labelIndexes = new int[] { 6, 7, 2, 4, 5 };
			} else {
				labelIndexes = new int[] { 0, 1, 2, 3, 4, 5 };
			}

			String[] items = new String[labelIndexes.length];
			int[] modelIds = new int[labelIndexes.length];
			String[] typeLabels = getResources().getStringArray(
					R.array.type_link_label);
			int[] typeIds = getResources().getIntArray(R.array.type_link_ids);
			for (int i = 0; i < items.length; i++) {
				items[i] = typeLabels[labelIndexes[i]];
				try {
					modelIds[i] = typeIds[labelIndexes[i]];
				} catch (ParcelFormatException e) {
					modelIds[i] = 0;
					e.printStackTrace();
				}
			}
			AlertDialog.Builder lb = new AlertDialog.Builder(this);
			lb.setItems(items, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Rejects any position outside the option list before indexing modelIds.
					if (which < 0 || which >= modelIds.length)
						return;
					int modelId = modelIds[which];
					// label type 0 asks for a custom label
					if (modelId == 0) {
						showCustomLabelDialog();
					} else {
						addField(27, modelId, null, null);
					}
				}

			});
			lb.setNegativeButton(
					R.string.cancle_button, null);
			lb.create().show();
			break;
		}
	}
	
	/**
	 * Counts the live (not deleted) entries of one kind. Below ten, the title keeps this listener
	 * and the add icon; at ten or more, both are removed. For example, nine phones leave the
	 * button on, and adding a tenth turns it off. An unknown type matches no title and changes
	 * nothing.
	 */
	private void updateAddButton(int type) {
		int count = 0;
		for (ContactEntry entry : entries) {
			if (!entry.isDeleted() && entry.type == type)
				count++;
		}

		TextView titleTv = null;
		boolean enable = true;
		if (type == 2) {
			enable = count < 10;
			titleTv = phoneTitle;
		} else if (type == 5) {
			enable = count < 10;
			titleTv = emailTitle;
		} else if (type == 3) {
			enable = count < 10;
			titleTv = addressTitle;
		} else if (type == 27) {
			enable = count < 10;
			titleTv = moreTitle;
		}

		if (titleTv != null) {
			titleTv.setOnClickListener(enable ? this : null);
			titleTv.setCompoundDrawablesWithIntrinsicBounds(0 ,0,
					enable ? R.drawable.additem : 0, 0);
		}
	}
	
	
	/**
	 * An entry not marked deleted is dropped from entries outright. A deleted one stays in the
	 * list, where SaveContactTask still passes it to toOperation, and the screen is flagged as
	 * changed.
	 */
	private void removeField(ContactEntry entry) {
		if (!entry.isDeleted())
			entries.remove(entry);
		else
			contentChanged = true;
		updateAddButton(entry.type);
	}
	
	@Override
	public void onBackPressed() {
		if (contentChanged) {
			showDiscardDialog();
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Both listeners are built once with this activity and shared by every entry view created
	 * here.
	 */
	private ContactEntry.EntryListener fieldListener = new ContactEntityListener(this);

	private ContactEntry.EntrySelectListener fieldActionListener = new ContactItemListener(this);
	
	/**
	 * The typed label is trimmed, and blank input adds nothing. Otherwise a link entry is added
	 * with label type 0 and the typed text as its label. The watcher is constructed with 80.
	 */
	final void showCustomLabelDialog() {
		final EditText labelTxt = new EditText(this);
		labelTxt.setBackgroundResource(R.drawable.global_edittext_bg);
		labelTxt.setInputType(InputType.TYPE_CLASS_TEXT);
		labelTxt.addTextChangedListener(new InvalidCharFilterWatcher(80));
		AlertDialog.Builder lb = new AlertDialog.Builder(this);
		lb.setTitle(R.string.custom_lable_dialg_title);
		final int btPaddingLeft = getResources().getDimensionPixelOffset(R.dimen.dialog_margin);
		lb.setView(labelTxt, btPaddingLeft, 0, btPaddingLeft, 0);
		lb.setNegativeButton(android.R.string.cancel, null);
		lb.setPositiveButton(android.R.string.ok, new Dialog.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				labelTxt.setText(labelTxt.getText().toString().trim());
				if (!TextUtils.isEmpty(labelTxt.getText())) {
					if (dialog instanceof Dialog) {
						PermissionRequester.hideSoftInput(EditCardContactActivity.this, labelTxt);
					}
					CharSequence lblText = labelTxt.getText().toString().trim();
					addField(27,
							0, null, lblText.toString());
				}
			}

		});
		
		AppUtils.showDialogSingleButton(lb,
                android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionRequester.hideSoftInput(EditCardContactActivity.this, labelTxt);
                    }
                });
	}

	/**
	 * Asks for a custom label for an existing entry.
	 */
	void showEntryLabelDialog(ContactEntry entry) {
		// Set back to true each time this dialog opens.
		autoFocus = true;
		EditText labelTxt = new EditText(this);
		labelTxt.setBackgroundResource(R.drawable.global_edittext_bg);
		labelTxt.setInputType(InputType.TYPE_CLASS_TEXT);
		labelTxt.addTextChangedListener(new InvalidCharFilterWatcher(80));
		AlertDialog.Builder lb = new AlertDialog.Builder(this);
		lb.setTitle(R.string.custom_lable_dialg_title);
		int btPaddingLeft = getResources().getDimensionPixelOffset(R.dimen.dialog_margin);
		lb.setView(labelTxt, btPaddingLeft, 0, btPaddingLeft, 0);
		// The cancel, confirm and dismiss listeners all receive the same entry, so they act on the
		// entry whose label is being edited.
		lb.setNegativeButton(android.R.string.cancel, new DismissInputListener(this, labelTxt, entry));
		lb.setPositiveButton(android.R.string.ok, new ConfirmInputListener(this, labelTxt, entry));
		Dialog dialog = lb.create();
		dialog.setOnDismissListener(new DismissRefreshListener(this, entry));
		dialog.show();
		labelTxt.requestFocus();
		PermissionRequester.showKeyboard(this, labelTxt);
	}

	/**
	 * Runs the save off the UI thread, with a progress dialog shown before the work and dismissed
	 * after it. It holds the activity's own entries list, not a copy.
	 */
	private class SaveContactTask extends AsyncTask {
		
		private List<ContactEntry> contacts = new ArrayList<ContactEntry>();
		private ProgressDialog2 progress = null;

		private Context context = null;
		
		public SaveContactTask(Context context, List<ContactEntry> contacts) {
			super();
			this.contacts = contacts;
			this.context = context;
			progress = new ProgressDialog2(context);
		}

		@Override
		protected void onPreExecute() {
			progress.show();
		}

		@Override
		protected Object doInBackground(Object... params) {
			String[] values = (String[]) params;
			JSONArray phone = new JSONArray();
			JSONArray email = new JSONArray();
			JSONArray address = new JSONArray();
			JSONArray links = new JSONArray();
			ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
			// Each entry's view is read back before its provider operation is built, and deleted
			// entries still produce operations. Deleted or blank entries are skipped only for the
			// JSON arrays, so a deleted phone yields an operation but no JSON.
			for (ContactEntry e : contacts) {
				e.readDataFromView();
				ContentProviderOperation ops = e.toOperation(contactId);
				if (ops != null) {
					operationList.add(ops);
				}

				if (e.isDeleted() || e.isBlank())
					continue;
				try {
					if (e.type == 2) {
						phone.put(new PhoneData(e.dataText, e.labelType, e.labelText).toJSONObject());
					} else if (e.type == 5) {
						email.put(new EmailData(e.dataText, e.labelType, e.labelText).toJSONObject());
					} else if (e.type == 3) {
						AddressEntity ae = (AddressEntity) e;
						address.put(new PostalData(ae.pobox, ae.street, ae.city, ae.province,
								ae.postcode, ae.country, e.labelType, e.labelText).toJSONObject());
					} else if (e.type == 27) {
						links.put(new LinkData(e.dataText, e.labelType, e.labelText).toJSONObject());
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}

			}
			// The server call blocks this worker thread. Local provider writes and the
			// recognize-state update happen only when ret is 0, so a failed call leaves local rows
			// as they were. Batch failures are only logged.
			ApiContent result = CardServiceApi.saveContactDetails(phone,
					email, address, links);
			if (result.ret == 0) {
				try {
					context.getContentResolver().applyBatch(ProviderSyncHelper.authority, operationList);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				CloudUtil.updateRecognizeState(context);
			}
			return result;
		}

		/**
		 * Dismissing is wrapped in a try block because the dialog may no longer be attached.
		 * Success closes the screen; on failure the toast depends on whether any network is
		 * available.
		 */
		@Override
		protected void onPostExecute(Object result) {
			ECardEditResult rev = (ECardEditResult) result;
			try {
				progress.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (rev.ret == 0) {
				finish();
			} else {
				if(!Util.isNetworkAvailable(context)){
					Toast.makeText(context, R.string.c_global_toast_network_error, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, R.string.cc_632_submit_failed, Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	
	/**
	 * Walks the non-deleted entries, reading each view, and stops at the first non-blank mobile
	 * number. If none is found, for example when the only phone's label type is neither 2 nor 17,
	 * a "cannot be empty" toast names the mobile field and nothing is saved.
	 */
	final void saveContacts() {
		boolean hasMobile = false;
		for (ContactEntry e : entries) {
			if (e.isDeleted())
				continue;
			e.readDataFromView();
			if (!e.isBlank()) {
				// phone entries labelled 2 or 17 count as mobile numbers
				if (e.type == 2
						&& (e.labelType == 2 || e.labelType == 17)) {
					hasMobile = true;
					break;
				}
			}
		}

		if (!hasMobile) {
			AppUtils.showFormattedToast(EditCardContactActivity.this, R.string.cc_630_not_empty,
                    new Object[] { getString(R.string.mobile).toString() }, EditCardContactActivity.this, Toast.LENGTH_SHORT);
			return;
		}

		// The full list goes to the task, deleted entries included, so their operations are built
		// too.
		new SaveContactTask(this, entries).execute(new String[0]);
	}
	
	/**
	 * Hides the keyboard before asking. Save runs saveContacts, which can still refuse without a
	 * mobile number, and cancel closes the screen without saving.
	 */
	private void showDiscardDialog() {
		View focusView = getCurrentFocus();
		if (focusView != null)
			PermissionRequester.hideSoftInput(this, focusView);
        AlertDialog.Builder alertDialog = AppUtils
                .createAlertBuilderWithMessage(this, R.string.a_dialog_title_error,
                        R.string.c_content_changed_save_or_not);
        alertDialog.setPositiveButton(R.string.button_save, new DialogInterface.OnClickListener() {
            @Override
			public void onClick(DialogInterface dialog, int which) {
                saveContacts();
            }
        });
        AppUtils.showDialogSingleButton(alertDialog,
                R.string.cancle_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
    }
	boolean autoFocus = true;
	
}
