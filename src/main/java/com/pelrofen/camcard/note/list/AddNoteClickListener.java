/*
 * Shows a full-screen dialog for choosing which kind of note to add. The close image only
 * dismisses the dialog. The two item views go through a DialogButtonHelper whose listener, an
 * AddNoteDialogClickListener, gets POSITIVE for a normal note or NEGATIVE for a visit note after
 * the dialog is dismissed.
 */
package com.pelrofen.camcard.note.list;

import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.pelrofen.BCRLite.R;
import com.pelrofen.logagent.LogAgent;

class AddNoteClickListener implements View.OnClickListener {
    final NoteListFragment fragment;

    AddNoteClickListener(NoteListFragment noteListFragment) {
        fragment = noteListFragment;
    }

    @Override
    public void onClick(View v) {
        LogAgent.action("CCGroupNotes", "add_notes", null);
        DialogButtonHelper helper = new DialogButtonHelper();
        helper.setClickListener(new AddNoteDialogClickListener(this));
        FragmentActivity activity = fragment.getActivity();
        AlertDialog dialog = new AlertDialog.Builder(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen).create();
        // Requested before show(), because window features can only be requested before the
        // dialog's content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.CENTER);
        // The layout is set on the window only after show() and replaces the dialog's own content,
        // so the item views below can only be found after this line.
        window.setContentView(R.layout.alert_add_note);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;  //宽度
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        ImageView close = window.findViewById(R.id.close_image);
        close.setOnClickListener(new DismissClickListener(helper, dialog));
        View v1 = window.findViewById(R.id.add_normal_note_item);
        v1.setOnClickListener(new PositiveClickListener(helper, dialog));
        View v2 = window.findViewById(R.id.add_visit_note_item);
        v2.setOnClickListener(new NegativeClickListener(helper, dialog));
    }
}
