/*
 * Shows a license query screen and starts a background query thread as soon as it is created; a
 * separate listener handles the retry button. The progress bar, status text and retry button are
 * package-visible, so the thread, handler and listener in this package can update them. Dialog 1
 * is a license notice whose OK button goes to its own listener; other ids fall through to the
 * default.
 */
package com.pelrofen.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

public class QueryLicenseActivity extends Activity {
	Handler handler = new QueryHandler(this);
	ProgressBar progressBar;
	TextView statusText;
	Button retryButton;
	
	private final int statusActive = 1;
	private final int statusNone = 0;
	private final int statusPending = 1;
	private final int statusFailed = 2;
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("QueryLicenseActivity","onCreate()");
        // The left-icon feature has to be requested before setContentView, and its drawable can
        // only be set afterwards.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(PaymentLayoutIds.queryLicenseLayout);
        getWindow().setFeatureDrawableResource(
        	    Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_alert);                        
        this.progressBar = (ProgressBar) findViewById(PaymentViewIds.queryProgressBar);
        this.statusText = (TextView) findViewById(PaymentViewIds.statusText);
        this.retryButton = (Button)this.findViewById(PaymentViewIds.queryRetryButton);
        this.retryButton.setOnClickListener(new CheckClickListener(this));
        // Started last, so every view field above is assigned before the thread could touch one.
        LicenseQueryThread thread = new LicenseQueryThread(this);
        thread.start();  
    }
	
	@Override
    protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case 1: {
	    	AlertDialog.Builder licenseDialog = new AlertDialog.Builder(this);
	    	dialog = licenseDialog.setTitle(PaymentStringIds.licenseTitle)
	    		.setMessage(PaymentStringIds.licenseMessage)
	        	.setPositiveButton(PaymentStringIds.okButton,
			             new LicenseDialogListener(this)).create();
	    	break;
		}
		default: {
			dialog = super.onCreateDialog(id);
			break;
		}	
		}
		return dialog;
	}
}
