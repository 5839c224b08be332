package com.pelrofen.camcard;

import android.view.View;

import com.pelrofen.BCRLite.R;
import app.util.AppUtils;

class ToDoLongClickListener implements View.OnLongClickListener
{
    final ToDoActivity.RemindAdapter adapter;
    @Override
    public boolean onLongClick(View arg)
    {
        final ToDoActivity.RemindBean remind = (ToDoActivity.RemindBean)arg.getTag(R.id.tag_key_object);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(adapter.context);
        builder.setTitle(R.string.dlg_title);
        builder.setMessage(R.string.cc_670_msg_delete);
        AppUtils.showDialogTwoButtons(builder, R.string.card_delete, new com.pelrofen.camcard.ToDoDeleteConfirmListener(this, remind), R.string.button_cancel, null);
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    ToDoLongClickListener(ToDoActivity.RemindAdapter remindAdapter)
    {
        adapter=remindAdapter;
    }
}
