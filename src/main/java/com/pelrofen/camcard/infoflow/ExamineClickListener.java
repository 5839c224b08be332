/*
 * Resends the shown post when the activity's needsResend flag is set. The failed copy leaves the
 * cache, the entity is sent again with examine state 0, and the screen switches to the examining
 * view with the refused area hidden.
 */
package com.pelrofen.camcard.infoflow;

import android.view.View;

import com.pelrofen.camcard.infoflow.api.InfoFlowApi;
import com.pelrofen.camcard.infoflow.cache.InfoFlowCacheManager;

class ExamineClickListener implements View.OnClickListener
{
	final InfoFlowDetailInfoActivity activity;
	ExamineClickListener(InfoFlowDetailInfoActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View view){
		if(!activity.needsResend)
          return;
    	// Without an entity the tap does nothing, even when needsResend is set.
    	if(activity.entity!=null){
            InfoFlowCacheManager.getInstance().deleteSendFailEntity(activity.entity);
            InfoFlowApi.sendInfoFlow(activity.entity);
            activity.entity.examine_state = 0;
            activity.infoChanged = true;
            activity.examineStateLayout.setVisibility(View.VISIBLE);
            activity.examiningText.setVisibility(View.VISIBLE);
            activity.refusedContainer.setVisibility(View.GONE);
      }
	}
}
