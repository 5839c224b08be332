/*
 * A note attachment row. It inflates a layout with an icon, text, close button, separator and
 * progress bar, and routes clicks on the content area and close button through onClick to the
 * protected hooks onContentClick and onCloseClick. Subclasses restyle the row in initView and
 * override the hooks. The base hooks only pass the row to the ItemActionListener.
 */
package com.pelrofen.camcard.note.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;

public class NoteItemView extends LinearLayout implements View.OnClickListener {
    protected TextView contentText;
    protected ImageView icon;
    protected LinearLayout leftContent;
    protected View separator;
    protected ImageView closeButton;
    protected ProgressBar progressBar;
    protected Context context = null;
    /**
     * Optional; every hook checks it for null before calling it.
     */
    protected ItemActionListener listener;

    public NoteItemView(Context context) {
        super(context);
        initView(context);
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Subclass overrides notify the listener first and then add their own action.
     */
    protected void onContentClick() {
        if (listener != null) {
            listener.onItemContentClick(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the content area and the close button register this view as their listener, so any
        // other id is ignored.
        int viewId = v.getId();
        if (viewId == R.id.note_item_left_content_view) {
            onContentClick();
        } else if (viewId == R.id.note_item_close_button){
            onCloseClick();
        }
    }

    /**
     * The close button and separator are always shown or hidden together.
     */
    public void setControlsVisible(boolean visible) {
        if (visible) {
            closeButton.setVisibility(VISIBLE);
            separator.setVisibility(VISIBLE);
        } else {
            closeButton.setVisibility(GONE);
            separator.setVisibility(GONE);
        }
    }

    public NoteItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Called from every constructor, before any subclass field initializers run, so overrides must
     * only use the views assigned here.
     */
    protected void initView(Context context) {
        this.context = context;
        inflate(context, R.layout.item_note, this);
        icon = (ImageView) findViewById(R.id.note_item_icon);
        contentText = (TextView) findViewById(R.id.note_item_content_text_view);
        leftContent = (LinearLayout) findViewById(R.id.note_item_left_content_view);
        separator = findViewById(R.id.note_item_separate_line);
        leftContent.setOnClickListener(this);
        closeButton = (ImageView) findViewById(R.id.note_item_close_button);
        closeButton.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.note_item_progress_bar);
    }

    public NoteItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void setContent(String content) {
        contentText.setText(content);
    }

    protected void onCloseClick() {
        if (listener != null) {
            listener.onItemClose(this);
        }
    }

    public interface ItemActionListener {
        void onItemClose(NoteItemView itemView);

        void onItemContentClick(NoteItemView itemView);
    }
}
