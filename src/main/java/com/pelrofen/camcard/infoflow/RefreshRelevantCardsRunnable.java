/*
 * Redraws the row at the stored position when run; it touches the adapter, so it belongs on the UI
 * thread.
 */
package com.pelrofen.camcard.infoflow;

class RefreshRelevantCardsRunnable implements Runnable{
	
	final RelevantCardsActivity activity;
	final int position;
	
	RefreshRelevantCardsRunnable(RelevantCardsActivity activity,int position){
		this.activity = activity;
		this.position = position;
	}
	
	@Override
	public void run(){
        activity.cardAdapter.notifyItemChanged(position); 
	}
	
}
