package com.pelrofen.cardedit.view;

import android.view.View;

/**
 * The clear icon of a CardInfoEditView empties its field.
 */
final class CardInfoCleanClickListener implements View.OnClickListener {
    final CardInfoEditView editView;

    CardInfoCleanClickListener(CardInfoEditView editView) {
        this.editView = editView;
    }

    @Override
    public final void onClick(View view) {
        editView.editText.setText("");
    }
}
