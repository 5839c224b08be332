/*
 * Closes the more-options popup when it is open, then opens the language settings screen from the
 * fragment with an EXTRA_FROM value of 1.
 */
package com.pelrofen.camcard.fragment;

import android.content.Intent;
import android.view.View;

import com.pelrofen.camcard.settings.LanguageSettingDelegate;

class LanguageSettingClickListener implements View.OnClickListener {
    final CaptureImageFragment fragment;

    LanguageSettingClickListener(CaptureImageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (!(fragment.moreOptionsPopup == null || !fragment.moreOptionsPopup.isShowing())) {
            fragment.moreOptionsPopup.dismiss();
        }
        Intent intent = new Intent(fragment.getContext(), LanguageSettingDelegate.LanguageSettingActivity.class);
        intent.putExtra("EXTRA_FROM", 1);
        fragment.startActivity(intent);
    }
}
