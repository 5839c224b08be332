/*
 * Dismisses the dialog it was given whenever the view it is attached to is clicked.
 */
package com.pelrofen.util;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

final class CommentGuideCloseListener implements View.OnClickListener
{
    final AlertDialog dialog;

    CommentGuideCloseListener(AlertDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        dialog.dismiss();
    }
}
