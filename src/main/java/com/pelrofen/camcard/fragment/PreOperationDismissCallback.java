/*
 * Handles the outcome of the pre-operation dialog opened from the info-flows share step. Confirm
 * always sends a behaviour event, stamped with the current time in seconds, and opens the
 * info-flow page with the host's lists. Cancel does the same only when Util.isAnonymousUser is
 * false, so for anonymous users a cancel does nothing.
 */
package com.pelrofen.camcard.fragment;

import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.camcard.mycard.CloudUtil;

import com.pelrofen.camcard.Util;

class PreOperationDismissCallback implements PreOperationDialogFragment.ResultListener {
   final SharePreOperationListener host;

   PreOperationDismissCallback(SharePreOperationListener host) {
      this.host = host;
   }

   @Override
   public void onConfirm() {
      CloudUtil.sendUserhaviorEvent(this.host.fragment.getActivity(), System.currentTimeMillis() / 1000L, 110102, null);
      this.host.fragment.openInfoflowPage(this.host.flowList, this.host.flowIds);
   }

   @Override
   public void onCancel() {
      if (!Util.isAnonymousUser(this.host.fragment.getActivity())) {
         CloudUtil.sendUserhaviorEvent(this.host.fragment.getActivity(), System.currentTimeMillis() / 1000L, 110102, null);
         this.host.fragment.openInfoflowPage(this.host.flowList, this.host.flowIds);
      }

   }
}
