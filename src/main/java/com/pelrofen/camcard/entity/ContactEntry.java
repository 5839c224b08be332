/*
 * Models one editable contact field, shown as a label spinner with a data text box. It keeps its
 * own edit state and turns that state into a ContentProvider operation. inflateView or bindView
 * must run first, because they set the context and item view that refreshLabelSpinner,
 * readDataFromView, getDataText, toBytes, toOperation and convertToType all read. Text and label
 * edits move the state from normal to modified and set dirty bits. removeFromParent marks saved
 * rows as removed, and toOperation maps each state to an insert, an update, a delete or no
 * operation. toBytes and fromBytes carry the fields through Java object serialization, and
 * fromBytes picks the class to build from the stored type.
 */
package com.pelrofen.camcard.entity;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.provider.ProviderSyncHelper.ContactsDataColumns;

import app.cloud.AppConfig;
import log.Log2;
import log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Registers itself as the text watcher of its data field, so any edit made by the user reaches
 * afterTextChanged.
 */
public class ContactEntry implements TextWatcher {
    /**
     * These are bits in dirtyFlags, which toOperation writes as data12. They combine, so a label
     * change followed by a text edit gives 1 | 4 = 5.
     */
    private static final int FLAG_LABEL_CHANGED = 1;
    private static final int FLAG_DATA_CHANGED = 4;
    private static final int FLAG_CHECKED = 8;

    Logger logger = Log2.getLogger("ContactEntiry");


    public int dirtyFlags = 0;
    public int type;
    public int labelType;

    public String labelText;
    public String dataText;
    public boolean highlighted = false;
    public boolean autoSave = false;
    /**
     * A new entry starts in the insert state, so toOperation inserts it unless setActive(false) or
     * deserialized data sets another state.
     */
    int state = STATE_INSERT; // 0 normal; 1 inserted; 2 modified; 3 removed
    public boolean optional = false;
    private static final int STATE_NORMAL = 0;
    private static final int STATE_INSERT = 1;
    private static final int STATE_MODIFIED = 2;
    private static final int STATE_REMOVED = 3;
    private boolean hidden = false;
    ContactEntry.EntryListener entryListener;
    ContactEntry.EntrySelectListener selectListener;
    protected View valueView = null;

    /**
     * Stays -1 until setRowId is called. Update and delete operations append this id to the
     * content URI.
     */
    long rowId = -1;
    boolean customLabelSet = false;
    boolean labelFilterEnabled = false;
    int labelIndex = 0;
    /**
     * May be null. When it is set, formatValues needs at least four elements.
     */
    int[] values;
    private int[] filterArray = null;
    protected boolean includeData = true;
    public boolean useAltLabels = false;
    String lastText = null;
    String[] labelOptions = null;
    View itemView;
    Context context;
    ViewGroup parentGroup;

    public ContactEntry(int type) {
        this.type = type;
    }

    /**
     * Closes the stream after reading. An IOException is printed and rethrown as a plain Exception
     * without its cause.
     */
    public ContactEntry(ObjectInputStream in) throws Exception {
        try {
            this.readFields(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw new Exception("data read error");
        }
    }

    // Same as above, but the stream is left open.
    public ContactEntry(ObjectInputStream in, int flags) throws Exception {
        try {
            this.readFields(in);
        } catch (IOException e) {
            e.printStackTrace();
            throw new Exception("data read error");
        }
    }

    /**
     * Null is written as an empty string because readFields calls toString on each stored string,
     * and that call would fail on null.
     */
    final void writeString(ObjectOutputStream out, String s) throws IOException {
        if (s == null)
            s = "";
        out.writeObject(s);
    }

    /**
     * Must read in exactly the order writeFields writes: head byte, type, labelType, rowId,
     * highlighted, state, values, dirtyFlags, label text, data text. Changing only one side makes
     * all stored bytes unreadable.
     */
    private void readFields(ObjectInputStream in) throws Exception {
        byte head = in.readByte();
        if (head == 0xff) {
            throw new Exception("data error");
        }
        this.type = in.readInt();
        this.labelType = in.readInt();
        this.rowId = in.readLong();
        this.highlighted = in.readBoolean();
        this.state = in.readInt();
        this.values = (int[]) in.readObject();
        this.dirtyFlags = in.readInt();
        this.labelText = in.readObject().toString();
        this.dataText = in.readObject().toString();
    }

    /**
     * The head byte is always written as 0.
     */
    void writeFields(ObjectOutputStream out) throws IOException {
        out.writeByte((byte) 0x0); //head.
        out.writeInt(this.type);
        out.writeInt(this.labelType);
        out.writeLong(this.rowId);
        out.writeBoolean(this.highlighted);
        out.writeInt(this.state);
        out.writeObject(this.values);
        out.writeInt(this.dirtyFlags);
        writeString(out, this.labelText);
        writeString(out, dataText);
    }

    /**
     * Copies the text from the view first, so the item view must already exist. If serialization
     * fails it returns the single byte 0xff. That is not a valid object stream, so fromBytes
     * returns null for it through its catch block.
     */
    public final byte[] toBytes() {
        readDataFromView();
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream os = new ObjectOutputStream(bos);
            writeFields(os);
            os.close();
            byte[] bytes = bos.toByteArray();
            bos.close();
            return bytes;
        } catch (Exception e) {
            e.printStackTrace();
            return new byte[]{(byte) 0xff};
        }
    }

