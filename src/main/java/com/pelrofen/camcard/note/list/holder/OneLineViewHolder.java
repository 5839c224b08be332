/*
 * Holds the views of a one-line row, used by group and label rows: an icon, a text, an arrow and
 * two separators that the binders show or hide. The base photo, audio and address fields stay null
 * here, so the shared bind must not run on this holder.
 */
package com.pelrofen.camcard.note.list.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AppUtils;

import com.pelrofen.BCRLite.R;

public class OneLineViewHolder extends NoteViewHolder {
    public ImageView iconView;
    public TextView labelView;
    public ImageView arrowView;
    public View thinSeparatorView;
    public View thickSeparatorView;

    public OneLineViewHolder(View view) {
        super(view);
        iconView = view.findViewById(R.id.imageview);
        labelView = view.findViewById(R.id.textview);
        arrowView = view.findViewById(R.id.arrow_imageview);
        thinSeparatorView = view.findViewById(R.id.thin_seperate_line);
        thickSeparatorView = view.findViewById(R.id.big_seperate_line);
    }

    public static NoteViewHolder create(ViewGroup parent) {
        View item = AppUtils.inflateView(parent, R.layout.item_notelist_onelineview, parent, false);
        return new OneLineViewHolder(item);
    }
}
