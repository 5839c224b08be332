package com.pelrofen.cardedit.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * One labelled input of the card editor: an edit field that reports its focus and text changes,
 * under its key, to the listener it was set up with.
 */
public class InfoFieldsInputView extends LinearLayout {
    private final EditText etFields;
    private String key;
    private FieldInputListener listener;

    public InfoFieldsInputView(Context context) {
        this(context, null);
    }

    public InfoFieldsInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        etFields = new EditText(context);
        etFields.setSingleLine(true);
        addView(etFields, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        etFields.setOnFocusChangeListener((v, hasFocus) -> {
            if (listener != null) {
                listener.onFieldFocusChange(key, hasFocus);
            }
        });
        etFields.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.onFieldTextChange(s.toString(), key);
                }
            }
        });
    }

    /** Names the field, shows hint while it is empty and value as its text. */
    public void setup(String key, String hint, String value, FieldInputListener listener) {
        this.key = key;
        this.listener = null;
        etFields.setHint(hint);
        etFields.setText(value);
        this.listener = listener;
    }

    public void initField(String key, String hint, String value, FieldInputListener listener) {
        setup(key, hint, value, listener);
    }

    public void setMaxLength(int maxLength) {
        etFields.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
    }

    /** A taller field of several lines for longer text such as the headline: the given height in px, text from the top. */
    public void setEditTextHeight(int height) {
        etFields.setSingleLine(false);
        etFields.getLayoutParams().height = height;
        etFields.setGravity(android.view.Gravity.TOP | android.view.Gravity.START);
        etFields.requestLayout();
    }

    public EditText getEtFields() {
        return etFields;
    }

    public String getValue() {
        return etFields.getText().toString();
    }

    /** Whether nothing is typed. */
    public boolean isEmpty() {
        return getValue().length() == 0;
    }

    public void setValue(String value) {
        etFields.setText(value);
    }
}
