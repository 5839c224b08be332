/*
 * Click listener that makes a view click behave like the Back key on the scanner screen by calling
 * onBackPressed.
 */
package com.pelrofen.camcard.scanner;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final ScannerActivity activity;

    BackClickListener(ScannerActivity scannerActivity) {
		this.activity = scannerActivity;
	}

	@Override
	public void onClick(View v) {
	    activity.onBackPressed();
	}

}
