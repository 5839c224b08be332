/*
 * Records the result of a card exchange task for one row. A ret of 0 logs action 5160 and sets the
 * matching status to 3, any other ret sets it to 2, and both redraw the row.
 */
package com.pelrofen.camcard.infoflow;

import com.pelrofen.camcard.chat.image.CardExchangeTask;
import com.pelrofen.camcard.infoflow.entity.ReferenceCardInfo;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.imhttp.ExchangeStatus;

class ExchangeStatusCallback implements CardExchangeTask.IntCallback{

	final RelevantCardsActivity activity;
	final int position;
	
	ExchangeStatusCallback(RelevantCardsActivity activity, int position){
		this.activity = activity;
		this.position = position;
	}
	
	@Override
	public void onResult(int ret){
   	 if(ret==0){
            LogAgent2.action(5160);
            ReferenceCardInfo.ReferenceCardInfoEntity info = activity.cardEntities.get(position);
            // The entry is the first whose uid equals the card's user id, found by counting the
            // non-matching ones; with uids [a, b] and user b, index 1 gets the status.
            int statusIndex = 0;
            for(ExchangeStatus exchangeStatus:activity.exchangeStatuses){
                if(!exchangeStatus.uid.equals(info.getUserId())){
                    statusIndex++;
                    continue;
                }
                break;
            }
            activity.exchangeStatuses.get(statusIndex).status = 3;
            activity.cardAdapter.notifyItemChanged(position);
        }else{
            ReferenceCardInfo.ReferenceCardInfoEntity info = activity.cardEntities.get(position);
            int statusIndex = 0;
            for(ExchangeStatus exchangeStatus:activity.exchangeStatuses){
                if(!exchangeStatus.uid.equals(info.getUserId())){
                    statusIndex++;
                    continue;
                }
                break;
            }
            // Every nonzero result, negative or positive, takes this branch.
            activity.exchangeStatuses.get(statusIndex).status = 2;
            activity.cardAdapter.notifyItemChanged(position);
        }
	}

}
