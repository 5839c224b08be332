package com.pelrofen.camcard.mycard.activities;

import com.pelrofen.camcard.R;

final class NoteTodoUpdater implements Runnable {
    final NoteTodoHolder holder;

    NoteTodoUpdater(NoteTodoHolder this$0) {
        holder = this$0;
    }

    @Override
    public final void run() {
        // This touches views, so it must run on the UI thread. Each label switches to its "has"
        // wording while the matching flag is set.
        holder.activity.noteLabel.setText(holder.activity.hasNote ? R.string.cc_ecard_2_4_has_note : R.string.label_note);
        holder.activity.todoLabel.setText(holder.activity.hasTodo ? R.string.cc_ecard_2_4_has_todo : R.string.cc_ecard_2_4_todo_title);
    }
}
