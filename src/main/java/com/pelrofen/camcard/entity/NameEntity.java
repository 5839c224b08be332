/*
 * Models a contact's structured name (prefix, first, middle, last, suffix and two phonetic parts)
 * and ties it to an editor layout where a checkbox switches between one display-name field and
 * separate fields. The public name fields are the shared model: readNameFields and
 * splitDisplayName copy view text into them, while the bind methods and setFieldText copy them
 * back out, and ExpanderCheckListener and DisplayNameFocusListener drive the switch. A bind method
 * must run before any view-reading call, since itemView, displayNameEdit and expanderBox are set
 * there. The model is written to and read from object streams and turned into a contacts-provider
 * insert or update by toOperation.
 */
package com.pelrofen.camcard.entity;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.cloud.AppConfig;
import app.cloud.RegionHelper;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.util.NameParser;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class NameEntity extends ContactEntry {

	/**
	 * Indices 0 to 4 hold the prefix, middle, suffix, first and last fields; 5 and 6 hold the
	 * phonetic fields only in Japanese international mode and stay null otherwise.
	 */
	View nameViews[];
	/**
	 * Checked means the single display-name editor is shown and the separate fields are hidden;
	 * null until a bind method runs.
	 */
	CheckBox expanderBox = null;
	public EditText displayNameEdit;
	/**
	 * Read only by the bind methods in the international version, where true opens the separate
	 * fields and installs DisplayNameFocusListener.
	 */
	private boolean focusHandling = false;

	public String namePrefix;
	public String firstName;
	public String middleName;
	public String lastName;
	public String nameSuffix;
	public String familyNamePhonetic;
	public String givenNamePhonetic;
	/**
	 * Display text that splitDisplayName leaves unparsed, so the parts already held, including
	 * prefix and suffix, are kept.
	 */
	public String originalDisplayName;

	/**
	 * Rebuilds the model from the display-name editor: empty text clears all seven parts, text
	 * equal to originalDisplayName keeps them, and any other text is parsed.
	 */
	final void splitDisplayName() {
		TextView et_display_name = (TextView) itemView.findViewById(R.id.et_display_name);
		String displayText = et_display_name.getText().toString();
		if (TextUtils.isEmpty(displayText)) {
			namePrefix = "";
			nameSuffix = "";
			firstName = "";
			middleName = "";
			lastName = "";
			familyNamePhonetic = "";
			givenNamePhonetic = "";
		} else if (!displayText.equals(originalDisplayName)) {
			Context context = itemView.getContext();
			String as[] = NameParser.parseName(context, displayText);
			// A null parse result leaves every part unchanged; otherwise indices 0, 1 and 2 become
			// first, middle and last, and prefix, suffix and phonetics are blanked, so editing
			// text that had a prefix drops that prefix.
			if (as != null) {
				namePrefix = "";
				nameSuffix = "";
				firstName = as[0];
				middleName = as[1];
				lastName = as[2];
				familyNamePhonetic = "";
				givenNamePhonetic = "";
			}
		}
	}

	/**
	 * Base data is read by the superclass constructor before the name fields; any failure in
	 * readFields is rethrown as a generic Exception, and the finally block closes the stream on
	 * success and failure alike, so callers cannot reuse it.
	 */
	public NameEntity(ObjectInputStream objectinputstream) throws Exception {
		super(objectinputstream, 0);
		try {
			readFields(objectinputstream);
			return;
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new Exception("NameEntity data read error");
		} finally {
			objectinputstream.close();
		}
	}

	/**
	 * Copies the separate fields into the model, trimmed; the display-name editor is not read, and
	 * the phonetic parts keep their old values outside Japanese international mode.
	 */
	final void readNameFields() {
		firstName = ((TextView) itemView.findViewById(R.id.box_first_name)).getText().toString().trim();
		lastName = ((TextView) itemView.findViewById(R.id.box_last_name)).getText().toString().trim();
		middleName = ((TextView) itemView.findViewById(R.id.box_middle_name)).getText().toString().trim();
		nameSuffix = ((TextView) itemView.findViewById(R.id.box_name_suffix)).getText().toString().trim();
		namePrefix = ((TextView) itemView.findViewById(R.id.box_name_prefix)).getText().toString().trim();
		if (RegionHelper.isJapanese() && AppConfig.getInstance().isInternationalVersion()) {
			familyNamePhonetic = ((TextView) itemView.findViewById(R.id.box_family_name_phonetic)).getText().toString().trim();
			givenNamePhonetic = ((TextView) itemView.findViewById(R.id.box_given_name_phonetic)).getText().toString().trim();
		}
	}

	@Override
	public void clearValues() {
		// With values null, formatValues returns null and later binds skip bindFocusListeners; the
		// phonetic fields are not passed to setViewListeners.
		values = null;
		setViewListeners(itemView.findViewById(R.id.box_name_prefix));
		setViewListeners(itemView.findViewById(R.id.box_middle_name));
		setViewListeners(itemView.findViewById(R.id.box_name_suffix));
		setViewListeners(itemView.findViewById(R.id.box_first_name));
		setViewListeners(itemView.findViewById(R.id.box_last_name));
		setViewListeners(itemView.findViewById(R.id.et_display_name));
	}

	@Override
	public String getData() {
		// Composes the display text from the five name parts only; the phonetic parts do not
		// contribute.
		return Util.buildDisplayName(namePrefix, firstName, middleName, lastName, nameSuffix);
	}

	@Override
	public void readDataFromView() {
		// The separate fields are read first and the display text, when shown, is split last so it
		// overrides them; display text equal to originalDisplayName keeps the parts just read.
		readNameFields();
		if (expanderBox.isChecked())
			splitDisplayName();
	}

	@Override
	public String formatValues() {
		String s;
		// Joins the first four entries with commas, e.g. {3, 1, 4, 2} gives "3,1,4,2"; the array
		// needs at least four entries.
		if (values != null) {
			s = values[0] + "," + values[1] + "," + values[2] + ","
					+ values[3];
		} else
			s = null;
		return s;
	}

	@Override
	public boolean isDataEmpty() {
		// Since && binds tighter than ||, this is (all five parts empty) or (box checked and
		// display editor empty). The parts come from the model, so they reflect the last read;
		// e.g. firstName "Ann" with a checked box and a blank editor still counts as empty.
		return TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)
				&& TextUtils.isEmpty(middleName)
				&& TextUtils.isEmpty(nameSuffix)
				&& TextUtils.isEmpty(namePrefix)
				|| expanderBox.isChecked()
				&& TextUtils.isEmpty(displayNameEdit.getText());
	}

	public void resetExpander() {
		// Unchecking a box that was checked fires ExpanderCheckListener, which splits the display
		// text into the fields before the box is hidden.
		if (expanderBox != null) {
			expanderBox.setChecked(false);
			expanderBox.setVisibility(View.GONE);
		}
	}

	/**
	 * Refreshes the model from the view as a side effect; in display mode only the editor text
	 * counts, otherwise any of the five parts does, and the phonetics are ignored.
	 */
	public boolean hasEnteredName() {
		readDataFromView();
		if (expanderBox.isChecked())
			return !TextUtils.isEmpty(displayNameEdit.getText());
		else
			return !TextUtils.isEmpty(namePrefix)
					|| !TextUtils.isEmpty(firstName)
					|| !TextUtils.isEmpty(middleName)
					|| !TextUtils.isEmpty(lastName)
					|| !TextUtils.isEmpty(nameSuffix);
	}

	@Override
	public void bindView(View view) {
		// Must be set first, since setFieldText and the expander callbacks look up views through
		// itemView.
		itemView = view;
		nameViews = new View[7];
		// Text set on these fields precedes the addWatcherTo calls at the end, so loading the
		// model does not reach the watchers added there.
		nameViews[0] = view.findViewById(R.id.box_name_prefix);
		nameViews[1] = view.findViewById(R.id.box_middle_name);
		nameViews[2] = view.findViewById(R.id.box_name_suffix);
		nameViews[3] = view.findViewById(R.id.box_first_name);
		nameViews[4] = view.findViewById(R.id.box_last_name);
		if (RegionHelper.isJapanese() && AppConfig.getInstance().isInternationalVersion()) {
			nameViews[5] = view.findViewById(R.id.box_family_name_phonetic);
			nameViews[6] = view.findViewById(R.id.box_given_name_phonetic);
			((TextView) nameViews[5]).setText(familyNamePhonetic);
			((TextView) nameViews[6]).setText(givenNamePhonetic);
		}
		((TextView) nameViews[0]).setText(namePrefix);
		((TextView) nameViews[1]).setText(middleName);
		((TextView) nameViews[2]).setText(nameSuffix);
		((TextView) view.findViewById(R.id.box_first_name)).setText(firstName);
		((TextView) view.findViewById(R.id.box_last_name)).setText(lastName);
		displayNameEdit = (EditText) view.findViewById(R.id.et_display_name);
		displayNameEdit.setText(getData());
		// Places the cursor after the last character.
		displayNameEdit.setSelection(displayNameEdit.getText().toString()
				.length());
		expanderBox = (CheckBox) view.findViewById(R.id.btn_entry_expander);
		// Attached before the setChecked calls below so that they drive the view switch through
		// it.
		expanderBox
				.setOnCheckedChangeListener(new ExpanderCheckListener(this));
		if (AppConfig.getInstance().isInternationalVersion())
			if (focusHandling) {
				if (TextUtils.isEmpty(originalDisplayName)) {
					// A CheckBox notifies only on a change, so checking then unchecking runs the
					// unchecked path whatever the starting state: the display text is split and
					// the separate fields are filled.
					expanderBox.setChecked(true);
					expanderBox.setChecked(false);
					// RegionHelper.isOthers puts initial focus on the first name; other regions
					// start on the last name.
					if (RegionHelper.isOthers())
						view.findViewById(R.id.box_first_name).requestFocus();
					else
						view.findViewById(R.id.box_last_name).requestFocus();
				} else {
					expanderBox.setChecked(true);
				}
				displayNameEdit
						.setOnFocusChangeListener(new DisplayNameFocusListener(
								this));
			} else {
				// With focus handling off, or outside the international version, the entity opens
				// in single display-name mode.
				expanderBox.setChecked(true);
			}
		else
			expanderBox.setChecked(true);
		// Focus listeners are bound only when a values array exists, and the phonetic pair only in
		// Japanese international mode.
		if (values != null) {
			bindFocusListeners(R.id.box_name_prefix, values);
			bindFocusListeners(R.id.box_middle_name, values);
			bindFocusListeners(R.id.box_name_suffix, values);
			bindFocusListeners(R.id.box_first_name, values);
			bindFocusListeners(R.id.box_last_name, values);
			bindFocusListeners(R.id.et_display_name, values);
			if (RegionHelper.isJapanese() && AppConfig.getInstance().isInternationalVersion()) {
				bindFocusListeners(R.id.box_family_name_phonetic, values);
				bindFocusListeners(R.id.box_given_name_phonetic, values);
			}
		}
		addWatcherTo(R.id.box_name_prefix);
		addWatcherTo(R.id.box_middle_name);
		addWatcherTo(R.id.box_name_suffix);
		addWatcherTo(R.id.box_first_name);
		addWatcherTo(R.id.box_last_name);
		displayNameEdit.addTextChangedListener(this);
		if (RegionHelper.isJapanese() && AppConfig.getInstance().isInternationalVersion()) {
			addWatcherTo(R.id.box_family_name_phonetic);
			addWatcherTo(R.id.box_given_name_phonetic);
		}
	}

	@Override
	public View bindExistingView(View view, EntryListener entrylistener) {
		// Repeats bindView step for step, then also stores the entry listener and returns the same
		// view; a change to one belongs in the other.
		itemView = view;
		nameViews = new View[7];
		nameViews[0] = view.findViewById(R.id.box_name_prefix);
		nameViews[1] = view.findViewById(R.id.box_middle_name);
		nameViews[2] = view.findViewById(R.id.box_name_suffix);
		nameViews[3] = view.findViewById(R.id.box_first_name);
		nameViews[4] = view.findViewById(R.id.box_last_name);
		if (RegionHelper.isJapanese() && AppConfig.getInstance().isInternationalVersion()) {
			nameViews[5] = view.findViewById(R.id.box_family_name_phonetic);
			nameViews[6] = view.findViewById(R.id.box_given_name_phonetic);
			((TextView) nameViews[5]).setText(familyNamePhonetic);
			((TextView) nameViews[6]).setText(givenNamePhonetic);
		}
		((TextView) nameViews[0]).setText(namePrefix);
		((TextView) nameViews[1]).setText(middleName);
		((TextView) nameViews[2]).setText(nameSuffix);
		((TextView) view.findViewById(R.id.box_first_name)).setText(firstName);
		((TextView) view.findViewById(R.id.box_last_name)).setText(lastName);
		displayNameEdit = (EditText) view.findViewById(R.id.et_display_name);
		displayNameEdit.setText(getData());
		displayNameEdit.setSelection(displayNameEdit.getText().toString()
				.length());
		expanderBox = (CheckBox) view.findViewById(R.id.btn_entry_expander);
		expanderBox
				.setOnCheckedChangeListener(new ExpanderCheckListener(this));
		if (AppConfig.getInstance().isInternationalVersion())
			if (focusHandling) {
				if (TextUtils.isEmpty(originalDisplayName)) {
					expanderBox.setChecked(true);
					expanderBox.setChecked(false);
					if (RegionHelper.isOthers())
						view.findViewById(R.id.box_first_name).requestFocus();
					else
						view.findViewById(R.id.box_last_name).requestFocus();
				} else {
					expanderBox.setChecked(true);
				}
				displayNameEdit
						.setOnFocusChangeListener(new DisplayNameFocusListener(
								this));
			} else {
				expanderBox.setChecked(true);
			}
		else
			expanderBox.setChecked(true);
		if (values != null) {
			bindFocusListeners(R.id.box_name_prefix, values);
			bindFocusListeners(R.id.box_middle_name, values);
			bindFocusListeners(R.id.box_name_suffix, values);
			bindFocusListeners(R.id.box_first_name, values);
			bindFocusListeners(R.id.box_last_name, values);
			bindFocusListeners(R.id.et_display_name, values);
			if (RegionHelper.isJapanese() && AppConfig.getInstance().isInternationalVersion()) {
				bindFocusListeners(R.id.box_family_name_phonetic, values);
				bindFocusListeners(R.id.box_given_name_phonetic, values);
			}
		}
		addWatcherTo(R.id.box_name_prefix);
		addWatcherTo(R.id.box_middle_name);
		addWatcherTo(R.id.box_name_suffix);
		addWatcherTo(R.id.box_first_name);
		addWatcherTo(R.id.box_last_name);
		displayNameEdit.addTextChangedListener(this);
		if (RegionHelper.isJapanese() && AppConfig.getInstance().isInternationalVersion()) {
			addWatcherTo(R.id.box_family_name_phonetic);
			addWatcherTo(R.id.box_given_name_phonetic);
		}
		entryListener = entrylistener;
		return view;
	}

	/**
	 * Only the bind methods read this flag, so it takes effect on the next bind.
	 */
	public void setFocusHandling(boolean flag) {
		focusHandling = flag;
	}

	/**
	 * The originalDisplayName captured below means unchanged display text is never reparsed.
	 */
	public NameEntity(String namePrefix, String firstName, String middleName, String lastName, String nameSuffix,
			String givenNamePhonetic, String familyNamePhonetic, int values[]) {
		super(1);
		this.namePrefix = namePrefix;
		this.firstName = firstName;
		this.middleName = middleName;
		this.lastName = lastName;
		this.nameSuffix = nameSuffix;
		this.values = values;
		// The parameters list the given phonetic before the family phonetic, the reverse of the
		// assignment order here.
		this.familyNamePhonetic = familyNamePhonetic;
		this.givenNamePhonetic = givenNamePhonetic;
		// Must follow the field assignments, since getData reads them.
		originalDisplayName = getData();
	}

	public NameEntity(String namePrefix, String firstName, String middleName, String lastName, String nameSuffix,
			int values[]) {
		// Phonetic parts default to empty strings.
		this(namePrefix, firstName, middleName, lastName, nameSuffix, "", "", values);
	}

	public NameEntity(String namePrefix, String firstName, String middleName, String lastName, String nameSuffix) {
		// Null values make formatValues return null and skip bindFocusListeners at bind time.
		this(namePrefix, firstName, middleName, lastName, nameSuffix, null);
	}

	final void setFieldText(int viewId, String text) {
		// The id must name an EditText inside itemView.
		EditText edittext = (EditText) itemView.findViewById(viewId);
		// Removing this watcher before setText keeps the programmatic change from reaching this
		// entity's text callbacks; it is re-added after the cursor moves to the end.
		edittext.removeTextChangedListener(this);
		edittext.setText(text);
		edittext.setSelection(edittext.getText().toString().length());
		edittext.addTextChangedListener(this);
	}

	@Override
	public ContentProviderOperation toOperation(long contactId) {
		// Refreshes the model from the view first, so the operation carries what is on screen.
		readDataFromView();
		ContentProviderOperation.Builder builder = null;
		// State 0 yields no operation, 1 inserts a data row, 2 updates row rowId and sets or
		// clears data10, and 3 updates that row without touching data10.
		switch (state) {
		case 0:
			return null;

		case 1:
			builder = ContentProviderOperation
					.newInsert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
			String s = formatValues();
			if (!TextUtils.isEmpty(s) && includeData)
				builder.withValue("data10", s);
			// When not auto-saving, an insert sets dirtyFlags to 8, which is written to data12
			// below.
			if (!autoSave)
				dirtyFlags = 8;
			break;

		case 2:
			builder = ContentProviderOperation.newUpdate(ContentUris
					.withAppendedId(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
							rowId));
			String s1 = formatValues();
			if (!TextUtils.isEmpty(s1) && includeData)
				builder.withValue("data10", s1);
			else
				builder.withValue("data10", null);
			break;

		case 3:
			builder = ContentProviderOperation.newUpdate(ContentUris
					.withAppendedId(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
							rowId));
			break;
		}
		builder.withValue("contact_id", Long.valueOf(contactId));
		builder.withValue("content_mimetype", type);
		// data2 and data3 are set again below to the first and last name; a later withValue for
		// the same key replaces the earlier one.
		builder.withValue("data2", labelType);
		builder.withValue("data3", labelText);
		if (dirtyFlags > 0)
			builder.withValue("data12", String.valueOf(dirtyFlags));
		builder.withValue("data4", namePrefix);
		builder.withValue("data6", nameSuffix);
		builder.withValue("data2", firstName);
		builder.withValue("data5", middleName);
		builder.withValue("data3", lastName);
		String familyPhonetic;
		String givenPhonetic;
		// Japanese international mode stores the entered phonetics; elsewhere they are derived
		// from the last and first name with Util.getPinyin.
		if (RegionHelper.isJapanese() && AppConfig.getInstance().isInternationalVersion())
			familyPhonetic = familyNamePhonetic;
		else
			familyPhonetic = Util.getPinyin(lastName, true);
		builder.withValue("data8", familyPhonetic);
		if (RegionHelper.isJapanese() && AppConfig.getInstance().isInternationalVersion())
			givenPhonetic = givenNamePhonetic;
		else
			givenPhonetic = Util.getPinyin(firstName, false);
		builder.withValue("data7", givenPhonetic);
		// data1 gets the display text composed from the same five parts written above.
		builder.withValue("data1", getData());
		return builder.build();
	}

	void readFields(ObjectInputStream objectinputstream) throws IOException,
			ClassNotFoundException {
		// Reads seven objects in the order writeFields writes them; a null object would make
		// toString throw, which the stream constructor rethrows as its generic error.
		namePrefix = objectinputstream.readObject().toString();
		firstName = objectinputstream.readObject().toString();
		middleName = objectinputstream.readObject().toString();
		lastName = objectinputstream.readObject().toString();
		nameSuffix = objectinputstream.readObject().toString();
		familyNamePhonetic = objectinputstream.readObject().toString();
		givenNamePhonetic = objectinputstream.readObject().toString();
	}

	@Override
	void writeFields(ObjectOutputStream objectoutputstream) throws IOException {
		// Base data goes first, matching the stream constructor, whose super call reads before
		// readFields; the seven name parts follow in the order readFields expects.
		super.writeFields(objectoutputstream);
		writeString(objectoutputstream, namePrefix);
		writeString(objectoutputstream, firstName);
		writeString(objectoutputstream, middleName);
		writeString(objectoutputstream, lastName);
		writeString(objectoutputstream, nameSuffix);
		writeString(objectoutputstream, familyNamePhonetic);
		writeString(objectoutputstream, givenNamePhonetic);
	}
}
