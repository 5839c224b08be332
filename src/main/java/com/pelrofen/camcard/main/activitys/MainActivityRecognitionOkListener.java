/*
 * Click handler that only logs a card recognition ok action and does nothing else.
 */
package com.pelrofen.camcard.main.activitys;

import android.view.View;

import com.pelrofen.logagent.LogAgent;

class MainActivityRecognitionOkListener implements View.OnClickListener {
    MainActivityRecognitionOkListener(MainActivity activity) {
    }

    @Override
    public void onClick(View v) {
        LogAgent.action("OS_CH", "card_recognition_ok", null);
    }
}
