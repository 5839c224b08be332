package com.pelrofen.camcard.infoflow;

class RefreshRelevantCardsRunnable implements Runnable{
	
	final int position;
	
	RefreshRelevantCardsRunnable(RelevantCardsActivity activity,int position){
		this.position = position;
	}
	
	@Override
	public void run(){
        // Uses the static cardAdapter, so the activity argument is not kept.
        RelevantCardsActivity.cardAdapter.notifyItemChanged(position); 
	}
	
}
