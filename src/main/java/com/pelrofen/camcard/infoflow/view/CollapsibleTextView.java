/*
 * A text panel that shows a LableTextView clipped to a set number of lines, with a button to
 * expand and collapse it when the text is longer. It lays the text out with a StaticLayout at the
 * view's current width to count lines, and shows the button only when that count exceeds maxLines.
 * setContent resets the panel to collapsed. onSizeChanged repeats the count when the width
 * changes, since the width can still be zero when content is first set.
 */
package com.pelrofen.camcard.infoflow.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;

public class CollapsibleTextView extends LinearLayout implements
        View.OnClickListener {

    private Context context   = null;
    private View    rootView  = null;
    private LableTextView  detailView   = null;
    private TextView toggleButton  = null;
    
    /**
     * Starts true, but setContent sets it to false, so each new text is shown collapsed.
     */
    private boolean expanded = true;

    /**
     * Line limit in the collapsed state; the attribute constructors read it from
     * collapsedMaxLines.
     */
    private int maxLines = 5;
    private float textSize;
    /**
     * Holds a color resource id, not a resolved color value, and is passed that way to
     * applyLabelColor.
     */
    private int textColor;
    
    public static interface OnToggleListener {
        void onToggle(CollapsibleTextView view, boolean expanded);
    }
    
    private OnToggleListener toggleListener;

    public CollapsibleTextView(Context context) {
        super(context);
        this.context = context;
        // Without attributes the size is 16 pixels, not scaled points, because initViews applies
        // it with COMPLEX_UNIT_PX.
        textSize = 16;
        textColor = R.color.color_ff212121;
        initViews();
    }
    
    public CollapsibleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CollapsibleTextView);
        // Attributes are read from R.styleable.CollapsibleTextView. The size is in pixels and
        // is applied with COMPLEX_UNIT_PX in initViews.
        textSize = a.getDimension(R.styleable.CollapsibleTextView_collapsibleTextSize, 16);
        textColor = a.getResourceId(R.styleable.CollapsibleTextView_collapsibleTextColor, R.color.color_ff212121);
        maxLines = a.getInteger(R.styleable.CollapsibleTextView_collapsedMaxLines, 5);
        @SuppressWarnings("unused")
        int lineHeight = a.getInteger(R.styleable.CollapsibleTextView_collapsedLineHeight, 225);
        a.recycle();
        initViews();
    }

    public CollapsibleTextView(Context context, AttributeSet attrs, int defstyle) {
        super(context, attrs, defstyle);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CollapsibleTextView);
        textSize = a.getDimension(R.styleable.CollapsibleTextView_collapsibleTextSize, 16);
        textColor = a.getResourceId(R.styleable.CollapsibleTextView_collapsibleTextColor, R.color.color_ff212121);
        maxLines = a.getInteger(R.styleable.CollapsibleTextView_collapsedMaxLines, 5);
        @SuppressWarnings("unused")
        int lineHeight = a.getInteger(R.styleable.CollapsibleTextView_collapsedLineHeight, 225);
        a.recycle();
        initViews();
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a width change can change the line count, and empty text needs no toggle.
        if (w != oldw && !TextUtils.isEmpty(detailView.getText())) {
            updateCollapseState();
        }
    }

    private void initViews() {
        rootView = LinearLayout.inflate(context, R.layout.collapsible_textview, this);
        toggleButton = (TextView) rootView.findViewById(R.id.tv_collapsible_btn);
        detailView = (LableTextView) rootView.findViewById(R.id.tv_collapsible_detail);
        detailView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        toggleButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        toggleButton.setOnClickListener(this);
    }
    
    private void updateCollapseState() {
        // Measured against this view's width using the detail view's paint. Example: with maxLines
        // 5 and text that wraps to 8 lines, the button appears and the collapsed text ends in an
        // ellipsis after 5 lines.
        int measuredLines = countLines(detailView.getText(), getWidth());
        if (measuredLines > maxLines) {
            toggleButton.setVisibility(VISIBLE);
            detailView.setEllipsize(TextUtils.TruncateAt.END);
            applyExpandState(expanded);
        } else {
            toggleButton.setVisibility(GONE);
            // 10000 serves as an effectively unlimited line count.
            detailView.setMaxLines(10000);
        }
        
    }
    
    public void setOnToggleListener(OnToggleListener listener) {
        this.toggleListener = listener;
    }

    public void setContent(String content) {
        if (!TextUtils.isEmpty(content)) {
            setVisibility(VISIBLE);
            toggleButton.setVisibility(GONE);
            rootView.setBackgroundResource(R.color.color_transparent);
            rootView.setClickable(false);
            this.expanded = false;
            detailView.applyLabelColor(null, content, 
                    true, textColor, textColor);
            updateCollapseState();
        } else {
            setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_collapsible_btn) {
            if (toggleListener != null) {
                // The listener receives the new state before the field flips and the layout
                // changes.
                toggleListener.onToggle(this, !expanded);
            }
            this.expanded = !this.expanded;
            applyExpandState(this.expanded);
        }
    }

    int countLines(CharSequence str, int measuredWidth) {
        TextPaint paint = detailView.getPaint();
        // A spacing multiplier of 1.0 and extra spacing of 0 give plain line breaks for counting;
        // this layout is never drawn.
        StaticLayout staticLayout = new StaticLayout(str, paint, measuredWidth,
                Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
        int lines = staticLayout.getLineCount();
        return lines;
    }
    
    private void applyExpandState(boolean expanded) {
        if (expanded) {
            detailView.setMaxLines(10000);
            toggleButton.setText(R.string.cc_670_collapsible_text_collapse);
            requestLayout();
        } else {
            detailView.setMaxLines(maxLines);
            // Collapsed: caps the text at maxLines and labels the button to show all of it.
            toggleButton.setText(R.string.cc_670_collapsible_text_all);
            requestLayout();
        }
    }
}
