/*
 * Click listener for the cancel text of RecommendIntentPreference's dialog. It only dismisses the
 * dialog, leaving selectedIndex and the value unchanged.
 */
package com.pelrofen.preference;

import android.view.View;

class RecommendDismissClickListener implements View.OnClickListener {

    final RecommendIntentPreference preference;

    RecommendDismissClickListener(RecommendIntentPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onClick(View v) {
        preference.dialog.dismiss();
    }
}
