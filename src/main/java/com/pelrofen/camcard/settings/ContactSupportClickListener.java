/*
 * Runs when a dialog button is pressed. It opens the log-report screen in support mode and reaches
 * the activity, strings and startActivity through the host's delegate. When a purchase was given,
 * its order id and order detail also go into the intent as a hidden extra.
 */
package com.pelrofen.camcard.settings;

import android.content.DialogInterface;
import android.content.Intent;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.ReportLogActivity;
import com.pelrofen.inappbilling.v3.Purchase;

class ContactSupportClickListener implements DialogInterface.OnClickListener {

    final CloudSettingCallback host;
    final Purchase purchase;

    ContactSupportClickListener(CloudSettingCallback host, Purchase purchase) {
        this.host = host;
        this.purchase = purchase;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Clears the delegate's loading flag before the report screen is started.
        this.host.delegate.mIsLoading = false;
        Intent intent = new Intent(this.host.delegate.getActivity(), ReportLogActivity.class);
        intent.putExtra("EXTRA_ASUPPORT", true);
        if (this.purchase != null) {
            // The extra holds two lines: the order-id label followed by the id, then the
            // order-detail label followed by the detail. A null purchase sends no extra at all.
            intent.putExtra("extra_contact_support_hide_string", (new StringBuffer()).append(this.host.delegate.getString(R.string.c_text_purchase_order_id_label, new Object[0])).append(this.purchase.getOrderId()).append("\n").append(this.host.delegate.getString(R.string.c_text_purchase_order_detail, new Object[0])).append(this.purchase.getOrderDetail()).toString());
        }

        this.host.delegate.startActivity(intent);
    }
}
