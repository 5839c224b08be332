/*
 * Handles taps on reminder rows by opening AddToDoActivity for the tapped reminder, passing its id
 * and the activity's contact id, then logging the click.
 */
package com.pelrofen.camcard;

import android.content.Intent;
import android.view.View;

import com.pelrofen.BCRLite.R;
import com.pelrofen.logagent.LogAgent;

class ToDoClickListener implements View.OnClickListener
{
    final ToDoActivity.RemindAdapter adapter;
    @Override
    public void onClick(View arg)
    {
        // Precondition: the adapter must have stored a RemindBean under tag_key_object on this
        // view.
        ToDoActivity.RemindBean remindBean = (ToDoActivity.RemindBean)arg.getTag(R.id.tag_key_object);
        Intent intent = new Intent(adapter.context, AddToDoActivity.class);
        intent.putExtra("noteId", remindBean.id);
        intent.putExtra("contact_id", adapter.toDoActivity.contactId);
        adapter.context.startActivity(intent);
        LogAgent.action("Reminder", "click_reminder", null);
    }

    ToDoClickListener(ToDoActivity.RemindAdapter remindAdapter)
    {
        adapter=remindAdapter;
    }
}
