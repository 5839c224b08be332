package com.pelrofen.camcard.cardholder;

import android.content.DialogInterface;

/**
 * Confirms deletion of one category, identified by id.
 */
class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final CardCategoryManage manager;
    final Long id;

    ConfirmDeleteListener(CardCategoryManage cardCategoryManage, Long id) {
        manager = cardCategoryManage;
        this.id = id;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The delete runs as a DeleteTask, outside the dialog's click callback.
        manager.new DeleteTask().execute(new Long[]{id});
    }
}
