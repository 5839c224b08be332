/*
 * Drives PreVerifyActivity's screen from LicenseCheckThread's codes. 0 shows the check in
 * progress, 1 shows success, and 2 leaves the screen for either the store page or the payment
 * screen.
 */
package pelrofen.com.payment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.pelrofen.BCRLite.R;

class PreVerifyHandler extends Handler
{

    final PreVerifyActivity activity;

    PreVerifyHandler(PreVerifyActivity preverifyactivity)
    {
        super();
        activity = preverifyactivity;
    }

    /**
     * There is no call to super, so only this switch handles messages; unknown codes are ignored.
     */
    public void dispatchMessage(Message message)
    {
        switch(message.what)
        {
        case 0:
            activity.progressBar.setVisibility(View.VISIBLE);
            activity.successButton.setVisibility(View.GONE);
            activity.queryText.setText(R.string.check_license);
            break;

        case 1:
            PaymentManager.logDebug("PreVerifyActivity", "online activate success");
            activity.progressBar.setVisibility(View.GONE);
            activity.queryText.setText(R.string.verify_success_msg);
            activity.successButton.setVisibility(View.VISIBLE);
            break;

        case 2:
            // When verification is required, the market URL is opened in the store app package. If
            // that app is missing, the fallback URL opens through a chooser, and other launch
            // errors are only logged.
            if(PaymentManager.needVerify)
            {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(PaymentManager.marketUrl));
                intent.setPackage("com.android.vending");
                try
                {
                    activity.startActivity(intent);
                }
                catch(ActivityNotFoundException activitynotfoundexception)
                {
                    intent = new Intent("android.intent.action.VIEW", Uri.parse(activity.getString(R.string.bcr_url)));
                    activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.whichApplication)));
                }
                catch(Exception exception)
                {
                    PaymentManager.logErrorWithException("PreVerifyActivity", "No Google Play App", exception);
                }
            } else
            {
                // When verification is not required, the in-app payment screen opens instead of
                // the store.
                Intent intent1 = new Intent(activity, PayMainActivity.class);
                activity.startActivity(intent1);
            }
            // The activity finishes on both branches of code 2, even if the launch failed.
            activity.finish();
            break;
        }
    }
}
