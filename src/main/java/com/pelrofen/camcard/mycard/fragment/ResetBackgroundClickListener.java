/*
 * Click listener that stops the activity's highlight animation, resets the highlight view to the
 * plain item background, and then opens the card holder screen through IntentLauncher with a true
 * flag.
 */
package com.pelrofen.camcard.mycard.fragment;

import android.view.View;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.IntentLauncher;

class ResetBackgroundClickListener implements View.OnClickListener
{
  final ProfileDetailInfoActivity activity;
  
  ResetBackgroundClickListener(ProfileDetailInfoActivity activity0)
  {
    activity=activity0;
  }
  
  public void onClick(View view)
  {
    activity.highlightView.clearAnimation();
    activity.highlightView.setBackgroundResource(R.drawable.fafafa_item_background);
    IntentLauncher.openCardHolder(activity, true);
  }
  
}
