/*
 * Contact field entry for dates: its type is always 11, and it shows its value in a date button
 * instead of a text box.
 */
package com.pelrofen.camcard.entity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pelrofen.BCRLite.R;
import com.pelrofen.view.DateButton;

import java.io.ObjectInputStream;

public class DateContactEntry extends ContactEntry {
    public DateContactEntry(int type, String labelText, String dataText, boolean isBirthday) {
        this(type, labelText, dataText, null, isBirthday);
    }

    /**
     * The first argument becomes the label type. isBirthday turns on the label filter, which hides
     * label type 3 unless the entry already uses it.
     */
    public DateContactEntry(int type, String labelText, String dataText, int[] values, boolean isBirthday) {
        super(11, type, labelText, dataText, values);
        this.labelFilterEnabled = isBirthday;
    }

    public DateContactEntry(ObjectInputStream in) throws Exception {
        super(in);
    }

    @Override
    public View inflateView(Context context, ViewGroup root, EntryListener entryListener,
                            EntrySelectListener selectListener) {
        // Unlike the base method, this returns the whole item view, sets no length limit and
        // leaves valueView unset.
        parentGroup = root;
        this.context = context;
        this.entryListener = entryListener;
        this.selectListener = selectListener;
        if (itemView == null) {
            itemView = View.inflate(context, R.layout.entry_date, null);
            setLabelListener();
            setDeleteListener();
            refreshLabelSpinner();
            DateButton tv = (DateButton) itemView.findViewById(R.id.data);
            // The date button parses dataText once, on first inflation. The watcher is added after
            // the view is attached to root.
            tv.parseDate(dataText);
            root.addView(itemView);
            tv.addTextChangedListener(this);
        }


        return itemView;
    }
}
