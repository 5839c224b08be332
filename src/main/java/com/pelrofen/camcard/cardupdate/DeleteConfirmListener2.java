/*
 * Dialog button listener that starts the owning adapter's DeleteTask on a new thread, using the
 * long-press listener's context and user id.
 */
package com.pelrofen.camcard.cardupdate;

import android.content.DialogInterface;

class DeleteConfirmListener2 implements android.content.DialogInterface.OnClickListener {
    final CardLongClickListener item;

    DeleteConfirmListener2(CardLongClickListener cardLongClickListener) {
        super();
        item = cardLongClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        (new Thread(item.owner.new DeleteTask(item.context, item.userId))).start();
    }
}
