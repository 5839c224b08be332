/*
 * Turns an adapter position into the index of the visible list child that HighlightItemRunnable
 * will animate, and stores it in selectionState.
 */
package com.pelrofen.camcard.main.fragments;

import com.pelrofen.camcard.Util;

class SelectIndexRunnable implements Runnable{

    final FragmentMessageHandler holder;
    final int position;
    SelectIndexRunnable(FragmentMessageHandler owner,int position){
        holder = owner;
        this.position = position;
    }
    @Override
    public void run() {
        if (holder.fragment.getActivity() == null
                || holder.fragment.getActivity().isFinishing()) {
            return;
        }

        // With one header, position 10 and first visible position 8, the child index is 1 + 10 − 8
        // = 3.
        holder.fragment.selectionState = holder.fragment.lv.getHeaderViewsCount() + position
                - holder.fragment.lv.getFirstVisiblePosition();
        Util.d(PeopleFragment.TAG, "MSG_LIST_SELECT  mLightIndexNum : "
                + holder.fragment.selectionState);
    }

}
