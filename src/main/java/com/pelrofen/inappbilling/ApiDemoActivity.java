/*
 * Runs a demo purchase screen with one buy button on top of the shared BillingManager. onCreate
 * saves the public key, creates the billing service, wires the button and shows a toast if billing
 * is unsupported. onStart registers a DemoPurchaseListener with ResponseHandler's single static
 * slot and onStop clears it, so billing callbacks reach this screen only while it is visible.
 * onDestroy stops the BillingService.
 */
package com.pelrofen.inappbilling;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;

public class ApiDemoActivity extends Activity 
{
    /**
     * Package-private so BuyButtonClickListener can reach the manager through the activity and
     * request a purchase.
     */
    BillingManager billingManager;
    private Button buyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchase);

        billingManager = BillingManager.getInstance();
        String publicKey = "your key";
        // The key goes into PublicKeyHolder and the default shared preferences before the service
        // exists.
        billingManager.setPublicKey(publicKey, getApplicationContext());
        // This must run before checkBillingSupported, because the manager's service field is only
        // assigned here and is dereferenced there.
        billingManager.startBillingService(getApplicationContext());

        buyButton = (Button)findViewById(R.id.buy);
        buyButton.setOnClickListener(new BuyButtonClickListener(this));

        // Passes a null quantity and uses the synchronous result; a false result shows the same
        // toast that onBillingSupported shows.
        if (!billingManager.checkBillingSupported(null))
            Toast.makeText(getApplicationContext(), "InAppBilling is not supported", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
        stopService(new Intent(this, BillingService.class));
    }

    @Override
    protected void onStart() 
    {
        super.onStart();
        // ResponseHandler keeps one listener, so this replaces whatever was registered before; a
        // new listener is created on every start.
        billingManager.setListener(new DemoPurchaseListener(this, new Handler()));
    }


    @Override
    protected void onStop() 
    {
        super.onStop();
        // Once cleared, ResponseHandler drops notifications and forwardIntent only logs, so no
        // purchase screen is launched while this activity is stopped.
        billingManager.clearListener();
    }

    /**
     * Receives the results forwarded by ResponseHandler; each callback here only logs or shows a
     * toast.
     */
    class DemoPurchaseListener extends PurchaseListener
    {
        public DemoPurchaseListener(Activity activity, Handler handler) 
        {
            super(activity);
        }

        @Override
        public void onBillingSupported(boolean supported) 
        {
            if (!supported)
                Toast.makeText(getApplicationContext(), "InAppBilling is not supported", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onPurchaseStateChange2(final Consts.PurchaseState purchaseState, final String itemId,
                final long purchaseTime, final String developerPayload, final String purchaseToken)
        {
            Log.i(ApiDemoActivity.class.getSimpleName(), "onPurchaseStateChange()"
                    + "   itemId=" + itemId
                    + "   purchasestate=" + purchaseState
                    + "    developerPayload=" + developerPayload
                    + " purchaseToken=" + purchaseToken);
        }

        @Override
        public void onRequestPurchaseResponse2(BillingService.PurchaseRequest request, Consts.ResponseCode responseCode)
        {
            Log.d(ApiDemoActivity.class.getSimpleName(), "onRequestPurchaseResponse()  " + request.productId + ": " + responseCode);
        }

		@Override
		public void onCheckSignResult(String resultCode, String resultInfo) {
		}
    }
}
