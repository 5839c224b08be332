package com.pelrofen.cardedit;

import android.view.View;

/**
 * A tap on a template or background of the style list tells the adapter's listener its position.
 */
final class StyleClickListener implements View.OnClickListener {
    final CardStyleAdapter adapter;
    final int position;

    StyleClickListener(CardStyleAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        if (adapter.listener != null) {
            adapter.listener.onSelected(position);
        }
    }
}
