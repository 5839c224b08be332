/*
 * Holds the views of one normal note row, found once in the item_notelist_normalview layout so
 * binders can fill them without further lookups. It also sets the photo, audio and address fields
 * of NoteViewHolder, which the shared bind relies on.
 */
package com.pelrofen.camcard.note.list.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AppUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.infoflow.view.CollapsibleTextView;

public class NormalNoteViewHolder extends NoteViewHolder {
    public TextView titleView;
    public TextView dateView;
    public ImageView moreMenuView;
    public CollapsibleTextView contentView;
    public View separatorView;

    public NormalNoteViewHolder(View view) {
        super(view);
        titleView = view.findViewById(R.id.title_textview);
        dateView = view.findViewById(R.id.date_textview);
        moreMenuView = view.findViewById(R.id.more_menu);
        contentView = view.findViewById(R.id.content_textview);
        photosView = view.findViewById(R.id.ninephotos_photos);
        // Adding photos is switched off in list rows.
        photosView.setAddEnabled(false);
        audioLayout = view.findViewById(R.id.audio_linearlayout);
        addressLayout = view.findViewById(R.id.address_linearlayout);
        separatorView = view.findViewById(R.id.seperate_line);
    }

    public static NoteViewHolder create(ViewGroup parent) {
        // Inflates without attaching to the parent, because RecyclerView adds the row itself.
        View item = AppUtils.inflateView(parent, R.layout.item_notelist_normalview, parent, false);
        return new NormalNoteViewHolder(item);
    }
}
