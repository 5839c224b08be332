package com.pelrofen.actionbar;

import android.app.Activity;

/**
 * Codes used are 0 for create, 2 for resume, 3 for pause, 4 for start and stop, and 5 for destroy.
 */
public interface ActivityEventListener
{
	/**
	 * Notified by ActionBarActivity when one of its lifecycle callbacks is reached.
	 *
	 * @param activity the activity the event applies to
	 * @param event the lifecycle event code
	 */
	void onActivityEvent(Activity activity, int event);
}
