/*
 * Handles the sheet's close button: it logs the click without extra data, then dismisses the
 * fragment through hideSheet(false) rather than hiding the behavior.
 */
package com.pelrofen.camcard.multiCards;

import android.view.View;

import com.pelrofen.logagent.LogAgent;

class CloseClickListener implements View.OnClickListener {
    final MultiCardsBottomSheetFragment fragment;

    CloseClickListener(MultiCardsBottomSheetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        LogAgent.action("CCMultiCard", "click_close_popup", null);
        fragment.hideSheet(false);
    }
}
