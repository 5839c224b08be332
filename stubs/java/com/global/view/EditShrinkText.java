package com.global.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrofen.view.ClearEditText;

/**
 * Stand-in for the global view library's labelled input (not served): a title over a text field
 * whose title shrinks while the field has focus or text; a password field gets a show/hide
 * switch. Tapping the box starts editing; the IME's next and done keys go to the value listener.
 */
public class EditShrinkText extends LinearLayout {

    /** Told each change of the text with the tag it was added under. */
    public interface TextChanger {
        void onTextChanged(String text, String tag);

        /** True keeps the change from onTextChanged. */
        boolean shouldIntercept(String tag);

        void onEyeClicked();
    }

    /** Told the value of a named field as it changes, and the IME's next and done keys. */
    public interface OnValueChangeListener {
        void onValueChanged(String text, String fieldName);

        /** Moves to the field after the named one; false when it did not. */
        boolean onNextField(String fieldName);

        void onEditDone();
    }

    public interface OnInputFocusChangeListener {
        void onInputFocusChanged(ClearEditText editText, boolean hasFocus);
    }

    private final TextView titleView;
    private final ClearEditText editText;
    private final TextView eyeView;
    private TextChanger textChanger;
    private String changerTag = "";
    private OnValueChangeListener valueListener;
    private String fieldName = "";
    private OnInputFocusChangeListener focusListener;
    private boolean passwordShown;

    public EditShrinkText(Context context, String title, String value, boolean editing) {
        this(context, title, false, value, editing);
    }

    public EditShrinkText(Context context, String title, boolean password, String value, boolean editing) {
        super(context);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setText(title);
        addView(titleView);
        LinearLayout row = new LinearLayout(context);
        editText = new ClearEditText(context);
        editText.setSingleLine(true);
        editText.setText(value);
        row.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        eyeView = new TextView(context);
        eyeView.setText("\u25C9");
        eyeView.setVisibility(GONE);
        row.addView(eyeView);
        addView(row);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateTitle();
                if (textChanger != null && !textChanger.shouldIntercept(changerTag)) {
                    textChanger.onTextChanged(s.toString(), changerTag);
                }
                if (valueListener != null) {
                    valueListener.onValueChanged(s.toString(), fieldName);
                }
            }
        });
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                editText.onFocusChange(v, hasFocus);
                updateTitle();
                if (focusListener != null) {
                    focusListener.onInputFocusChanged(editText, hasFocus);
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
                if (valueListener == null) {
                    return false;
                }
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    return valueListener.onNextField(fieldName);
                }
                valueListener.onEditDone();
                return false;
            }
        });
        eyeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordShown = !passwordShown;
                applyPasswordInput();
                if (textChanger != null) {
                    textChanger.onEyeClicked();
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestInputFocus();
            }
        });
        if (password) {
            setPasswordMode();
        }
        updateTitle();
        if (editing) {
            requestInputFocus();
        }
    }

    private void updateTitle() {
        boolean shrunk = editText.hasFocus() || editText.length() > 0;
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, shrunk ? 12 : 16);
    }

    private void applyPasswordInput() {
        editText.setInputType(InputType.TYPE_CLASS_TEXT | (passwordShown
                ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        editText.setSelection(editText.length());
    }

    public ClearEditText getEtInfo() {
        return editText;
    }

    public void setPasswordMode() {
        passwordShown = false;
        applyPasswordInput();
        eyeView.setVisibility(VISIBLE);
    }

    public String getValue() {
        return editText.getText().toString();
    }

    public void setValue(String value) {
        editText.setText(value);
    }

    public void setHint(String hint) {
        titleView.setText(hint);
    }

    /** Has text, so the field counts as filled in. */
    public boolean isValid() {
        return !TextUtils.isEmpty(getValue().trim());
    }

    public boolean isEditing() {
        return editText.hasFocus();
    }

    public void requestInputFocus() {
        editText.requestFocus();
        editText.setSelection(editText.length());
    }

    public void setImeiAction(int action) {
        editText.setImeOptions(action);
    }

    public void setTextChanger(TextChanger changer) {
        addTextChanger(changer, "");
    }

    public void addTextChanger(TextChanger changer, String tag) {
        textChanger = changer;
        changerTag = tag;
    }

    public void setOnValueChangeListener(OnValueChangeListener listener, String name) {
        valueListener = listener;
        fieldName = name;
    }

    public void setFocusChangeListener(OnInputFocusChangeListener listener) {
        focusListener = listener;
    }
}
