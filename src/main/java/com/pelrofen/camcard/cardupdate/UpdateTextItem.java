/*
 * Shows one vCard field as a row of the compare screen: a label marks it new or old, getText gives
 * its text, and a checkbox holds whether it is kept. createView has to run before isChecked,
 * getData or setChecked, because they read the checkbox it makes. Taps reach the listener, while
 * setChecked changes the box without telling it.
 */
package com.pelrofen.camcard.cardupdate;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.vcard.VCardEntry;

/**
 * One text row in the compare screen (phone, mail, address, company, IM, web, SNS, date or nick
 * name). Its checkbox decides whether the row's data is kept.
 */
public class UpdateTextItem extends UpdateItem implements CompoundButton.OnCheckedChangeListener {
    /**
     * Must be a CardUpdateCompareItemListener or null, because onCheckedChanged casts it to that
     * type.
     */
    ItemChangeListener changeListener = null;
    public Object data;
    private View itemView;
    private CheckBox checkBox;

    public UpdateTextItem(long itemId, int itemType, Object object, boolean isCheck, boolean isComparison,
                          boolean isDelete, ItemChangeListener listener) {
        type = itemType;
        data = object;
        checked = isCheck;
        // selected picks the label: true shows the new-value text, false the old-value text in
        // gray.
        selected = isComparison;
        pending = isDelete;
        changeListener = listener;
    }

    public View createView(Context context, ViewGroup parent) {
        // The row is inflated only on the first call. Later calls add the same view again, so it
        // must first leave its old parent, since addView rejects a view that already has one.
        if (itemView == null) {
            itemView = View.inflate(context, R.layout.update_text_itemview, null);
            TextView labelView = itemView.findViewById(R.id.item_type);
            if (selected) {
                labelView.setText(R.string.c_compare_text_new);
            } else {
                labelView.setText(R.string.c_compare_text_old);
                labelView.setTextColor(context.getResources().getColor(R.color.color_font_gray));
            }
            ((TextView) itemView.findViewById(R.id.item_text)).setText(getText(data));
            checkBox = itemView.findViewById(R.id.item_checkbox);
            // The state is set before the listener is attached, so showing the first value doesn't
            // report a check.
            checkBox.setChecked(checked);
            checkBox.setOnCheckedChangeListener(this);
        }
        parent.addView(itemView);
        return itemView;
    }

    /** The text a row shows for its vCard data. */
    static String getText(Object data) {
        if (data instanceof VCardEntry.PhoneData) {
            return ((VCardEntry.PhoneData) data).data;
        } else if (data instanceof VCardEntry.EmailData) {
            return ((VCardEntry.EmailData) data).data;
        } else if (data instanceof VCardEntry.PostalData) {
            return ((VCardEntry.PostalData) data).getFormattedAddress();
        } else if (data instanceof VCardEntry.OrganizationData) {
            return ((VCardEntry.OrganizationData) data).getFormattedString();
        } else if (data instanceof VCardEntry.ImData) {
            return ((VCardEntry.ImData) data).data;
        } else if (data instanceof VCardEntry.WebSiteData) {
            return ((VCardEntry.WebSiteData) data).data;
        } else if (data instanceof VCardEntry.SnsData) {
            return ((VCardEntry.SnsData) data).data;
        } else if (data instanceof VCardEntry.EventData) {
            return ((VCardEntry.EventData) data).data;
        } else if (data instanceof VCardEntry.NickNameData) {
            return ((VCardEntry.NickNameData) data).nickName;
        }
        // Any other type falls back to toString, and null gives an empty row.
        return data != null ? data.toString() : "";
    }

    @Override
    public boolean isChecked() {
        // checkBox stays null until createView runs.
        return checkBox.isChecked();
    }

    @Override
    public void onCheckedChanged(CompoundButton component, boolean isCheck) {
        if (changeListener != null) {
            ((CardUpdateCompareItemListener) changeListener).onItemChecked(this, isCheck);
        }
    }

    @Override
    public Object getData() {
        // An unchecked row yields null, which drops its data.
        return checkBox.isChecked() ? data : null;
    }

    @Override
    public void setChecked(boolean isChecked) {
        // The listener is off while the box changes, so a change made in code doesn't call
        // onItemChecked.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(isChecked);
        checkBox.setOnCheckedChangeListener(this);
    }
}
