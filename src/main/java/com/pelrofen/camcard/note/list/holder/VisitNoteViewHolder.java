/*
 * Holds the views of one visit note row, found once in the item_notelist_visitview layout, so a
 * binder can fill the visit fields and the shared photo, audio and address fields without further
 * lookups. The content, the result and the back date each come as a text view plus its enclosing
 * layout.
 */
package com.pelrofen.camcard.note.list.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.AppUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.infoflow.view.CollapsibleTextView;

public class VisitNoteViewHolder extends NoteViewHolder {
    public TextView dateView;
    public ImageView moreMenuView;
    public TextView visitDateView;
    public TextView visitTargetView;
    public TextView visitTypeView;
    public LinearLayout visitContentLayout;
    public CollapsibleTextView visitContentView;
    public LinearLayout visitResultLayout;
    public CollapsibleTextView visitResultView;
    public TextView visitBackDateView;
    public LinearLayout visitBackDateLayout;
    public View separatorView;

    public VisitNoteViewHolder(View view) {
        super(view);
        dateView = view.findViewById(R.id.date_textview);
        moreMenuView = view.findViewById(R.id.more_menu);
        visitDateView = view.findViewById(R.id.visit_date_textview);
        visitTargetView = view.findViewById(R.id.visit_target_textview);
        visitTypeView = view.findViewById(R.id.visit_type_textview);
        visitContentLayout = view.findViewById(R.id.visit_content_linear);
        visitContentView = view.findViewById(R.id.visit_content_textview);
        visitResultLayout = view.findViewById(R.id.visit_result_linear);
        visitResultView = view.findViewById(R.id.visit_result_textview);
        // Photo, audio and address fields belong to NoteViewHolder and must be set here for the
        // shared bind to work.
        photosView = view.findViewById(R.id.ninephotos_photos);
        // Adding photos is switched off, as in the normal note row.
        photosView.setAddEnabled(false);
        audioLayout = view.findViewById(R.id.audio_linearlayout);
        addressLayout = view.findViewById(R.id.address_linearlayout);
        visitBackDateView = view.findViewById(R.id.visit_back_date_textview);
        visitBackDateLayout = view.findViewById(R.id.visit_back_date_linearLayout);
        separatorView = view.findViewById(R.id.seperate_line);
    }

    /**
     * Returns the subtype, unlike the other holders' create, and inflates without attaching so
     * RecyclerView can add the row.
     */
    public static VisitNoteViewHolder create(ViewGroup parent) {
        View item = AppUtils.inflateView(parent, R.layout.item_notelist_visitview, parent, false);
        return new VisitNoteViewHolder(item);
    }
}
