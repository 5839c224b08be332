package com.pelrofen.camcard.mycard;

import android.content.DialogInterface;

/**
 * The my-card screen's delete confirmation: under the delete progress dialog (50) the shown card
 * is deleted; if it was the default card, the first card left becomes the default and is shown.
 */
class DeleteCardListener implements DialogInterface.OnClickListener {
    private final MyCardActivity activity;

    DeleteCardListener(MyCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showDialog(50);
        boolean defaultMoved = MyCardActivity.deleteCurrentCard(activity)
                && MyCardActivity.changeMyCardDefaultId(activity);
        MyCardActivity.refreshCards(activity);
        if (defaultMoved) {
            MyCardActivity.showFirstCard(activity);
        }
        activity.removeDialog(50);
    }
}
