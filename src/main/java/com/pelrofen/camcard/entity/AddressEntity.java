/*
 * Holds one postal address as six text parts plus optional bounds arrays, and moves it between an
 * inflated address layout, object streams and a contacts data row. createView inflates and wires
 * the layout once. readDataFromView copies the trimmed box text back into the fields, and
 * toOperation calls it before turning the entry's state into an insert, update or delete.
 * formatValues packs coords into the data10 text, and readFields must read in the same order that
 * writeFields writes.
 */
package com.pelrofen.camcard.entity;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.provider.ProviderSyncHelper.ContactsDataColumns;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class AddressEntity extends ContactEntry {

	public String pobox;
	public String street;
	public String city;
	public String province;
	public String postcode;
	public String country;
	/**
	 * Mirrors the expander checkbox in reverse: a checked box means folded, so expanded is false.
	 */
	boolean expanded = false;
	int[][] coords;

	View[] boxViews;
	int[][] baseCoords;

	public AddressEntity(int tp, String customLabel, String str, String pobox,
			String ct, String prov, String ctry, String postcode,
			int[][] coords) {
		super(3, tp, customLabel, null);

		this.street = str;
		this.pobox = pobox;
		city = ct;
		province = prov;
		country = ctry;
		this.postcode = postcode;
		// Bounds are kept only when at least two arrays are given, and a missing second array
		// reuses the first. The caller's array is stored and changed in place, so {b, null}
		// becomes {b, b}, while a one-element array leaves coords null.
		if (coords != null && coords.length > 1) {
			this.coords = coords;
			if (coords[1] == null) {
				coords[1] = coords[0];
			}
		}
	}

	public AddressEntity(int tp, String customLabel, String str, String pobox,
			String ct, String prov, String ctry, String postcode) {
		this(tp, customLabel, str, pobox, ct, prov, ctry, postcode, null);
	}

	public AddressEntity(ObjectInputStream in) throws Exception {
		// The stream goes to the base constructor first and then to readFields. It is closed
		// whether reading succeeds or not, and any failure is rethrown as a plain Exception.
		super(in, 0);
		try {
			readFields(in);
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("AddressEntity data read error");
		} finally {
			in.close();
		}
	}

	private void initBoxViews() {
		setViewListeners(itemView.findViewById(R.id.box_province));
		setViewListeners(itemView.findViewById(R.id.box_country));
		setViewListeners(itemView.findViewById(R.id.box_city));
		setViewListeners(itemView.findViewById(R.id.box_street));
		setViewListeners(itemView.findViewById(R.id.box_pobox));
		setViewListeners(itemView.findViewById(R.id.box_postcode));
	}

	@Override
	public int[] getValues() {
		return null;
	}

	@Override
	public View inflateView(Context context, ViewGroup parent,
			EntryListener listener, EntrySelectListener selectListener) {
		return createView(context, parent, listener, selectListener, false);
	}

	@Override
	public void clearValues() {
		coords = null;
		initBoxViews();
	}

	@Override
	public String formatValues() {
		String str = null;
		// Produces eight comma-separated integers, four per bounds array, with -1,-1,-1,-1 for a
		// missing array, and returns null when coords is null. For example, {{1,2,3,4}, null}
		// gives 1,2,3,4,-1,-1,-1,-1.
		if (coords != null) {
			String firstCoords = null;
			if (coords[0] == null) {
				firstCoords = "-1,-1,-1,-1,";
			}else {
				firstCoords = coords[0][0] + "," + coords[0][1] + "," + coords[0][2] +","+ coords[0][3];
				firstCoords += ",";
			}
			str =firstCoords;
			if (coords[1] == null) {
				str +="-1,-1,-1,-1";
			} else {
				str += coords[1][0] + "," + coords[1][1] + ","
						+ coords[1][2] +","+ coords[1][3];
			}
		}

		return str;
	}

	public int[][] getCoords(){
		return coords;
	}

	@Override
	public int[][] getSubValues() {
		return coords;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
		((CheckBox)itemView.findViewById(R.id.btn_entry_expander)).setChecked(!expanded);
	}

	@Override
	public String getDataText() {
		StringBuilder sb = new StringBuilder();

		appendIfNotEmpty(sb, street);
		appendIfNotEmpty(sb, pobox);
		appendIfNotEmpty(sb, city);
		appendIfNotEmpty(sb, province);
		appendIfNotEmpty(sb, country);
		appendIfNotEmpty(sb, postcode);

		return sb.toString();
	}

	@Override
	public boolean isDataEmpty() {
		return TextUtils.isEmpty(pobox) && TextUtils.isEmpty(street)
				&& TextUtils.isEmpty(city) && TextUtils.isEmpty(province)
				&& TextUtils.isEmpty(country) && TextUtils.isEmpty(postcode);
	}

	public boolean isExpanded() {
		return expanded;
	}

	@Override
	public View createView(Context context, ViewGroup parent,
			EntryListener listener, EntrySelectListener selectListener,
			boolean deletable) {
		parentGroup = parent;
		this.context = context;
		this.entryListener = listener;
		this.selectListener = selectListener;
		// The layout is inflated, wired and added to the parent only on the first call. Later
		// calls keep the existing view and listeners but still store the new context, parent and
		// listeners.
		if (itemView == null) {

			itemView = View.inflate(context, R.layout.entry_address, null);
			boxViews = new View[3];
			boxViews[0] = itemView.findViewById(R.id.box_province);
			boxViews[1] = itemView.findViewById(R.id.box_country);
			boxViews[2] = itemView.findViewById(R.id.box_pobox);
			
			((TextView) boxViews[0]).setText(province);
			((TextView) boxViews[1]).setText(country);
			((TextView) boxViews[2]).setText(pobox);

			((TextView) itemView.findViewById(R.id.box_street))
					.setText(street);
			((TextView) itemView.findViewById(R.id.box_city)).setText(city);
			((TextView) itemView.findViewById(R.id.box_postcode))
					.setText(postcode);
			
			((TextView) boxViews[0]).setInputType(inputTypeFor(type));
			((TextView) boxViews[1]).setInputType(inputTypeFor(type));
			((TextView) boxViews[2]).setInputType(inputTypeFor(type));
			
			((TextView) itemView.findViewById(R.id.box_street)).setInputType(inputTypeFor(type));
			((TextView) itemView.findViewById(R.id.box_city)).setInputType(inputTypeFor(type));
			((TextView) itemView.findViewById(R.id.box_postcode)).setInputType(inputTypeFor(type));

			CheckBox chk = (CheckBox) itemView
					.findViewById(R.id.btn_entry_expander);
			chk.setOnCheckedChangeListener(new ExpanderToggleListener(this));
			// Checking the expander makes ExpanderToggleListener set expanded to false, so a new
			// entry starts folded.
			chk.setChecked(true);
			refreshLabelSpinner();

			// The first bounds array is bound to the five address-line boxes and the second to the
			// postcode box.
			if (coords != null) {
				bindFocusListeners(R.id.box_province, coords[0]);
				bindFocusListeners(R.id.box_country, coords[0]);
				bindFocusListeners(R.id.box_city, coords[0]);
				bindFocusListeners(R.id.box_street, coords[0]);
				bindFocusListeners(R.id.box_pobox, coords[0]);
				bindFocusListeners(R.id.box_postcode, coords[1]);
			} else {
				initBoxViews();
			}

			addWatcherTo(R.id.box_province);
			addWatcherTo(R.id.box_country);
			addWatcherTo(R.id.box_city);
			addWatcherTo(R.id.box_pobox);
			addWatcherTo(R.id.box_street);
			addWatcherTo(R.id.box_postcode);

			setLabelListener();
			setDeleteListener();
			parent.addView(itemView);
		}
		// The street box is the value view returned on every call. For type 3 it is limited to 100
		// characters, and setFilters replaces earlier filters, so repeated calls don't stack them.
		valueView = itemView.findViewById(R.id.box_street);
		if (type == 3) {
			((EditText) valueView).setFilters(new InputFilter[] { new InputFilter.LengthFilter(100)});
		}
		return valueView;
	}

	@Override
	public void readDataFromView() {
		pobox = ((TextView) itemView.findViewById(R.id.box_pobox)).getText()
				.toString().trim();
		street = ((TextView) itemView.findViewById(R.id.box_street)).getText()
				.toString().trim();
		city = ((TextView) itemView.findViewById(R.id.box_city)).getText()
				.toString().trim();
		province = ((TextView) itemView.findViewById(R.id.box_province))
				.getText().toString().trim();
		country = ((TextView) itemView.findViewById(R.id.box_country)).getText()
				.toString().trim();
		postcode = ((TextView) itemView.findViewById(R.id.box_postcode))
				.getText().toString().trim();
	}

	public void setBaseCoords(int[][] coords) {
		this.baseCoords = coords;
	}

	@Override
	public void mergeValues(int[] hs, int[] vs) {
		// Nothing changes unless coords and baseCoords both exist with equal length. In that case
		// each element of coords is reassigned from its base array through Util.mapBounds.
		if (coords == null || baseCoords == null
				|| coords.length != baseCoords.length) {
			return;
		}
		for (int i = 0; i < baseCoords.length; i++) {
			coords[i] = Util.mapBounds(baseCoords[i], hs, vs);
		}
	}

	@Override
	public void collectValues(List<int[]> collected) {
		if (coords != null) {
			for (int[] cs : coords) {
				if (cs != null) {
					collected.add(cs);
				}
			}
		}
	}

	void readFields(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		// Reads the six text parts and then the bounds in exactly the order writeFields writes
		// them, so both sides must change together.
		street = in.readObject().toString();
		pobox = in.readObject().toString();
		city = in.readObject().toString();
		province = in.readObject().toString();
		country = in.readObject().toString();
		postcode = in.readObject().toString();
		coords = (int[][]) in.readObject();
	}

	@Override
	void writeFields(ObjectOutputStream out) throws IOException {
		super.writeFields(out);
		writeString(out, street);
		writeString(out, pobox);
		writeString(out, city);
		writeString(out, province);
		writeString(out, country);
		writeString(out, postcode);
		out.writeObject(coords);
	}

	@Override
	public ContentProviderOperation toOperation(long rawContactInsertIndex) {
		// Pulls current box text into the fields first, so unsaved edits are included. d is true
		// when all six parts are empty after trimming.
		readDataFromView();
		ContentProviderOperation.Builder builder = null;
		boolean d = TextUtils.isEmpty(pobox) && TextUtils.isEmpty(street)
				&& TextUtils.isEmpty(city) && TextUtils.isEmpty(province)
				&& TextUtils.isEmpty(country) && TextUtils.isEmpty(postcode);
		switch (state) {
		case 1: { // new entry
			if (d) {
				return null;
			}
			builder = ContentProviderOperation
					.newInsert(ContactsDataColumns.CONTENT_URI);
			String exData = formatValues();
			// Packed bounds go into data10 only when coords exist and includeData is set.
			if (!TextUtils.isEmpty(exData) && includeData) {
				builder.withValue("data10", exData);
			}
			if (!autoSave) {
				dirtyFlags = 8;
			} 
			break;
		}
		case 2: { // existing entry
			// Clearing every part of a stored address deletes its row instead of saving an empty
			// one.
			if (d) {
				return ContentProviderOperation.newDelete(
						ContentUris.withAppendedId(
								ContactsDataColumns.CONTENT_URI, rowId))
						.build();
			}
			builder = ContentProviderOperation
					.newUpdate(ContentUris.withAppendedId(
							ContactsDataColumns.CONTENT_URI, rowId));
			String exData = formatValues();
			if (!TextUtils.isEmpty(exData) && includeData ) {
				builder.withValue("data10", exData);
			} else {
				builder.withValue("data10", null);
			}
			break;
		}
		case 3: // removed entry
			return ContentProviderOperation
					.newDelete(
							ContentUris.withAppendedId(
									ContactsDataColumns.CONTENT_URI, rowId))
					.build();
		default:
			return null;
		}

		builder.withValue("contact_id", rawContactInsertIndex);
		builder.withValue("content_mimetype", type);
		builder.withValue("data2", labelType);
		// data12 is written only for a positive dirtyFlags, and data3 carries the custom label
		// only when labelType is 0.
		if ( dirtyFlags > 0){
			builder.withValue("data12", String.valueOf(dirtyFlags));
		}
		if ( labelType == 0 ){
			builder.withValue("data3", labelText);
		}
		builder.withValue("data4", street);
		builder.withValue("data5", pobox);
		builder.withValue("data6", city);
		builder.withValue("data7", province);
		builder.withValue("data8", postcode);
		builder.withValue("data9", country);
		// data1 holds the whole address joined by Util.formatAddress, while data4 to data9 keep
		// the separate parts.
		builder.withValue("data1",
				Util.formatAddress(pobox, street, city, province, postcode, country));
		return builder.build();
	}
}
