/*
 * Contact field entry that can be locked. When readOnly is set, the label spinner, data field and
 * delete button are disabled after inflation, and the data limit is raised to 100 characters.
 * Otherwise it inflates and wires the view in the same way as the base single-item entry.
 */
package com.pelrofen.camcard.entity;

import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;

public class LockableContactEntry extends ContactEntry {

    /**
     * Fixed at construction. No setter is shown, so the lock cannot be lifted later.
     */
    private boolean readOnly = false;

    public LockableContactEntry(int type, int labelType, String labelText,
                         String dataText, int[] values, boolean readOnly) {
        super(type, labelType, labelText, dataText, values);
        this.readOnly = readOnly;
    }

    @Override
    public View inflateView(Context context, ViewGroup root,
                            EntryListener entryListener, EntrySelectListener selectListener) {
        // Context, listeners and parent are replaced on every call. The view is inflated and
        // attached only once.
        parentGroup = root;
        this.context = context;
        this.entryListener = entryListener;
        this.selectListener = selectListener;

        if (itemView == null) {
            itemView = View.inflate(context, R.layout.entry_single_item, null);
            refreshLabelSpinner();
            // init field views.
            TextView tv = (TextView) itemView.findViewById(R.id.data);
            tv.setText(dataText);
            tv.setInputType(inputTypeFor(type));
            tv.setMaxLines(1);
            bindDataListeners();
            setLabelListener();
            setDeleteListener();
            tv.addTextChangedListener(this);
            root.addView(itemView);
        }

        valueView = itemView.findViewById(R.id.data);
        // The limit is 50 characters, or 100 for types 7 and 27. A locked entry then gets 100 in
        // every case.
        int length = 50;
        if (type == 7 || type == 27) {
            length = 100;
        }
        ((EditText) valueView)
                .setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                        length)});
        // field is the data box itself. Its findViewById(R.id.data) returns the box, because a
        // view finds itself when its own id matches.
        View field = this.valueView;
        if (readOnly) {
            itemView.findViewById(R.id.label).setEnabled(false);
            field.findViewById(R.id.data).setEnabled(false);
            ((TextView) field.findViewById(R.id.data))
                    .setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                            100)});
            itemView.findViewById(R.id.delete).setEnabled(false);
        }
        return field;
    }

    @Override
    public View createView(Context context, ViewGroup root, EntryListener entryListener,
                           EntrySelectListener selectListener, boolean focus) {
        // Inflates first, then marks the highlight and the translucent background on the returned
        // data field.
        View view = inflateView(context, root, entryListener, selectListener);
        this.highlighted = focus;
        view.setBackgroundColor(0x33FFFFFF);
        // The lock is applied again to the inflated item, so it also holds on later
        // calls that reuse the inflated item.
        if (readOnly) {
            View field = itemView;
            field.findViewById(R.id.label).setEnabled(false);
            field.findViewById(R.id.data).setEnabled(false);
            ((TextView) field.findViewById(R.id.data))
                    .setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                            100)});
            field.findViewById(R.id.delete).setEnabled(false);
        }
        return view;
    }
}
