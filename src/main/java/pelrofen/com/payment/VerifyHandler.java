/*
 * Runs on the owner's looper and turns message 4, posted by the JavaScript bridge, into a
 * verification of the returned URL. When the host is a PayOnMobileActivity, it ends that activity
 * with a result code; any other host gets the matching result dialog instead.
 */
package pelrofen.com.payment;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import app.util.AppUtils;

class VerifyHandler extends Handler
{
    final PayOnMobileFragment owner;
    VerifyHandler(PayOnMobileFragment arg2)
    {
        super();
        owner = arg2;
    }

    @Override
    public void dispatchMessage(Message message)
    {
        // Every message is handled here directly, and codes other than 4 do nothing.
        switch (message.what)
        {
            case 4:
                PaymentManager.logDebug(owner.logTag, AppUtils.newBuilderOf("EXIT mAcCode = ").append(owner.returnedUrl).toString());
                boolean ok = PaymentManager.verify(PayOnMobileFragment.deviceId, PaymentManager.productId, owner.returnedUrl, owner.hostActivity);

                if (ok)
                {
                    if(owner.hostActivity instanceof PayOnMobileActivity){
                        owner.hostActivity.setResult(Activity.RESULT_OK);
                        owner.hostActivity.finish();
                    }else{
                        owner.showResultDialog(100);
                    }
                }
                else
                {
                    if(owner.hostActivity instanceof PayOnMobileActivity){
                        // Result code 3 is set only when verification fails.
                        owner.hostActivity.setResult(3);
                        owner.hostActivity.finish();
                    }else{
                        owner.showResultDialog(101);
                    }
                }
                break;
        }
    }
}
