package com.pelrofen.camcard.main.fragments;

class OwnerRefreshRunnable implements Runnable{

    /**
     * Holds the handler rather than the fragment. run calls refreshComplete() on the fragment's ptrFrameLayout.
     */
    final FragmentMessageHandler owner;
    
    OwnerRefreshRunnable(FragmentMessageHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.fragment.ptrFrameLayout.refreshComplete();
    }
    
}
