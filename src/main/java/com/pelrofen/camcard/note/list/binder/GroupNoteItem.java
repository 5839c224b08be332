/*
 * Binds a one-line row that shows a group name with the group icon and a visible arrow; tapping
 * the row calls the list fragment through GroupItemClickListener.
 */
package com.pelrofen.camcard.note.list.binder;

import android.view.View;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.note.list.holder.NoteViewHolder;
import com.pelrofen.camcard.note.list.holder.OneLineViewHolder;

public class GroupNoteItem extends NoteItemBinder {

    private String groupName;

    public GroupNoteItem(String groupName) {
        // Gets no note data or loader, so bind here never calls the base bind, which reads both.
        super(null,null);
        this.groupName = groupName;
    }

    @Override
    public int getViewType() {
        return NoteViewHolder.oneLineType;
    }

    @Override
    public void bind(NoteViewHolder rawHolder) {
        if (!(rawHolder instanceof OneLineViewHolder))
            return;
        OneLineViewHolder holder = (OneLineViewHolder)rawHolder;
        holder.iconView.setImageResource(R.drawable.groupset);
        holder.labelView.setText(groupName);
        holder.arrowView.setVisibility(View.VISIBLE);
        holder.thinSeparatorView.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(new GroupItemClickListener(this));
        // The thick separator follows setSeparatorHidden, while the thin one stays hidden for
        // group rows.
        if (separatorHidden) {
            holder.thickSeparatorView.setVisibility(View.GONE);
        } else {
            holder.thickSeparatorView.setVisibility(View.VISIBLE);
        }
    }
}
