package com.pelrofen.view.verifyedittext;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * The box for a verification code of digits: its field takes at most the set number of digits and
 * tells the listener when the code is complete.
 */
public class VerifyCodeView extends FrameLayout {
    public final EditText editText;
    private final VerifyEditHelper helper = new VerifyEditHelper(6);

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setSingleLine(true);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(helper.codeLength)});
        editText.addTextChangedListener(helper);
        addView(editText, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setCodeLength(int length) {
        helper.codeLength = length;
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    public void setInputListener(VerifyEditHelper.InputListener listener) {
        helper.listener = listener;
    }

    public void clearCode() {
        editText.setText("");
    }
}
