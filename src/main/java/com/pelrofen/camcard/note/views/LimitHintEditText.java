/*
 * Wraps an EditText and a counter TextView taken from an inflated layout. It caps input at a
 * styled maximum length and shows a remaining-character hint as the limit nears. The attribute-set
 * constructor does all the setup: it reads the limit and hint, applies the theme's text size and
 * color, installs the length filter and registers this view as the TextWatcher. Text changes are
 * forwarded to an optional TextChangeListener, which is also told when the limit is reached.
 */
package com.pelrofen.camcard.note.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;

public class LimitHintEditText extends RelativeLayout implements TextWatcher {
    /**
     * Stays 0 when the styled attribute is absent, and a LengthFilter of 0 then accepts no
     * characters.
     */
    private int maxLength = 0;
    /**
     * Only passed through to onLimitReached; nothing here reads it otherwise.
     */
    private int warnCount = 0;
    private String hint;
    private EditText editText;
    private TextView counterView;
    private RelativeLayout container;

    public LimitHintEditText(Context context) {
        super(context);
    }

    public LimitHintEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LimitHintEditText);
        maxLength = a.getInt(1, 0);
        hint = a.getString(R.styleable.LimitHintEditText_android_hint);
        a.recycle();
        // With attachToRoot true, inflate adds the layout to this view and returns this root; the
        // cast holds because this class is a RelativeLayout.
        container = (RelativeLayout) LayoutInflater.from(context)
                .inflate(R.layout.layout_custom_edittext, this, true);
        editText = (EditText) container.findViewById(R.id.edit);
        TypedValue tv = new TypedValue();
        // Resolves the theme's textAppearance style and reads its size and color from it, falling
        // back to 14 px and a fixed color resource when the style lacks them.
        context.getTheme().resolveAttribute(android.R.attr.textAppearance, tv, true);
        TypedArray appearance = context.obtainStyledAttributes(tv.data,
                new int[] { android.R.attr.textSize, android.R.attr.textColor });
        int textSize = appearance.getDimensionPixelSize(0, 14);
        int textColor = appearance.getColor(1,
                getResources().getColor(R.color.color_ff212121));
        appearance.recycle();
        // The size read above is already in pixels, so it is applied with the pixel unit rather
        // than scaled again.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        editText.setTextColor(textColor);
        counterView = (TextView) container.findViewById(R.id.text);
        editText.setHint(hint);
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
        // Registers this view as the watcher, so setText below also runs onTextChanged.
        editText.addTextChangedListener(this);
    }

    public LimitHintEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TextChangeListener listener;

    public void setWarnCount(int warnCount) {
        this.warnCount = warnCount;
    }

    public void setListener(TextChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (listener != null) {
            listener.afterTextChanged(s);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (listener != null) {
            listener.onTextChanged(s, start, before, count);
        }
        //edittext剩余可输入的字数提醒
        int countLength = maxLength - s.toString().length();
        // Remaining count is maxLength minus the text length. With a limit of 500: 485 characters
        // shows "15" in the default hint color, exactly 500 shows the red limit tip and calls
        // onLimitReached, and 400 characters (100 left) clears the hint.
        if (countLength <= 20 && countLength > 0) {
            counterView.setHintTextColor(null);
            counterView.setHint(""+(maxLength - s.toString().length()));
        } else if (countLength == 0) {
            // In this branch the length equals maxLength, so overCount is 0.
            int overCount = Math.abs(s.toString().length() - maxLength);
            if (listener != null){
                listener.onLimitReached(overCount, warnCount);
            }
            counterView.setHintTextColor(getResources()
                    .getColor(R.color.color_ff3b30));
            counterView.setHint(R.string.cc_cardbase_2_3_note_text_limit_tip);
        } else {
            counterView.setHint("");
        }
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener listener) {
        // Touch listeners go to the inner EditText, not to this container.
        editText.setOnTouchListener(listener);
    }

    public CharSequence getText() {
        return editText.getText();
    }

    public void setText(CharSequence text) {
        // Because this view is the watcher, the listener also sees text set here.
        editText.setText(text);
    }

    public interface TextChangeListener {
        void onLimitReached(int overCount, int warnCount);

        void afterTextChanged(Editable s);

        void onTextChanged(CharSequence s, int start, int before, int count);
    }
}
