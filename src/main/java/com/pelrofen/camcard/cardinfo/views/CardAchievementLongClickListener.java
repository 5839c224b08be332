/*
 * Answers a long press on an achievement by showing a dialog titled with the pressed view's String
 * tag. The dialog's single copy item is handled by CardAchievementCopyListener, which receives the
 * same text.
 */
package com.pelrofen.camcard.cardinfo.views;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;

class CardAchievementLongClickListener implements View.OnLongClickListener {

    final CardAchievementView view;

    CardAchievementLongClickListener(CardAchievementView view) {
        super();
        this.view = view;
    }

    @Override
    public boolean onLongClick(View v) {
        // The tag is read at press time, so each achievement view carries its own text; a
        // non-String tag fails this cast.
        String text = (String) v.getTag();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(view.context);
        dialogBuilder.setTitle(text);
        dialogBuilder.setItems(new String[]{view.context.getString(R.string.c_copy)},
                new CardAchievementCopyListener(this, text));
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
        // The long press is consumed, so lifting the finger does not also open the achievement.
        return true;
    }
}
