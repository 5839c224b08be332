/*
 * Dialog button listener that logs an action and then starts capturing a card from the fragment's
 * activity if the SD card is reported available. Otherwise it shows a long toast, through the
 * fragment, saying the SD card lacks space.
 */
package com.pelrofen.camcard.mycard.fragment;

import android.content.DialogInterface;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.mycard.MyCardBindHelper;
import com.pelrofen.log.LogAgent2;
import app.util.AppUtils;

class SdcardCheckClickListener implements android.content.DialogInterface.OnClickListener
{
  final ProfileDetailInfoFragment fragment;
  
  SdcardCheckClickListener(ProfileDetailInfoFragment fragment0)
  {
    fragment=fragment0;
  }
  
  public void onClick(DialogInterface dialog, int i)
  {
    LogAgent2.logAction(101247);
    {
     if (Util.isSdCardAvailable() == true) {
          MyCardBindHelper.startCaptureCard(fragment.getActivity(), false, 0, false);
        } else {
          AppUtils.showFragmentToast(fragment, R.string.sdcard_not_enough, Toast.LENGTH_LONG);
        }
     
    };
  }
}
