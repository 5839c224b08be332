/*
 * Finishes PreVerifyActivity when any button of the attached dialog is pressed.
 */
package pelrofen.com.payment;

import android.content.DialogInterface;

class DismissClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final PreVerifyActivity activity;

    DismissClickListener(PreVerifyActivity preverifyactivity)
    {
        super();
        activity = preverifyactivity;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        activity.finish();
    }
}
