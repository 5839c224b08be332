/*
 * Stores the exchange status list from ChatHelper in the activity, even when it is null or empty.
 * It posts message 105 to the activity's handler only when the list has entries.
 */
package com.pelrofen.camcard.infoflow;

import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.tianshu.imhttp.ExchangeStatus;

import java.util.List;

class ExchangeListCallback implements ChatHelper.ExchangeStatusListener{

	final RelevantCardsActivity activity;
	
	ExchangeListCallback(RelevantCardsActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onExchangeStatus(List<ExchangeStatus> statusList)
   {
       activity.exchangeStatuses = statusList;
       if((activity.exchangeStatuses!=null)&&(activity.exchangeStatuses.size()>0)){
           activity.handler.sendEmptyMessage(105);
       }
   }
	
}
