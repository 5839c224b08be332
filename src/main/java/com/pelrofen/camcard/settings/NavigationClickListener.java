/*
 * Handles the navigation click: when shouldShowToolbar returns false the activity closes, with
 * finishAfterTransition on Lollipop and later and finish before it. The click is logged either
 * way.
 */
package com.pelrofen.camcard.settings;

import android.os.Build;
import android.view.View;

import com.pelrofen.camcard.chat.ChatMediaUtils;

class NavigationClickListener implements View.OnClickListener {

    final BasePreferenceActivity activity;

    NavigationClickListener(BasePreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.shouldShowToolbar()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                activity.finishAfterTransition();
            else
                activity.finish();
        }
        ChatMediaUtils.logInfo(BasePreferenceActivity.TAG, "navigation onclick");
    }
}
