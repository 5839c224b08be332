/*
 * Click handler that only logs a card recognition cancel action and keeps no reference to the
 * activity.
 */
package com.pelrofen.camcard.main.activitys;

import android.view.View;

import com.pelrofen.logagent.LogAgent;

class MainActivityRecognitionCancelListener implements View.OnClickListener {
    MainActivityRecognitionCancelListener(MainActivity activity) {
    }

    @Override
    public void onClick(View v) {
        LogAgent.action("OS_CH", "card_recognition_cancel", null);
    }
}
