/*
 * Makes the stored view visible when run, so it can be posted to a handler or a view.
 */
package com.pelrofen.camcard.infoflow;

import android.view.View;

class ShowViewRunnable implements Runnable
{
	final View view ;
	ShowViewRunnable(OrderContentActivity activity,View view) {
		this.view = view;
	}
	
	 @Override
	 public void run()
     {
        view.setVisibility(View.VISIBLE);
     }
}
