/*
 * A LinearLayout that holds an EditText and a label showing the character limit, with a
 * LeftInputTextWatcher attached to the edit text. setMaxLength changes the stored limit, the input
 * filter and the label together.
 */
package com.pelrofen.camcard.chat.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.image.MaxLengthInputFilter;

/**
 * An Edittext view with a text indicator to show the remaining length.
 * 
 *
 */
public class LeftInputEditText extends LinearLayout {

    /**
     * The default of 30 matches the limit shown on the label in init.
     */
    int maxLength = 30;
    private EditText editText = null;
    TextView countView = null;
    Context context = null;
    
    public LeftInputEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    private void init(Context context) {
        this.context = context;
        
        inflate(this.context, R.layout.left_input_edittext, this);
        editText = (EditText) findViewById(R.id.edt_input);
        countView = (TextView) findViewById(R.id.tv_input_left);
        
        // The label starts at the default limit of 30, before any setMaxLength call.
        countView.setText(this.context.getString(R.string.cc_630_group_inputbox_worldlimit, 30));
        
        editText.addTextChangedListener(new LeftInputTextWatcher(this));
    }
    
    public Editable getText() {
        return editText.getText();
    }
    
    public void setMaxLength(int length) {
        maxLength = length;
        // setFilters replaces any filters the EditText already had with this one.
        editText.setFilters(new InputFilter [] {new MaxLengthInputFilter(length)});
        countView.setText(context.getString(R.string.cc_630_group_inputbox_worldlimit, length));
    }

    public LeftInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LeftInputEditText(Context context) {
        super(context);
        init(context);
    }

    public EditText getEditText() {
        return editText;
    }

}
