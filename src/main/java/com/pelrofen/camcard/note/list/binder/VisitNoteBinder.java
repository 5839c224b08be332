/*
 * Fills a visit-note row from a VisitNoteItem. After the shared base binding, it writes the
 * creation date, the visit date as yyyy/MM/dd, and the target and type label. The content, result
 * and return-date sections are shown only when they hold data. The expandable texts and the
 * more-menu get listeners that receive this binder.
 */
package com.pelrofen.camcard.note.list.binder;

import android.text.TextUtils;
import android.view.View;

import com.pelrofen.camcard.cardinfo.NoteResLoader;
import com.pelrofen.camcard.note.list.datamodal.VisitNoteItem;
import com.pelrofen.camcard.note.list.holder.NoteViewHolder;
import com.pelrofen.camcard.note.list.holder.VisitNoteViewHolder;
import com.pelrofen.util.NoteUtil;

public class VisitNoteBinder extends NoteItemBinder {

    public VisitNoteBinder(VisitNoteItem item, NoteResLoader resLoader) {
        super(item, resLoader);
    }

    @Override
    public int getViewType() {
        return NoteViewHolder.visitType;
    }

    @Override
    public void bind(NoteViewHolder viewHolder) {
        // A holder of any other type is left untouched, including the base binding, so the casts
        // to the visit holder below cannot fail.
        if (!(viewHolder instanceof VisitNoteViewHolder)) {
            return;
        }
        super.bind(viewHolder);
        VisitNoteViewHolder holder = (VisitNoteViewHolder) viewHolder;
        holder.dateView.setText(NoteUtil.formatDate(((VisitNoteItem) noteItem).getCreateTime()));
        holder.visitDateView.setText(NoteUtil.formatDateWithPattern(
                ((VisitNoteItem) noteItem).getVisitDate(), "yyyy/MM/dd"));
        holder.visitTargetView.setText(((VisitNoteItem) noteItem).getVisitTarget());
        holder.visitTypeView.setText(((VisitNoteItem) noteItem)
                .getVisitTypeContent(holder.itemView.getContext()));
        // Each optional section sets its visibility in both branches, so a holder that was bound
        // to another item never keeps a stale section shown or hidden.
        if (TextUtils.isEmpty(((VisitNoteItem) noteItem).getVisitContent())) {
            holder.visitContentLayout.setVisibility(View.GONE);
        } else {
            holder.visitContentLayout.setVisibility(View.VISIBLE);
            holder.visitContentView.setContent(((VisitNoteItem) noteItem).getVisitContent());
            // The toggle listener is attached only when there is content to expand.
            holder.visitContentView.setOnToggleListener(new VisitExpandListener(this));
        }
        if (TextUtils.isEmpty(((VisitNoteItem) noteItem).getVisitResult())) {
            holder.visitResultLayout.setVisibility(View.GONE);
        } else {
            holder.visitResultLayout.setVisibility(View.VISIBLE);
            holder.visitResultView.setContent(((VisitNoteItem) noteItem).getVisitResult());
            holder.visitResultView.setOnToggleListener(new VisitResultExpandListener(this));
        }
        // Only a positive return time shows the row, so a value of 0 hides it.
        if (((VisitNoteItem) noteItem).getVisitBackTime() > 0) {
            holder.visitBackDateLayout.setVisibility(View.VISIBLE);
            holder.visitBackDateView.setText(
                    NoteUtil.formatDate(((VisitNoteItem) noteItem).getVisitBackTime()));
        } else {
            holder.visitBackDateLayout.setVisibility(View.GONE);
        }
        // The more-menu listener is recreated on every bind and holds this binder, not the holder.
        holder.moreMenuView.setOnClickListener(new VisitMoreClickListener(this));
        // Separator visibility follows the inherited separatorHidden flag.
        if (separatorHidden) {
            holder.separatorView.setVisibility(View.GONE);
        } else {
            holder.separatorView.setVisibility(View.VISIBLE);
        }
    }
}
