/*
 * Base holder for note rows, holding the views the shared binder fills; create turns a view type
 * into the matching holder subclass.
 */
package com.pelrofen.camcard.note.list.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrofen.camcard.note.views.NinePhotos;

public abstract class NoteViewHolder extends RecyclerView.ViewHolder {

    public LinearLayout audioLayout;
    public LinearLayout addressLayout;
    public NinePhotos photosView;

    public NoteViewHolder(View view) {
        super(view);
    }

    /**
     * These values must match the case labels in create, which uses the literals 0, 1 and 2.
     */
    public static int normalType = 0;
    public static int visitType = 1;
    public static int oneLineType = 2;

    public static NoteViewHolder create(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return NormalNoteViewHolder.create(parent);
            case 1:
                return VisitNoteViewHolder.create(parent);
            case 2:
                return OneLineViewHolder.create(parent);
        }
        // Any other view type yields null.
        return null;
    }
}
