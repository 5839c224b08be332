package com.pelrofen.actionbar;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.pelrofen.BCRLite.R;

/**
 * Locks the orientation: landscape on tablets, portrait on phones.
 */
public class TabletOrientationHelper
{
	/* -1 means undefined
	 * 0 means that it is a phone
	 * 1 means that it is a tablet
	 */
	private static int orientationState = -1;


	/**
	 * The tablet flag is read once and cached in a static for the whole process. If reading it
	 * throws, the state stays -1 and is retried on the next call. Exceptions are only logged,
	 * leaving the orientation unchanged.
	 */
	public static void applyTabletOrientation(Activity activity)
	{
		try
		{
			if (orientationState == -1)
			{
				if (activity.getResources().getBoolean(R.bool.config_is_tablet))
					orientationState = 1;
				else
					orientationState = 0;
			}

			boolean isTablet = (orientationState == 1);
			if (isTablet)
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			else
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
