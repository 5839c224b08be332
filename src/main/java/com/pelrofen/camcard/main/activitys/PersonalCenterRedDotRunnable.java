/*
 * Recomputes whether the personal center tab shows a red dot and redraws the tab only when that
 * value changes.
 */
package com.pelrofen.camcard.main.activitys;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.mycard.CloudUtil;

class PersonalCenterRedDotRunnable implements Runnable
{
    final MainActivity activity;
    final boolean refreshRequired;

    PersonalCenterRedDotRunnable(MainActivity activity, boolean refreshRequired)
    {
        this.activity = activity;
        this.refreshRequired = refreshRequired;
    }

    @Override
    public void run()
    {
        Util.info("MainActivity", "onResult   :   " + refreshRequired + "    mShowPersonalCenterRedDot=" + activity.personalCenterDot);
        // This short-circuits: when refreshRequired is true the dot is forced on and the cloud
        // auth check is not called.
        boolean newValue = refreshRequired || CloudUtil.shouldShowAuthRedDot(activity);
        if (newValue != activity.personalCenterDot)
        {
            activity.personalCenterDot = newValue;
            // The argument tells the refresh whether the me fragment is the current mode.
            activity.refreshPersonalCenterTab(activity.currentMode == R.id.fragment_me);
        }
    }
}
