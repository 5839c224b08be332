/*
 * Binds the fixed one-line heading row for notes: note icon, the label_note string, no arrow and
 * no click handler, with the thin separator shown and the thick one hidden.
 */
package com.pelrofen.camcard.note.list.binder;

import android.view.View;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.note.list.holder.NoteViewHolder;
import com.pelrofen.camcard.note.list.holder.OneLineViewHolder;

public class LabelItem extends NoteItemBinder {

    public LabelItem() {
        // Holds no note data or loader; bind never reaches the base class, which needs both.
        super(null, null);
    }

    @Override
    public int getViewType() {
        return NoteViewHolder.oneLineType;
    }

    @Override
    public void bind(NoteViewHolder rawHolder) {
        if (!(rawHolder instanceof OneLineViewHolder))
            return;
        OneLineViewHolder holder = (OneLineViewHolder) rawHolder;
        holder.iconView.setImageResource(R.drawable.cv_note);
        String label = holder.itemView.getContext().getString(R.string.label_note);
        holder.labelView.setText(label);
        holder.arrowView.setVisibility(View.GONE);
        holder.thickSeparatorView.setVisibility(View.GONE);
        holder.thinSeparatorView.setVisibility(View.VISIBLE);
    }
}
