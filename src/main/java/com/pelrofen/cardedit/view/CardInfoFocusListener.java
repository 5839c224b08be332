package com.pelrofen.cardedit.view;

import android.text.TextUtils;
import android.view.View;

/**
 * The clear icon of a CardInfoEditView shows only while its field has focus and holds text.
 */
final class CardInfoFocusListener implements View.OnFocusChangeListener {
    final CardInfoEditView editView;

    CardInfoFocusListener(CardInfoEditView editView) {
        this.editView = editView;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        boolean show = hasFocus && !TextUtils.isEmpty(editView.editText.getText());
        editView.cleanIcon.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
