/*
 * Dialog click listener that finishes the PreVerifyActivity it was built with, whichever button it
 * is attached to.
 */
package pelrofen.com.payment;

import android.content.DialogInterface;

class FinishOnClickListener
	implements android.content.DialogInterface.OnClickListener
{

	final PreVerifyActivity activity;

	FinishOnClickListener(PreVerifyActivity preverifyactivity)
	{
		activity = preverifyactivity;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i)
	{
		activity.finish();
	}
}
