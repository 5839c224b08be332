/*
 * Finishes PreVerifyActivity when the attached view is clicked.
 */
package pelrofen.com.payment;

import android.view.View;

class CloseClickListener
    implements android.view.View.OnClickListener
{

    final PreVerifyActivity activity;

    CloseClickListener(PreVerifyActivity preverifyactivity)
    {
        super();
        activity = preverifyactivity;
    }

    public void onClick(View view)
    {
        activity.finish();
    }
}
