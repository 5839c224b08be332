package com.pelrofen.camcard.findcompany;

import android.app.Activity;
import android.view.View;

/**
 * The free product's button: the screen closes as done, and the cost dialog asks the server for
 * the search's expiry again, which alone decides whether the company page opens.
 */
class FreePurchaseClickListener implements View.OnClickListener {
    final PurchaseMessageHandler handler;

    FreePurchaseClickListener(PurchaseMessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(View v) {
        handler.activity.setResult(Activity.RESULT_OK);
        handler.activity.finish();
    }
}
