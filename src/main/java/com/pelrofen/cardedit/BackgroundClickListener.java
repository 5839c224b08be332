package com.pelrofen.cardedit;

import android.view.View;

import com.pelrofen.camcard.data.cardstyle.CardStyleBackground;

/**
 * A tap on a background of the background list tells the adapter's listener the background's
 * position in the list.
 */
final class BackgroundClickListener implements View.OnClickListener {
    final CardStyleBackgroundAdapter adapter;
    final CardStyleBackgroundAdapter.CardBackgroundHolder holder;
    final CardStyleBackground background;

    BackgroundClickListener(CardStyleBackgroundAdapter adapter, CardStyleBackgroundAdapter.CardBackgroundHolder holder,
                            CardStyleBackground background) {
        this.adapter = adapter;
        this.holder = holder;
        this.background = background;
    }

    @Override
    public final void onClick(View view) {
        int position = adapter.getBackgrounds().indexOf(background);
        if (position >= 0 && adapter.listener != null) {
            adapter.listener.onSelected(position);
        }
    }
}
