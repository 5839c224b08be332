/*
 * Updates one row of the relevant-cards list after an exchange request. The row's user id is
 * matched against the activity's exchangeStatuses, that entry's status is set to 0 on failure or 1
 * on success, and the row is redrawn. Cancel, start and denial do nothing.
 */
package com.pelrofen.camcard.infoflow;

import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.ExchangeRequestDialog;
import com.pelrofen.camcard.infoflow.entity.ReferenceCardInfo;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.imhttp.ExchangeStatus;

class CardExchangeRequestCallback implements ExchangeRequestDialog.ExchangeRequestCallback{
	
	final RelevantCardsActivity activity;
	final int position;
	
	CardExchangeRequestCallback(RelevantCardsActivity activity,int position){
		this.activity = activity;
		this.position = position;
	}
	
	@Override
	public void onCancel(){
	}
   
	@Override
	public void onExchangeFailed(int errCode, Object obj, boolean netError){
        ReferenceCardInfo.ReferenceCardInfoEntity info = activity.cardEntities.get(position);
        // statusIndex counts entries up to the first uid equal to the card's user id; for uids [a,
        // b, c] and user b, the loop stops at 1.
        int statusIndex = 0;
        for(ExchangeStatus exchangeStatus:activity.exchangeStatuses){
            if(!exchangeStatus.uid.equals(info.getUserId())){
                statusIndex++;
                continue;
            }
            break;
        }
        activity.exchangeStatuses.get(statusIndex).status = 0;
        activity.cardAdapter.notifyItemChanged(position);
        // A network error ends here, with the row already reset and no toast. Otherwise error code
        // 113 logs an action and shows its own toast, and any other code shows the general failure
        // toast.
        if(netError){
            return;
        }
        if(113 == errCode){
            LogAgent2.action(100625);
            Toast.makeText(activity, R.string.cc_633_block_tips, Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(activity, R.string.c_im_exchange_requesedc_failed, Toast.LENGTH_SHORT).show();
        }
	}
   
	@Override
	public void onExchangeStarted() {
	}
	
	@Override
	public void onExchangeSucceeded(String imId, String userId, String requestId, String name){
        ReferenceCardInfo.ReferenceCardInfoEntity info = activity.cardEntities.get(position);
        int statusIndex = 0;
        for(ExchangeStatus exchangeStatus:activity.exchangeStatuses){
            if(!exchangeStatus.uid.equals(info.getUserId())){
                statusIndex++;
                continue;
            }
            break;
        }
        activity.exchangeStatuses.get(statusIndex).status = 1;
        activity.cardAdapter.notifyItemChanged(position);
	}
   
	@Override
	public void onRequestDenied(){
	}
}
