/*
 * Dialog click handler that starts a DeleteImageTask for its card id, whichever dialog button is
 * pressed.
 */
package com.pelrofen.camcard.cardinfo.activities;

import android.content.DialogInterface;

class CardSaveClickListener implements DialogInterface.OnClickListener {
    final CardSlideShowActivity activity;
    final long cardId;
    
    CardSaveClickListener(CardSlideShowActivity aAct, long cardid) {
        activity = aAct;
        cardId = cardid;
    }
    
    @Override
    public void onClick(DialogInterface dialog,
            int which) {
        // The position comes from activity.currentPosition at click time, not at construction.
        activity.new DeleteImageTask(activity, cardId, activity.currentPosition).execute(new String[0]);
    }
}
