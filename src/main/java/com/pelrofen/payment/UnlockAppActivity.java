/*
 * Drives the unlock screen, where the user can open the store listing, reveal an instruction
 * panel, buy through the web payment screen, or re-check the purchase result. onCreate fills the
 * instruction texts and stores the user id and a site language code in static fields. It shows the
 * store button only when a store is available. The buy button builds a purchase url and starts
 * PaymentActivity with request code 1; the result code then picks a dialog or a background result
 * check. Close and retry both run the same result-check runnable on a new thread, and back hides
 * the panel before it leaves the screen.
 */
package com.pelrofen.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class UnlockAppActivity extends Activity implements View.OnClickListener{
	private Button firstButton;
	private Button buyButton;
	private Button retryButton;
	private Button marketButton;
	private LinearLayout panelLayout;
	
	private boolean marketAvailable;
	/**
	 * Static, so the value is shared across instances; onCreate assigns it through this, which
	 * still writes the shared field.
	 */
	static String userId;
	private String purchaseUrl;	
	/**
	 * Set only in onCreate from the device locale and read when building the purchase url.
	 */
	private static String language;
	String productUrl;
	
	private static String tag = "UnlockActivity";
	
	Handler handler = new UnlockHandler(this);
	
	/**
	 * One runnable instance is shared by close, retry and result code 4, and each use starts a
	 * fresh Thread around it.
	 */
	private Runnable resultRunnable = new ResultCheckRunnable(this);
	
    @Override
	public void onClick(View arg0) {
    	if (arg0.getId() == PaymentViewIds.marketButton){
    		// When no store is available the button is hidden, and this check makes a stray click
    		// do nothing.
    		if (this.marketAvailable){
    			
    			Log.d(tag, "market availabel");
    			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PaymentUtils.marketUrl));
   			 	// Limiting the intent to the com.android.vending package stops other apps that
   			 	// handle the url from answering it.
   			 	intent.setPackage("com.android.vending");
   			 	this.startActivity(intent); 
    		}
    		return;
    	}
    	
    	if (arg0.getId() == PaymentViewIds.firstButton){
    		// Hides every action button and shows the panel; onKeyDown reverses exactly this on
    		// back.
    		marketButton.setVisibility(View.GONE);
    		firstButton.setVisibility(View.GONE);
    		buyButton.setVisibility(View.GONE);
    		this.retryButton.setVisibility(View.GONE);
    		this.panelLayout.setVisibility(View.VISIBLE);   
    		return;
    	}
    	
    	if (arg0.getId() == PaymentViewIds.closeButton){
    		new Thread(this.resultRunnable).start();
    		return;
        }
    	
    	if (arg0.getId() == PaymentViewIds.retryButton){
    		new Thread(this.resultRunnable).start();
    		return;
        }
    	
    	if (arg0.getId() == PaymentViewIds.buyButton){
    		Log.e("payment", "language" + language);
    		// Example: with language "de-de" the url ends "&language=de-de&redir=1". Its https
    		// scheme and shop host pass PaymentActivity's url check.
    		this.purchaseUrl = "https://api.shop.example/purchase/purchase_product?product_id=" 
    		+ PaymentUtils.productId + "&user_id=" + UnlockAppActivity.userId 
    		+ "&language=" + language + "&redir=1";
	    	Intent intent = new Intent(this, PaymentActivity.class);
		    intent.putExtra("url", purchaseUrl);
		    // Request code 1 routes the answer to the first branch of onActivityResult.
		    this.startActivityForResult(intent, 1);
		    return;
    	}
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  	
		requestWindowFeature(Window.FEATURE_NO_TITLE);      
        setContentView(PaymentLayoutIds.unlockLayout);
        
        this.firstButton = (Button)this.findViewById(PaymentViewIds.firstButton);
        this.buyButton = (Button)this.findViewById(PaymentViewIds.buyButton);
        this.retryButton = (Button)this.findViewById(PaymentViewIds.retryButton);
        this.marketButton = (Button)this.findViewById(PaymentViewIds.marketButton);
        this.panelLayout = (LinearLayout)this.findViewById(PaymentViewIds.panelLayout);
        
        this.firstButton.setOnClickListener(this);
        this.buyButton.setOnClickListener(this);
        this.retryButton.setOnClickListener(this);
        this.marketButton.setOnClickListener(this);
        this.findViewById(PaymentViewIds.closeButton).setOnClickListener(this);
        
        // Must run before infoText3 is filled, because that text formats this id into its message.
        this.userId = PaymentUtils.getUserId();
        
        TextView infoText = (TextView)this.findViewById(PaymentViewIds.infoText1);	
		infoText.setText(Html.fromHtml(getString(PaymentStringIds.instructionOne)));		
		infoText = (TextView)this.findViewById(PaymentViewIds.infoText2);	
		infoText.setText(Html.fromHtml(getString(PaymentStringIds.instructionTwo)));		
		infoText = (TextView)this.findViewById(PaymentViewIds.infoText3);
		infoText.setText(Html.fromHtml(getString(PaymentStringIds.userIdInfo,
				PaymentUtils.formatUserId(userId))));		
		infoText = (TextView)this.findViewById(PaymentViewIds.infoText4);
		infoText.setText(Html.fromHtml(getString(PaymentStringIds.instructionThree)));
		infoText = (TextView)this.findViewById(PaymentViewIds.infoText5);
		infoText.setText(Html.fromHtml(getString(PaymentStringIds.instructionFour)));
		infoText = (TextView)this.findViewById(PaymentViewIds.infoText6);
		infoText.setText(Html.fromHtml(getString(PaymentStringIds.instructionFive)));	
		
		// Both parts are lowercased so the comparisons below match regardless of case.
		String languageString = this.getResources().getConfiguration().locale.getLanguage().toLowerCase();
		String countryString = this.getResources().getConfiguration().locale.getCountry().toLowerCase();
		// Example: a zh_CN locale gives "zh-cn", any other Chinese locale such as zh_TW gives
		// "zh-tw", and an unlisted language such as English falls back to "en-us" whatever the
		// country.
		if ("zh".equals(languageString)){
			if ("cn".equals(countryString)){
				UnlockAppActivity.language = "zh-cn";
			} else {
				UnlockAppActivity.language = "zh-tw";
			}
		} else if ("de".equals(languageString)){
			UnlockAppActivity.language = "de-de";
		} else  if ("fr".equals(languageString)){
			UnlockAppActivity.language = "fr-fr";
		} else  if ("ja".equals(languageString)){
			UnlockAppActivity.language = "ja-jp";
		} else  if ("ko".equals(languageString)){
			UnlockAppActivity.language = "ko-kr";
		} else  if ("ru".equals(languageString)){
			UnlockAppActivity.language = "ru-ru";
		} else {
			UnlockAppActivity.language = "en-us";
		}
		this.marketAvailable = PaymentUtils.isMarketAvailable(this);
		if (this.marketAvailable){
			Log.d(tag, "market availabel");
			this.marketButton.setVisibility(View.VISIBLE);
		} else {
			this.marketButton.setVisibility(View.GONE);
		}
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) { 
	    switch (requestCode) { 
	    case 1:
	        // For request 1, RESULT_OK shows the license dialog and 3 asks the user to confirm. 4,
	        // PaymentActivity's success-page code, starts the result check. Anything else is
	        // ignored, including PaymentActivity's 0.
	        switch (resultCode) { 
	        case RESULT_OK:
	        	this.showDialog(1);
	        	break;
	        
	        case 3:
	        	Log.e(tag, "return to unlockAppActivity");
	        	this.showDialog(3);
	            break; 
	        case 4:
	        	Log.e(tag, "result check");
	        	new Thread(this.resultRunnable).start();
	            break; 
	        default: 
	            break; 
	        } 
	        break; 
	    case 2: 
	        // Request 2 reacts only to RESULT_OK, showing the same license dialog.
	        switch (resultCode) { 
	        case RESULT_OK:
	        	this.showDialog(1);
	        	break;
	        	
	        default: 
	            break; 
	        } 
	        break; 
	    } 
	}
	
	@Override
    protected Dialog onCreateDialog(int id) {
		// Ids: 5 is a spinner that cannot be cancelled, 1 a license notice, 0 a failure, 2 no
		// store, and 3 a purchase confirmation. The platform caches each dialog after its first
		// creation.
		Dialog dialog;
		switch(id) {
		case 5:
			ProgressDialog progressDialog = new ProgressDialog(this);
        	dialog = progressDialog;    	    
    	    progressDialog.setMessage(getString(PaymentStringIds.progressMessage));
    	    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	    progressDialog.setCancelable(false);
			break;
		case 1: {
	    	AlertDialog.Builder licenseDialog = new AlertDialog.Builder(this);
	    	dialog = licenseDialog.setTitle(PaymentStringIds.licenseTitle)
	    		.setMessage(PaymentStringIds.licenseMessage)
	        	.setPositiveButton(PaymentStringIds.okButton,
			             new UnlockDialogListener(this)).create();
	    	break;
		}
		case 0: {
        	AlertDialog.Builder failDialog = new AlertDialog.Builder(this);
        	// A null listener just lets OK dismiss the dialog.
        	dialog = failDialog.setTitle(PaymentStringIds.failTitle)
        	.setMessage(PaymentStringIds.failMessage)
        	.setPositiveButton(PaymentStringIds.okButton,
			             null).create();
			break;
        }
		case 2: {
        	AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        	dialog = dialogBuilder.setTitle(PaymentStringIds.noMarketTitle)
        	.setMessage(PaymentStringIds.noMarketMessage)
        	.setPositiveButton(PaymentStringIds.okButton,
			             null).create();
			break;   
        }

		case 3: {
        	AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        	dialog = dialogBuilder.setTitle(PaymentStringIds.confirmTitle)
        	.setMessage(PaymentStringIds.unlockConfirmMessage)
        	.setPositiveButton(PaymentStringIds.unlockConfirmPositive,
		             new PurchaseDialogListener(this))
        	.setNegativeButton(PaymentStringIds.cancelButton,
		             new PurchaseCancelListener(this)).create();
	        break;
	    }

		default: {
			dialog = super.onCreateDialog(id);
			break;
		}	
		}
		return dialog;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Repeats are skipped, so a held back key does not toggle the panel more than once.
	    if ((keyCode == KeyEvent.KEYCODE_BACK)
	            && (event.getRepeatCount() == 0)) {
	    	if (this.panelLayout.getVisibility() == View.VISIBLE){
	    		this.panelLayout.setVisibility(View.GONE);
	    		this.firstButton.setVisibility(View.VISIBLE);
	    		this.buyButton.setVisibility(View.VISIBLE);
	    		this.retryButton.setVisibility(View.VISIBLE); 
	    		// The store button comes back only if a store was found, matching the state set in
	    		// onCreate.
	    		if (this.marketAvailable){
	    			this.marketButton.setVisibility(View.VISIBLE);    			
	    		}
	    		// Consuming the key keeps the activity open. With the panel hidden, back gets the
	    		// default handling and leaves.
	    		return true;
	    	}
	    }
	    boolean result = super.onKeyDown(keyCode, event);
	    return result;
	}
	
}
