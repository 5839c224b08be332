/*
 * Switches the message center's ViewPager to page 1 when switchToMsg is true and to page 0
 * otherwise, and does nothing while viewPager is null.
 */
package com.pelrofen.camcard.main.fragments;

class SwitchTabRunnable implements Runnable
{
    final MessageCenterFragment fragment;
    final boolean switchToMsg;
    
    SwitchTabRunnable(MessageCenterFragment fragment, boolean switchToMsg)
    {
        this.fragment = fragment;
        this.switchToMsg = switchToMsg;
    }

    @Override
    public void run() {
        if (fragment.viewPager != null)
        {
            if (switchToMsg)
            {
                fragment.viewPager.setCurrentItem(1);
            }
            else
            {
                fragment.viewPager.setCurrentItem(0);
            }
        }
    }
}
