/*
 * Binds a normal note to a NormalNoteViewHolder. The base class fills photos, audio and addresses,
 * and then this class fills the title, the creation date and the collapsible content, and wires
 * the expand and more-menu listeners. The separator follows setSeparatorHidden, and the more
 * button shows only for editable notes.
 */
package com.pelrofen.camcard.note.list.binder;

import android.view.View;

import com.pelrofen.camcard.cardinfo.NoteResLoader;
import com.pelrofen.camcard.note.list.holder.NoteViewHolder;
import com.pelrofen.camcard.note.list.holder.NormalNoteViewHolder;
import com.pelrofen.camcard.note.list.datamodal.NormalNoteItem;
import com.pelrofen.util.NoteUtil;

public class NormalNoteItem2 extends NoteItemBinder {

    private String title;

    public NormalNoteItem2(String title, NormalNoteItem item, NoteResLoader downloader) {
        super(item, downloader);
        this.title = title;
    }

    @Override
    public int getViewType() {
        return NoteViewHolder.normalType;
    }

    @Override
    public void bind(NoteViewHolder holderBase) {
        // Mismatched holders are skipped before the base bind, so no downloads start for them.
        if (!(holderBase instanceof NormalNoteViewHolder))
            return;
        super.bind(holderBase);
        NormalNoteViewHolder holder = (NormalNoteViewHolder)holderBase;
        holder.titleView.setText(title);
        // noteItem is cast to NormalNoteItem, so the item type passed to the constructor is what
        // makes these casts hold.
        holder.dateView.setText(NoteUtil.formatDate(((NormalNoteItem)noteItem).getCreateTime()));
        holder.contentView.setContent(((NormalNoteItem)noteItem).getContent());
        holder.contentView.setOnToggleListener(new NoteExpandListener(this));
        holder.moreMenuView.setOnClickListener(new GroupMoreClickListener(this));
        if (separatorHidden) {
            holder.separatorView.setVisibility(View.GONE);
        } else {
            holder.separatorView.setVisibility(View.VISIBLE);
        }
        if (noteItem.isEditable())
            holder.moreMenuView.setVisibility(View.VISIBLE);
        else
            holder.moreMenuView.setVisibility(View.GONE);
    }
}
