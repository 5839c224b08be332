/*
 * Touch handler that dismisses the activity's guide layer and clears the reference, so later
 * touches do nothing. It always returns false, so the touched view still handles the event.
 */
package com.pelrofen.camcard.main.activitys;

import android.view.MotionEvent;
import android.view.View;

class DismissOnTouchListener implements View.OnTouchListener {

  final MainActivity activity;

  DismissOnTouchListener(MainActivity mainActivity) {
    activity = mainActivity;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    if (activity.infoFlowGuideLayer != null) {
      activity.infoFlowGuideLayer.dismiss();
      activity.infoFlowGuideLayer = null;
    }
    return false;
  }
}
