/*
 * Holds one contact entry edited in a single text box and turns it into a contacts-data insert,
 * update or delete. flag is stored after the base fields when serialized. When flag is true,
 * inflateView disables the text box and skips the label listener, so the entry is shown but cannot
 * be edited there. toOperation reads the box first, chooses the operation from state, and writes
 * flag as text into data4 unless type is 6.
 */
package com.pelrofen.camcard.entity;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.provider.ProviderSyncHelper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SnsContactEntity extends ContactEntry {
    /**
     * A boxed Boolean that starts false. writeFields and inflateView unbox it.
     */
    public Boolean flag = false;
	/**
	 * The base constructor reads its own fields first, then the flag is read. The stream is closed
	 * in every case.
	 */
	public SnsContactEntity(ObjectInputStream in) throws Exception {
		super(in, 0);
		try {
			flag = in.readBoolean();
		} catch (IOException e) {
			e.printStackTrace();
			throw new Exception("SNSContactEntity data read error");
		} finally {
			in.close();
		}
	}

	@Override
	public ContentProviderOperation toOperation(long rawContactId) {
		readDataFromView();
		boolean isEmpty = isDataEmpty();
		ContentProviderOperation.Builder builder = null;
		switch (state) {
		case 0:
			return null;
		case 1:
			if (isEmpty)
				return null;
			builder = ContentProviderOperation
					.newInsert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
			final String pos = formatValues();
			// Unlike the organization entry, data10 here does not depend on includeData.
			if (!TextUtils.isEmpty(pos)) {
				builder.withValue("data10", pos);
			}
			if (!autoSave) {
				dirtyFlags = 8;
			}
			break;
		case 3:
			return ContentProviderOperation.newDelete(
					ContentUris.withAppendedId(
							ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, rowId))
					.build();
		case 2:
			if (isEmpty) {
				return ContentProviderOperation
						.newDelete(ContentUris.withAppendedId(
								ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
								rowId)).build();
			}
			builder = ContentProviderOperation
					.newUpdate(ContentUris.withAppendedId(
							ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, rowId));
			final String posi = formatValues();
			if (!TextUtils.isEmpty(posi)) {
				builder.withValue("data10", posi);
			} else {
				builder.withValue("data10",
						null);
			}

			break;
		default:
			break;
		}

		builder.withValue("contact_id",
				rawContactId);
		builder.withValue("content_mimetype", type);
		builder.withValue("data2", labelType);
		if (dirtyFlags > 0) {
			builder.withValue(
					"data12",
					String.valueOf(dirtyFlags));
		}
		// data4 receives flag as "true" or "false". For type 6 it is overwritten with labelType,
		// and a custom label text also goes into data5.
		builder.withValue("data4",
				String.valueOf(flag));
		if (labelType == 0) {
			builder.withValue("data3", labelText);
		}
		if (type == 6) {
			builder.withValue("data4",
					labelType);
			if(labelType == 0){
			builder.withValue("data5", labelText);
			}
		}
		builder.withValue("data1", dataText);
		return builder.build();
	}

	@Override
	public String formatValues() {
		// Joins the first four values, so {10,20,30,40} gives "10,20,30,40". It returns null when
		// there are no values.
		return values != null ? values[0] + "," + values[1] + "," + values[2]
                               + "," + values[3] : null;
	}
	
	public SnsContactEntity(int type, int labelType, String labelText,
			String dataText) {
		super(type, labelType, labelText, dataText);
	}

	public SnsContactEntity(int type, int labelType, String labelText,
			String dataText, int[] values, boolean flag) {
		// The base receives 10 as its type, whatever type is passed.
		super(10, labelType, labelText, dataText, values);
		this.flag = flag;
	}

	@Override
	public View inflateView(Context context, ViewGroup parent,
			EntryListener listener, EntrySelectListener selectListener) {
		parentGroup = parent;
		this.context = context;
		this.entryListener = listener;
		this.selectListener = selectListener;
		if (itemView == null) {
			itemView = View.inflate(context, R.layout.entry_single_item, null);
			// 标签spinner
			refreshLabelSpinner();
			// A flagged entry gets no label listener, and its spinner is only marked unselected.
			if(flag){
				Spinner spinner =((Spinner)itemView.findViewById(R.id.label));
				spinner.setSelected(false);
			}else{
				setLabelListener();
			}
			TextView dataView = (TextView) itemView.findViewById(R.id.data);
			dataView.setText(dataText);
			dataView.setInputType(inputTypeFor(type));
			if (flag) {
				dataView.setEnabled(false);
				dataView.setBackgroundResource(R.drawable.global_edittext_bg);
			} else {
				bindDataListeners();
			}
			// 删除按钮
			setDeleteListener();
			dataView.addTextChangedListener(this);
			// 添加至父控件
			parent.addView(itemView);
		}
		// 指定首选焦点
		valueView = itemView.findViewById(R.id.data);
		return itemView;
	}
	
	@Override
	void writeFields(ObjectOutputStream out) throws IOException {
		super.writeFields(out);
		out.writeBoolean(flag);
	}
	
}
