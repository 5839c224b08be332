/*
 * Long-press handler for a card row that asks the user to confirm deletion. On confirmation,
 * DeleteConfirmListener2 reads this object's adapter, context and user id and starts the adapter's
 * DeleteTask.
 */
package com.pelrofen.camcard.cardupdate;

import android.content.Context;
import android.view.View;

import app.util.AppUtils;

import com.pelrofen.BCRLite.R;

class CardLongClickListener implements android.view.View.OnLongClickListener {
    /**
     * Read by DeleteConfirmListener2 to build the DeleteTask.
     */
    final Context context;
    final String userId;
    final NewCardUpdateActivity.CardListAdapter owner;

    CardLongClickListener(NewCardUpdateActivity.CardListAdapter cardListAdapter, Context context1, String userId) {
        super();
        owner = cardListAdapter;
        context = context1;
        this.userId = userId;
    }

    @Override
    public boolean onLongClick(View view) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setTitle(R.string.confirm_delete_title);
        builder.setMessage(R.string.c_text_delete_message);
        AppUtils.showDialogTwoButtons(builder, R.string.card_delete, new DeleteConfirmListener2(this), R.string.button_cancel, null);
        // Returning true consumes the long press, so the view does not also deliver a normal
        // click.
        return true;
    }
}
