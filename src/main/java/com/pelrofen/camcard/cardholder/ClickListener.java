package com.pelrofen.camcard.cardholder;

import android.view.View;

/**
 * IntroCardsActivity's row delete button: the card at the button's tagged position leaves the
 * share list (Back hands the cards left back to the caller).
 */
class ClickListener implements View.OnClickListener {
    private final IntroCardsActivity activity;

    ClickListener(IntroCardsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        if (position < activity.cards.size()) {
            activity.cards.remove(position);
            activity.adapter.notifyDataSetChanged();
        }
    }
}
