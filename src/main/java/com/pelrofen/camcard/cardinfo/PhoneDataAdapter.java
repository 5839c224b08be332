/*
 * Binds a list of PhoneData to contact rows showing the number and a label, with the row's action
 * icon hidden.
 */
package com.pelrofen.camcard.cardinfo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.jcard.PhoneData;

import java.util.ArrayList;

public class PhoneDataAdapter extends ArrayAdapter<PhoneData> {
	private ArrayList<PhoneData> phoneDataList;
	private Context context;

	public PhoneDataAdapter(Context context, int textViewResourceId,
			ArrayList<PhoneData> phoneDataList) {
		super(context, textViewResourceId, phoneDataList);
		this.phoneDataList = phoneDataList;
		this.context = context;
	}

	/**
	 * The count comes from the list passed to the constructor, the same list the base adapter
	 * holds.
	 */
	@Override
	public int getCount() {
		return phoneDataList.size();
	}

	/**
	 * Inflates a fresh row on each call; convertView is not used.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = View.inflate(context, R.layout.ll_card_contact_single_item, null);
		View btnMap = v.findViewById(R.id.img_action);
		btnMap.setVisibility(View.GONE);
		PhoneData phoneData = phoneDataList.get(position);
		String label = phoneData.getCustomLabel();
		int type = phoneData.getSubType();
		// A non-zero subtype replaces the entry's custom label with the localized type label from
		// Util.getTypeLabel. Subtype 0 keeps the custom label.
		if (type != 0) {
			if (phoneData.isECard()) {
				label =Util.getTypeLabel(context.getResources(), 2, type);
            } else {
            	label = Util.getTypeLabel(context.getResources(), 2, type);
            }
		}
		TextView tvDetail = (TextView) v.findViewById(R.id.tv_detail);
		tvDetail.setText(phoneData.getValue());
		TextView tvLabel = (TextView) v.findViewById(R.id.tv_label);
        tvLabel.setText(label);
        return v;
	}
}
