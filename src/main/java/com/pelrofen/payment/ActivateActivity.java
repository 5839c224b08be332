/*
 * Lets a user activate the app. One button starts a background activation thread, one opens a
 * dialog for typing a code, and one opens a contact route through a utility. onCreate builds the
 * screen, caches the inflater and reads the user id that the code dialog later shows. Dialogs are
 * created on demand by id: 0 is a spinner that cannot be cancelled, 1 is code entry, 6 is a
 * confirmation, and other ids go to the default. The handler, thread and dialog listeners live in
 * this package and each receives this activity, so they can reach its package-visible fields.
 */
package com.pelrofen.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class ActivateActivity extends Activity implements View.OnClickListener {
	LayoutInflater inflater;
	String pendingCode = null;
	
	private Button activateButton;
	private Button inputButton;
	private Button contactButton;
	String userId;
	
	Handler handler = new ActivateHandler(this);
	
    @Override
	public void onClick(View arg0) {
    	// Branches match on view id and return early, so one click runs at most one action; an
    	// unknown id does nothing.
    	if (arg0.getId() == PaymentViewIds.activateButton){
    		ActivationThread thread = new ActivationThread(this);
    		thread.start();
    		return;
    	}
    	
    	if (arg0.getId() == PaymentViewIds.inputButton){
    		// Id 1 is the code-entry dialog built below; after its first creation the platform
    		// reuses the cached dialog.
    		showDialog(1);
    		return;
    	}
    	
    	if (arg0.getId() == PaymentViewIds.contactButton){
    		String code = this.pendingCode;
    		PaymentUtils.openContact(this);
    	}
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(PaymentLayoutIds.activateLayout);
        // Kept for onCreateDialog, which inflates the code-entry layout with it.
        inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        
        activateButton = (Button)findViewById(PaymentViewIds.activateButton);
        inputButton = (Button)findViewById(PaymentViewIds.inputButton);
        contactButton = (Button)findViewById(PaymentViewIds.contactButton);
        activateButton.setOnClickListener(this);
        inputButton.setOnClickListener(this);
        contactButton.setOnClickListener(this);
        // Read once here. Dialog 1 formats it into its message, so it must be set before that
        // dialog is first created.
        this.userId = PaymentUtils.getUserId();
    }
	
	@Override
    protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);		
		Dialog dialog;
        switch (id) { 
        case 0: {
        	ProgressDialog progressDialog = new ProgressDialog(this);
        	dialog = progressDialog;    	    
    	    progressDialog.setMessage(getString(PaymentStringIds.progressMessage));
    	    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	    progressDialog.setCancelable(false);
            break; 
        }

        case 1: {
        	builder.setTitle(getString(PaymentStringIds.inputTitle));
        	// Inflated with no parent because the builder attaches it as the dialog's content
        	// view.
        	View view = inflater.inflate(PaymentLayoutIds.activationDialogLayout, null);
        	EditText editText = (EditText)view.findViewById(PaymentViewIds.activationCodeInput);  	
        	TextView messageText = (TextView)view.findViewById(PaymentViewIds.activationMessage);  		
        	messageText.setText(Html.fromHtml(getString(PaymentStringIds.inputMessage, 
        			PaymentUtils.formatUserId(this.userId))));
        	
        	builder.setView(view);
        	
        	// The positive listener gets the EditText so it can read the typed code when the user
        	// confirms.
        	builder.setPositiveButton(getString(PaymentStringIds.inputConfirm), 
        			new ActivationPositiveListener(this, editText));
        	builder.setNegativeButton(getString(PaymentStringIds.inputCancel), 
        			new ActivationCancelListener(this));
        	dialog = builder.create();	        	
            break; 
        }
        
        case 6: {
        	builder.setTitle(PaymentStringIds.confirmTitle);
        	builder.setMessage(PaymentStringIds.confirmMessage);
	        builder.setPositiveButton(PaymentStringIds.confirmPositive, 
	        		new ConfirmDialogListener(this));
	        builder.setNegativeButton(PaymentStringIds.cancelButton, 
	        		new CancelDialogListener(this));	        		
	        dialog = builder.create();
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
