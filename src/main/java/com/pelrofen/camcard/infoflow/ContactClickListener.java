/*
 * Opens the poster of the shown post. A company poster (user type 1) opens company info through
 * the chat callbacks with source "info", and any other poster opens their contact card.
 */
package com.pelrofen.camcard.infoflow;

import android.view.View;

import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.tianshu.infoflow.CompanyInfo;

class ContactClickListener implements View.OnClickListener
{
	final InfoFlowDetailInfoActivity activity ;
	ContactClickListener(InfoFlowDetailInfoActivity activity){
		this.activity = activity;
	}
	
	 @Override
	 public void onClick(View view)
	    {
	      // A null entity, or missing company or user info, makes the tap do nothing.
	      if (activity.entity != null)
	      {
	        if (activity.entity.getUserType() == 1)
	        {
	          CompanyInfo localCompanyInfo = activity.entity.getCompanyInfo();
	          if (localCompanyInfo != null)
	            ChatCallbackHolder.getInstance().getCallbacks().showCompanyInfo(activity, localCompanyInfo.company_name, localCompanyInfo.company_id, "info");
	        }
	        else if (activity.entity.getUserInfo() != null){
	          activity.openContactCard(activity.entity.getUserInfo());
	        }
	      }
	    }
}
