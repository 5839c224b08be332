/*
 * Scrolls CardDpsMergeActivity's scroll view down by the measured height of its first repeat view,
 * so that view must already have been measured.
 */
package com.pelrofen.camcard;

class ScrollDownTask implements Runnable
{

    @Override
    public void run()
    {
        activity.mScrollView.scrollBy(0, activity.mFirstRepeatView.getMeasuredHeight());
    }

    ScrollDownTask(CardDpsMergeActivity carddpsmergeactivity)
    {
        activity = carddpsmergeactivity;
    }

    final CardDpsMergeActivity activity;
}