    /**
     * Joins the first four values with commas, for example {3,0,12,40} gives "3,0,12,40". It
     * returns null when there are no values, and an array shorter than four throws.
     */
    public String formatValues() {
        if (values != null)
            return values[0] + "," + values[1] + "," + values[2] + "," + values[3];
        return null;
    }

    protected void appendIfNotEmpty(StringBuilder sb, String value) {
        if (!TextUtils.isEmpty(value)) {
            sb.append(value).append(" ");
        }
    }

    /**
     * Reads the head byte and type from a first stream, then opens a second stream over the same
     * bytes. The chosen constructor therefore reads again from the start, head byte included.
     * Types 2, 5, 6, 7, 8, 9 and 27 become a plain ContactEntry. An unlisted type, or any
     * exception, gives null.
     */
    public static ContactEntry fromBytes(byte[] bytes) {
        try {
            ContactEntry entry = null;
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            ObjectInputStream is1 = new ObjectInputStream(bis);
            byte head = is1.readByte();
            if (head == 0xff) {
                return null;
            }
            int type = is1.readInt();
            is1.close();
            ByteArrayInputStream bis2 = new ByteArrayInputStream(bytes);
            ObjectInputStream is = new ObjectInputStream(bis2);
            switch (type) {
                case 2:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 27:
                    entry = new ContactEntry(is);
                    break;
                case 3:
                    entry = new AddressEntity(is);
                    break;
                case 4:
                    entry = new OrganizationEntity(is);
                    break;
                case 1:
                    entry = new NameEntity(is);
                    break;
                case 10:
                    entry = new SnsContactEntity(is);
                    break;
                case 11:
                    entry = new DateContactEntry(is);
                    break;
                default:
                    return null;
            }
            return entry;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a new entry of dstType that carries this entry's current text and values under a
     * default label. Label strings are read through context, so the entry must have been inflated.
     * dstType 8 and any type not handled here give null. Example: dstType 5 gives ContactEntry(5,
     * label type 2, its label text, data, values).
     */
    public final ContactEntry convertToType(int dstType, boolean defaultBirthday) {
        ContactEntry result = null;
        String data = getDataText();
        if (dstType != 2 && dstType != 6 && dstType != 7 && dstType != 9 && dstType != 5 && dstType != 27) {
            if (dstType == 3) {
                // Address and organization targets receive getSubValues. Every other target
                // receives getValues.
                result = new AddressEntity(2, lookupString(3, 2), data, null, null, null, null, null, getSubValues());
            } else if (dstType == 4) {
                result = new OrganizationEntity(1, lookupString(4, 1), data, null, null, getSubValues(), optional);
            } else if (dstType == 10) {
                result = new SnsContactEntity(10, 23, lookupString(10, 23), data, getValues(), false);
            } else if (dstType == 11) {
                // Both branches turn the date entry's label filter on. defaultBirthday only
                // chooses label type 1 instead of label type 3.
                if (defaultBirthday)
                    result = new DateContactEntry(1, lookupString(11, 1), data, getValues(), defaultBirthday);
                else{
                    result = new DateContactEntry(3, lookupString(11, 3), data, getValues(), true);
                }
            }
        } else {
            if (dstType == 2) {
                result = new ContactEntry(dstType, 3,
                        Util.getTypeLabel(context.getResources(), dstType, 3), data,
                        getValues());
            } else if (dstType == 5) {
                result = new ContactEntry(dstType, 2, Util.getTypeLabel(
                        context.getResources(), dstType, 2), data,
                        getValues());
            } else if (dstType == 7) {
                result = new ContactEntry(dstType, 5, Util.getTypeLabel(
                        context.getResources(), dstType, 5), data,
                        getValues());
            } else if (dstType == 9) {
                result = new ContactEntry(dstType, 0, Util.getTypeLabel(
                        context.getResources(), dstType, 0), data,
                        getValues());
            } else if (dstType == 6) {
                result = new ContactEntry(6, 6, lookupString(6, 6), data, getValues());
            } else if (dstType == 27) {
                result = new ContactEntry(dstType, 1, Util.getTypeLabel(
                        context.getResources(), dstType, 1), data,
                        getValues());
            }
        }
        Util.info("ContactEntiry", "dstType = " + dstType);
        return result;
    }

    /**
     * resId is passed to Util.getTypeLabel as the entry type.
     */
    protected String lookupString(int resId, int labelId) {
        return Util.getTypeLabel(context.getResources(), resId, labelId);
    }

    public ContactEntry(int type, int labelType, String labelText, String dataText) {
        this(type, labelType, labelText, dataText, null);
    }

    public ContactEntry(int type, int labelType, String labelText, String dataText, int[] values) {
        this.type = type;
        this.labelType = labelType;
        this.labelText = labelText;
        this.dataText = dataText;
        this.values = values;
    }

    /**
     * Rebuilds the spinner choices from the label info for this type, then selects the choice that
     * matches labelText. It stores the choices in labelOptions and the selected position in
     * labelIndex. It needs the item view and context.
     */
    public void refreshLabelSpinner() {
        final Spinner spinner = itemView.findViewById(R.id.label);

        Util.LabelInfo localLabelInfo;
        if (useAltLabels) {
            localLabelInfo = Util.getLabelInfo(context.getResources(), type);
        } else {
            localLabelInfo = Util.getLabelInfo(context.getResources(), type);
        }
        String[] labels = localLabelInfo.labels;
        int[] labelTypes = localLabelInfo.types;
        // fd is one shorter than labels, which fits the case where exactly one label has type 3.
        String[] fd = new String[labels.length - 1];
        boolean find = false;
        // For a date entry with the filter on, label type 3 is dropped from the choices unless the
        // entry already uses it.
        if (type == 11) {
            if (labelFilterEnabled && labelType != 3) {
                int j = 0;
                for (int i = 0; i < labelTypes.length; ++i) {
                    if (labelTypes[i] == 3)
                        continue;
                    fd[j++] = labels[i];
                }
                find = true;

            }
        }

        String[] choiceLabels = null;
        if (find)
            choiceLabels = fd;
        else
            choiceLabels = labels;

        String[] choices;
        // When hasContent is true, an extra last choice with the change-item-type text is added.
        if (hasContent()) {
            choices = new String[choiceLabels.length + 1];
            System.arraycopy(choiceLabels, 0, choices, 0, choiceLabels.length);
            choices[choiceLabels.length] = context.getString(R.string.a_label_change_item_type);
        } else {
            choices = choiceLabels;
        }
        this.labelOptions = choices;
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                R.layout.simple_spinner_item, choices);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);


        adapter.notifyDataSetChanged();
        int labelIdx = -1;
        // Label type 0 never matches here, so a custom label always takes the path below.
        if (labelType != 0) {
            for (int i = 0; i < choices.length; i++) {
                if (labelText != null && labelText.equals(choices[i])) {
                    labelIdx = i;
                    break;
                }
            }
        }
        if (labelIdx > -1) {
            labelIndex = labelIdx;
            spinner.setSelection(labelIdx);
            customLabelSet = false;
        } else {
            // If no choice matches, labelText is put first and selected, and customLabelSet is
            // set. Example: label type 0 with text "Work" gives ["Work", …choices], with index 0.
            ArrayList<String> altChoices = new ArrayList<String>(Arrays.asList(choices));
            altChoices.add(0, labelText);
            adapter = new ArrayAdapter<String>(context,
                    R.layout.simple_spinner_item, altChoices);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            labelIdx = 0;
            labelIndex = labelIdx;
            spinner.setSelection(0);
            customLabelSet = true;
        }
        Util.d("ContactEntiry", "initLs position=" + labelIdx + "  "
                + spinner.getSelectedItemPosition());

    }

