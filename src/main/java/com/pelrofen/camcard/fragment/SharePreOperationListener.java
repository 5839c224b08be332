/*
 * On a dialog button click, sends a user behaviour event stamped in whole seconds. It then shows a
 * PreOperationDialogFragment whose result goes to PreOperationDismissCallback, which reads this
 * listener's fragment and flow lists.
 */
package com.pelrofen.camcard.fragment;

import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import android.content.DialogInterface;

import com.pelrofen.isshare.ShareUtil;

import java.util.ArrayList;

class SharePreOperationListener implements DialogInterface.OnClickListener {
   final LastInfoflowsFragment fragment;
   final ArrayList flowList;
   final ArrayList flowIds;

   SharePreOperationListener(LastInfoflowsFragment fragment, ArrayList flowList, ArrayList flowIds) {
      this.fragment = fragment;
      this.flowList = flowList;
      this.flowIds = flowIds;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      this.fragment.getActivity();
      ShareUtil.sendUserBehavior(this.fragment.getActivity(), System.currentTimeMillis() / 1000L, 110101, null);
      // The callback holds this listener, so flowList and flowIds are read only when the dialog
      // reports back.
      PreOperationDialogFragment df = PreOperationDialogFragment.newInstance(new PreOperationDismissCallback(this));
      df.setFromType(9);
      df.show(this.fragment.getActivity().getSupportFragmentManager(), "CCApplication_PreOperationDialogFragment");
   }
}
