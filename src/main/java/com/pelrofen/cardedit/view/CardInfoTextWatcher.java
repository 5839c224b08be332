package com.pelrofen.cardedit.view;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows the clear icon of a CardInfoEditView while its focused field holds text and hides it once
 * the text is empty.
 */
final class CardInfoTextWatcher implements TextWatcher {
    final CardInfoEditView editView;

    CardInfoTextWatcher(CardInfoEditView editView) {
        this.editView = editView;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        boolean show = editView.editText.hasFocus() && !TextUtils.isEmpty(s);
        editView.cleanIcon.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
