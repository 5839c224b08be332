package com.pelrofen.camcard;

import android.content.Intent;
import android.view.View;

import com.pelrofen.camcard.settings.LanguageSettingDelegate;

/** Closes the settings popup and opens the recognition languages from the capture screen (EXTRA_FROM 1, logged as "capture"). */
class RecognizeLanguageClickListener implements View.OnClickListener {
    final BcrCaptureActivity activity;

    RecognizeLanguageClickListener(BcrCaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.morePopup != null && activity.morePopup.isShowing()) {
            activity.morePopup.dismiss();
        }
        Intent intent = new Intent(activity, LanguageSettingDelegate.LanguageSettingActivity.class);
        intent.putExtra("EXTRA_FROM", 1);
        activity.startActivity(intent);
    }
}
