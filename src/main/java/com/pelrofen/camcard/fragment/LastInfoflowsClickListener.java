/*
 * Decides how a tap on the latest info-flows control submits. When Util.isNotLoggedIn is true, it
 * submits at once with no event. Otherwise, if the info is not loaded yet, it shows progress and
 * only marks the submit as pending. If the info is loaded, it reports an event and then submits.
 */
package com.pelrofen.camcard.fragment;

import android.view.View;

import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;

class LastInfoflowsClickListener implements View.OnClickListener {
   final LastInfoflowsFragment fragment;

   LastInfoflowsClickListener(LastInfoflowsFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View v) {
      if (Util.isNotLoggedIn(this.fragment.getActivity())) {
         this.fragment.submitInfo();
      } else if (!this.fragment.infoLoaded) {
         this.fragment.showProgress();
         // This marks the submit as pending instead of submitting now, so a later step has to act
         // on the flag.
         this.fragment.pendingSubmit = true;
      } else {
         InfoFlowUtil.reportInfoFlowEvent(this.fragment.getActivity(), 110088, null);
         this.fragment.submitInfo();
      }

   }
}
