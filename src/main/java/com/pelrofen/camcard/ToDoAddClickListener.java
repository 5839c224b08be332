/*
 * Opens AddToDoActivity for the to-do screen's contactId and logs the click; no noteId extra is
 * sent, so the new screen starts in add mode with noteId -1.
 */
package com.pelrofen.camcard;

import android.content.Intent;
import android.view.View;

import com.pelrofen.logagent.LogAgent;

class ToDoAddClickListener implements View.OnClickListener {

    final ToDoActivity activity;

    ToDoAddClickListener(ToDoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity.context, AddToDoActivity.class);
        intent.putExtra("contact_id", activity.contactId);
        activity.startActivity(intent);
        LogAgent.action("Reminder", "click_addreminder", null);
    }
}
