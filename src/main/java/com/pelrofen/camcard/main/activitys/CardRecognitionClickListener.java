/*
 * Records a card-recognition confirmation action through LogAgent each time the attached view is
 * clicked, and does nothing else.
 */
package com.pelrofen.camcard.main.activitys;

import android.view.View;

import com.pelrofen.logagent.LogAgent;

class CardRecognitionClickListener implements View.OnClickListener
{
    CardRecognitionClickListener(MainActivity activity)
    {
    }

    @Override
    public void onClick(View view)
    {
        LogAgent.action("OS_CH", "card_recognition_ok", null);
    }
}