    public boolean isDeleted() {
        return this.state == STATE_REMOVED;
    }

    /**
     * An entry counts as blank when its text is empty or it has been removed.
     */
    public boolean isBlank() {
        return isDataEmpty() || isDeleted();
    }

    protected boolean isDataEmpty() {
        return TextUtils.isEmpty(dataText);
    }

    public View createView(Context context, ViewGroup root, ContactEntry.EntryListener entryListener,
                           ContactEntry.EntrySelectListener selectListener, boolean focus) {

        // highlighted is set after inflation. The background is white at alpha 0x33, applied to
        // whatever inflateView returns.
        View view = inflateView(context, root, entryListener, selectListener);
        this.highlighted = focus;
        view.setBackgroundColor(0x33FFFFFF);
        return view;
    }

    /**
     * Inflates the item view on first use and returns the data field.
     *
     * @param context
     * @param root
     * @param entryListener
     * @param selectListener
     * @return
     */
    public View inflateView(Context context, ViewGroup root, ContactEntry.EntryListener entryListener,
                            ContactEntry.EntrySelectListener selectListener) {
        // Context, listeners and parent are replaced on every call. The view is inflated, wired
        // and added to root only the first time, and later calls reuse it.
        parentGroup = root;
        this.context = context;
        this.entryListener = entryListener;
        this.selectListener = selectListener;

        if (itemView == null) {
            itemView = View.inflate(context, R.layout.entry_single_item,
                    null);
            refreshLabelSpinner();
            // init field views.
            TextView tv = itemView.findViewById(R.id.data);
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
        // The length limit is applied again on every call: 50 characters, or 100 for types 7 and
        // 27.
        int length = 50;
        if (type == 7 || type == 27) {
            length = 100;
        }
        ((EditText) valueView).setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        return valueView;
    }

    protected void bindDataListeners() {

        setViewListeners(itemView.findViewById(R.id.data));
    }

    /**
     * The touch listener and the focus listener each receive this entry, so focus events can be
     * reported for it.
     */
    public void setViewListeners(View editText) {
        editText.setOnTouchListener(new TouchFocusListener(this));
        editText.setOnFocusChangeListener(new FocusExpandListener(this));
    }


    protected void setLabelListener() {
        final Spinner spinner = itemView.findViewById(R.id.label);
        spinner.setOnItemSelectedListener(new SpinnerItemListener(this));
    }

    protected void setDeleteListener() {
        View delButton = itemView.findViewById(R.id.delete);
        delButton.setOnClickListener(new EntryClickListener(this));
    }

    /**
     * Type 2 gets phone input and type 5 gets email text input. Every other type gets plain text.
     * The multi-line flag is always added, so type 5 gives TEXT | EMAIL_ADDRESS | MULTI_LINE.
     */
    int inputTypeFor(int type2) {
        int inputType = InputType.TYPE_CLASS_TEXT;
        switch (type2) {
            case 2:
                inputType = InputType.TYPE_CLASS_PHONE;
                break;
            case 5:
                inputType = InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                break;
        }
        inputType = inputType | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        return inputType;
    }

    /**
     * textResId and expandIds go to the focus listener. The touch listener is always attached.
     */
    protected void bindFocusListeners(final int textResId, final int[] expandIds) {
        View view = itemView.findViewById(textResId);
        view.setOnTouchListener(new TouchFocusListener(this));
        // The focus listener is skipped only for the display name field in the international
        // version.
        if (!AppConfig.getInstance().isInternationalVersion() || textResId != R.id.et_display_name) {
            View view1 = itemView.findViewById(textResId);
            view1.setOnFocusChangeListener(new FocusBoundsListener(this, expandIds));
        }

    }

    public interface EntryListener {
        void onEntryChanged(ContactEntry trackable);

        void onEntryFocusChanged(ContactEntry trackable, View v, int[] expandIds);

        void onEntryRemoved(ContactEntry trackable);

    }

    public interface EntrySelectListener {

        void onEntryTypeChanged(ContactEntry trackable, int flags, boolean hasData);

        void onEntryChanged(ContactEntry trackable);

    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * The label-changed bit is set only when the label type differs, so renaming under the same
     * type leaves dirtyFlags unchanged. A saved entry becomes modified. The spinner refresh needs
     * the item view.
     */
    public void setLabel(int labelType, String labelText) {
        if (this.labelType != labelType) {
            this.dirtyFlags |= FLAG_LABEL_CHANGED;
        }
        this.labelType = labelType;
        this.labelText = labelText;
        refreshLabelSpinner();
        if (this.state == STATE_NORMAL) {
            this.state = STATE_MODIFIED;
        }

    }

    /**
     * A hidden entry never has content. refreshLabelSpinner uses this result to decide whether to
     * offer the change-item-type choice.
     */
    public boolean hasContent() {
        return !hidden && (getValues() != null
                        || getSubValues() != null
        );
    }

    public boolean isSpecial() {
        return false;
    }

    public int[][] getSubValues() {
        // The base class has no sub values, so hasContent here depends only on values.
        return null;
    }

    public int[] getValues() {
        return values;
    }

    public void setValues(int[] values) {
        this.values = values;
    }

    /**
     * Reads from the view first, unlike getData, which returns the last stored text.
     */
    public String getDataText() {
        readDataFromView();
        return dataText;
    }

    public String getData() {
        return this.dataText;
    }

    public View getValueView() {
        return valueView;
    }

    public ViewGroup getParentGroup() {
        return parentGroup;
    }

    /**
     * Chooses between inserting on the next toOperation call (true) and writing nothing (false).
     */
    public void setActive(boolean active) {
        if (active) {
            this.state = STATE_INSERT;
        } else {
            this.state = STATE_NORMAL;
        }
    }

    /**
     * Copies the text from the view, then maps the state to an operation. Normal gives null,
     * insert gives an insert and modified gives an update. Removed gives a delete by rowId.
     * rowBackValue is written as contact_id.
     */
    public ContentProviderOperation toOperation(long rowBackValue) {
        readDataFromView();
        boolean isEmpty = this.isDataEmpty();
        if (this.state == STATE_NORMAL) {
            return null;
        }

        ContentProviderOperation.Builder builder = null;
        if (this.state == STATE_INSERT) {
            // A new entry with empty text produces no operation at all.
            if (isEmpty) return null;
            builder =
                    ContentProviderOperation
                            .newInsert(ContactsDataColumns.CONTENT_URI);
            String formattedValues = this.formatValues();
            if (!TextUtils.isEmpty(formattedValues) && this.includeData)
                builder.withValue("data10", formattedValues);
            // Unless autoSave is set, dirtyFlags is replaced by 8 alone. Any label or data bits
            // are dropped, and data12 is written as "8".
            if (!autoSave) {
                this.dirtyFlags = FLAG_CHECKED;
            }

        } else if (this.state == STATE_MODIFIED) {
            // Clearing the text of a saved row deletes that row instead of storing empty data.
            if (isEmpty) {
                builder = ContentProviderOperation.newDelete(ContentUris.withAppendedId(
                        ContactsDataColumns.CONTENT_URI, rowId));
                return builder.build();
            }
            builder = ContentProviderOperation.newUpdate(ContentUris.withAppendedId(
                    ContactsDataColumns.CONTENT_URI, rowId));
            String formattedValues = this.formatValues();
            if (!TextUtils.isEmpty(formattedValues) && this.includeData)
                builder.withValue("data10", formattedValues);
            else {
                // An explicit null clears an earlier data10 when there are no values or data is
                // excluded.
                builder.withValue("data10", null);
            }
        } else if (this.state == STATE_REMOVED) {
            builder = ContentProviderOperation.newDelete(ContentUris.withAppendedId(
                    ContactsDataColumns.CONTENT_URI, rowId));
            return builder.build();
        }
        // Only insert and update operations reach this point.
        builder.withValue("contact_id", rowBackValue);
        builder.withValue("content_mimetype", this.type);
        builder.withValue("data2", this.labelType);
        int value = this.dirtyFlags;
        if (value > 0) {
            builder.withValue("data12", String.valueOf(value));
        }
        // Label type 0 means a custom label, so its text is stored in data3.
        if (this.labelType == 0) {
            builder.withValue("data3", this.labelText);
        }

        // Type 6 also copies the label type, and a custom label's text, into data4 and data5.
        if (this.type == 6) {
            builder.withValue("data4", this.labelType);
            if (this.labelType == 0) {
                builder.withValue("data5", this.labelText);
            }
        } else if (this.type == 2) {
            // Type 2 text is formatted as a phone number, and dataText keeps the formatted result
            // after this call.
            this.dataText = Util.formatPhoneNumber(this.dataText);
        }
        builder.withValue("data1", this.dataText);

        return builder.build();
    }

    public void readDataFromView() {
        // After bindView the item view is the text view itself. After inflation the text is looked
        // up by R.id.data. Surrounding whitespace is trimmed.
        if (this.itemView instanceof TextView) {
            this.dataText = ((TextView) itemView).getText().toString().trim();
        } else {
            View v = this.itemView.findViewById(R.id.data);
            this.dataText = ((TextView) v).getText().toString().trim();
        }
    }

    protected void addWatcherTo(int resId) {
        TextView tv = (TextView) itemView.findViewById(resId);
        tv.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        // Saves the text before the edit so afterTextChanged can tell whether anything really
        // changed.
        lastText = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {


    }

    @Override
    public void afterTextChanged(Editable s) {
        // Skips changes that leave the text the same, such as setting identical text, so the entry
        // is not marked dirty.
        if (TextUtils.equals(lastText, s.toString())) {
            return;
        }
        if (this.entryListener != null) {
            // The listener is told before the flags and state change, so it still sees the state
            // from before the edit.
            this.entryListener.onEntryChanged(ContactEntry.this);
        }
        this.dirtyFlags |= FLAG_DATA_CHANGED;
        if (this.state == STATE_NORMAL)
            this.state = STATE_MODIFIED;
        logger.debug("afterTextChanged" + state);

    }

    public boolean isInserted() {
        return this.state == STATE_INSERT;
    }

    public boolean isModified() {
        return this.state == STATE_MODIFIED;
    }

    /**
     * Removes the view; saved entries are only marked as removed.
     *
     * @return true if the entry had not been saved yet
     */
    public boolean removeFromParent() {

        // The view is detached in every state. Only normal or modified entries become removed, so
        // that toOperation deletes their row, and then this returns false. Inserted or already
        // removed entries return true.
        this.parentGroup.removeView(itemView);
        if (this.state == STATE_MODIFIED || this.state == STATE_NORMAL) {
            this.state = STATE_REMOVED;
            return false;
        }
        return true;
    }

    public void setExtraFlag(boolean flag) {

    }

    public void setPendingFlag(boolean flag) {
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * With data excluded, toOperation writes no data10 on insert and writes a null data10 on
     * update. A saved entry becomes modified.
     */
    public void setIncludeData(boolean include) {
        this.includeData = include;
        if (this.state == STATE_NORMAL)
            this.state = STATE_MODIFIED;
    }

    private void attachTouchListener(View target) {
        target.setOnTouchListener(new TouchFocusListener(this));
    }

    /**
     * Binds to an existing text view instead of inflating one. Context and parent group are not
     * set here.
     */
    public View bindExistingView(View view, ContactEntry.EntryListener listener) {
        this.entryListener = listener;
        bindView(view);
        // set selection changed listener
        attachTouchListener(view);
        view.setOnFocusChangeListener(new FocusExpandListener(this));
        return view;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    /**
     * Refreshes the spinner straight away, so the item view must exist.
     */
    public void setLabelFilter(boolean filter) {
        labelFilterEnabled = filter;
        refreshLabelSpinner();
    }

    public void setFilterArray(int[] filter) {
        this.filterArray = filter;
    }

    /**
     * filterArray is passed to Util.mergeValues. A null result keeps the current values.
     */
    public void mergeValues(int[] v1, int[] v2) {
        int[] values = Util.mergeValues(filterArray, v1, v2);
        if (values != null) {
            this.values = values;
        }
    }

    public void clearValues() {
        this.values = null;
    }

    public void collectValues(List<int[]> list) {
        if (this.values != null)
            list.add(values);
    }

    public int[] getValueArray() {
        return this.values;
    }

    /**
     * v must be a TextView, because the item view is cast to one. Its text and input type are set
     * from this entry, and this entry is added as a watcher.
     */
    public void bindView(View v) {
        this.itemView = v;
        TextView tvName = (TextView) itemView;
        tvName.setText(this.dataText);
        tvName.setInputType(inputTypeFor(type));
        tvName.addTextChangedListener(this);
    }
}
