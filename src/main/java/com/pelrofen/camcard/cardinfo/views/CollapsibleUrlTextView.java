/*
 * Text block that shows a long description collapsed behind a toggle button, plus an optional
 * button that opens a url in WebViewActivity. setContent fills the text, picks the initial line
 * limit and the button visibility, and clears laidOut. The next onLayout then posts
 * CollapseCheckRunnable or ExpandToggleRunnable, once, to adjust the view after measurement. A tap
 * on the toggle clears laidOut again, so the following layout pass repeats that step.
 */
package com.pelrofen.camcard.cardinfo.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.webview.WebViewActivity;

public class CollapsibleUrlTextView extends LinearLayout implements View.OnClickListener {
    private Context context = null;
    /**
     * inflate with this as the root returns this view itself, so contentView is the whole layout.
     * Its background and clickability are changed in onLayout.
     */
    View contentView = null;
    TextView detailView = null;
    TextView toggleButton = null;
    private TextView urlButton = null;
    private View operContainer = null;

    OnClickListener urlClickListener;

    /**
     * Flipped by ExpandRunnable. When true, the next run shows every line and clears the flag;
     * when false, it collapses to COLLAPSED_MAX_LINES and sets the flag.
     */
    private boolean expanded = false;
    /**
     * Guards onLayout so the posted check runs once per setContent or toggle tap, not on every
     * layout pass.
     */
    private boolean laidOut = false;

    private String url = null;

    private int offset = 0;

    final static int COLLAPSED_MAX_LINES = 5;
    final static int EXPANDED_MAX_LINES = 10000;
    /**
     * Measured in characters, not lines. Example: 300 characters start at two lines with the
     * toggle shown, while 200 characters get up to five lines and no toggle.
     */
    final static int COLLAPSIBLE_LIMIT = 225;

    public CollapsibleUrlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public CollapsibleUrlTextView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public CollapsibleUrlTextView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_collapsible_btn) {
            laidOut = false;
            requestLayout();
        }

        if(v.getId() == R.id.tv_collapsible_url_btn) {
            WebViewActivity.start(v.getContext(), url);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (!laidOut) {
            laidOut = true;
            int count = 0;
            // Text length minus offset decides the branch, using the same limit as setContent.
            count = detailView.getText().length() - offset;
            // Short text is not tappable and has a transparent background. For long text the
            // toggle stays hidden until ExpandToggleRunnable runs.
            if (count <= COLLAPSIBLE_LIMIT) {
                contentView.setBackgroundResource(R.color.color_transparent);
                contentView.setClickable(false);
                post(new CollapseCheckRunnable(this));
            } else {
                toggleButton.setVisibility(GONE);
                post(new ExpandToggleRunnable(this));
            }
        }
    }

    /**
     * Keeps the button row visible only while at least one of its buttons is visible. Callers must
     * set the button visibilities before calling this.
     */
    final void updateOperVisibility() {
        if (urlButton.getVisibility() == VISIBLE || toggleButton.getVisibility() == VISIBLE) {
            operContainer.setVisibility(VISIBLE);
        } else {
            operContainer.setVisibility(GONE);
        }
    }

    private void initViews() {
        contentView = inflate(context, R.layout.collapsible_url_textview, this);
        toggleButton = (TextView) contentView.findViewById(R.id.tv_collapsible_btn);
        urlButton = (TextView) contentView.findViewById(R.id.tv_collapsible_url_btn);
        detailView = (TextView) contentView.findViewById(R.id.tv_collapsible_detail);
        operContainer = contentView.findViewById(R.id.container_oper);

        toggleButton.setOnClickListener(this);
        urlButton.setOnClickListener(this);
    }

    /**
     * Empty or null content only hides the view and leaves the earlier text, url and flags as they
     * were.
     */
    public void setContent(String content, OnClickListener linkClickListener, String url) {
        if (!TextUtils.isEmpty(content)) {
            this.url = url;
            setVisibility(VISIBLE);

            urlClickListener = linkClickListener;

            toggleButton.setVisibility(GONE);
            urlButton.setVisibility(GONE);

            if (content.length() <= COLLAPSIBLE_LIMIT) {
                detailView.setMaxLines(COLLAPSED_MAX_LINES);
                detailView.setText(content);
            } else {
                detailView.setMaxLines(2);
                detailView.setText(content);
                toggleButton.setVisibility(VISIBLE);
            }

            // Reset so the next layout pass reruns the post-layout check for the new text, and
            // expanded starts from false.
            laidOut = false;
            expanded = false;

            if (!TextUtils.isEmpty(url)) {
                urlButton.setVisibility(VISIBLE);
            }

            requestLayout();

            updateOperVisibility();

        } else {
            setVisibility(GONE);
        }
    }

    class ExpandRunnable implements Runnable {
        private boolean collapseOnly = false;

        public ExpandRunnable(boolean collapseOnly) {
            this.collapseOnly = collapseOnly;
        }

        @Override
        public void run() {
            // collapseOnly forces the two-line preview and leaves expanded and the toggle label
            // unchanged.
            if (!this.collapseOnly) {
                if (expanded == true) {
                    detailView.setMaxLines(EXPANDED_MAX_LINES);
                    toggleButton.setVisibility(VISIBLE);
                    toggleButton.setText(R.string.cc_670_collapsible_text_collapse);
                    expanded = false;
                } else {
                    detailView.setMaxLines(COLLAPSED_MAX_LINES);
                    toggleButton.setVisibility(VISIBLE);
                    toggleButton.setText(R.string.cc_670_collapsible_text_all);
                    expanded = true;
                }
            } else {
                detailView.setMaxLines(2);
            }
            requestLayout();
        }
    }
}
