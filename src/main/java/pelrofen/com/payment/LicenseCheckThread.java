/*
 * Checks the license on a background thread and posts 0 (started), then 1 (valid) or 2 (invalid)
 * to the activity's handler.
 */
package pelrofen.com.payment;

class LicenseCheckThread extends Thread
{

    final PreVerifyActivity activity;

    LicenseCheckThread(PreVerifyActivity preverifyactivity)
    {
        super();
        activity = preverifyactivity;
    }

    public void run()
    {
        activity.handler.sendEmptyMessage(0);
        if(PaymentManager.checkLicense(activity))
        {
            activity.handler.sendEmptyMessage(1);
        } else
        {
           activity.handler.sendEmptyMessage(2);
        }
    }
}
